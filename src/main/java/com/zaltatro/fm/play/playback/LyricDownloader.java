/*
 * Downloads a lyric file from a URL and writes it under savePath, choosing a .krc or .lrc
 * extension from the first bytes of the body. download builds a request config (the URL, a method
 * code and timeouts that depend on the network) and a response buffer, then passes both to
 * RequestExecutor. It hands the captured bytes to saveLyric, which names and writes the file. The
 * chosen path is kept in filePath and returned.
 */
package com.zaltatro.fm.play.playback;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestExecutor;

import java.util.Hashtable;

public class LyricDownloader {
	private String songName;
	private String url;
	private String savePath;
	private String filePath;

	// 下载歌词
	public LyricDownloader(String url, String songName, String savePath) {
		this.songName = songName;
		this.url = url;
		this.savePath = savePath;
	}

	/**
	 * Returns the written path. When the body is missing or too short to name, filePath is left as
	 * it was, which is null on a first call. An ApiException from the executor propagates before
	 * anything is written.
	 */
	public String download() throws ApiException {
		LyricRequestConfig lyricConfig = new LyricRequestConfig();
		LyricResponseBuffer lyricBuffer = new LyricResponseBuffer();

		RequestExecutor.execute(lyricConfig, lyricBuffer);

		saveLyric(lyricBuffer.getData());

		return filePath;
	}

	private void saveLyric(byte[] data) {
		if (resolveFileName(data)) {
			FileUtils.createFile(filePath, 1);
			FileUtils.writeBytes(filePath, data);
		}
	}

	// 根据文件头判断是 krc 还是 lrc 歌词
	private boolean resolveFileName(byte[] data) {
		// A body must be longer than the three header bytes, so a body of exactly three bytes is
		// rejected and no file is created.
		if (data == null || data.length <= "krc".getBytes().length) {
			return false;
		}

		byte[] header = new byte["krc".getBytes().length];
		System.arraycopy(data, 0, header, 0, header.length);

		if ("krc".equals(new String(header))) {
			// savePath is joined to songName with no separator, so it must end with one: savePath
			// "/sd/lyric/" and songName "a" give "/sd/lyric/a.krc".
			filePath = new StringBuilder(String.valueOf(savePath)).append(songName).append(".krc").toString();
		} else {
			filePath = new StringBuilder(String.valueOf(savePath)).append(songName).append(".lrc").toString();
		}

		return true;
	}

	class LyricRequestConfig extends BaseRequest {

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public int getMethod() {
			return 1;
		}

		@Override
		public Hashtable<String, Object> getTimeouts() {

			Hashtable<String, Object> timeouts = new Hashtable<String, Object>();
			String netType = NetworkUtil.getNetworkType(BaseApplication.getInstance());
			// Wi-Fi gets 5000 ms connect and socket timeouts. Every other network type, including
			// an unknown one, gets 10000 ms.
			if ("wifi".equals(netType)) {
				timeouts.put("conn-timeout", 5 * 1000);
				timeouts.put("socket-timeout", 5 * 1000);
			} else {
				timeouts.put("conn-timeout", 10 * 1000);
				timeouts.put("socket-timeout", 10 * 1000);
			}

			return timeouts;
		}
	}

	class LyricResponseBuffer extends ResultCallback<Object> {

		/**
		 * Holds the last body passed to setResponseData. It stays null if none arrives.
		 */
		private byte[] data;

		@Override
		public void setResponseData(byte[] data) {
			this.data = data;
		}

		@Override
		public void parseResult(Object result) {

		}

		public byte[] getData() {
			return data;
		}

	}

}
