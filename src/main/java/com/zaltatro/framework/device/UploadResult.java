package com.zaltatro.framework.device;

/**
 * Outcome of ImageUploader.uploadImage: the HTTP status, and the stored image's URL on success.
 */
public class UploadResult {

	private boolean success;
	private int status;
	private String imageUrl;

	public boolean getSuccess() {
		return success;
	}

	public int getStatus() {
		return status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	UploadResult(boolean success, int status, String imageUrl) {
		this.success = success;
		this.status = status;
		this.imageUrl = imageUrl;
	}
}
