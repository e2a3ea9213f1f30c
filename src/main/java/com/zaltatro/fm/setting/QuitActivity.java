/*
 * Profile screen for the signed-in user: it shows the avatar and nickname, lets the user rename or
 * replace the photo, and signs out. Edits run on a worker thread in handleWorkerMessage, which
 * calls UserInfoUpdater or ProfileSubmit depending on getIsFmUser. The worker then writes the user
 * row locally and posts a result code to onHandleMessage on the UI thread. Photos come from the
 * album (request 11) or the camera (12), pass through CropImage (13) and are uploaded before the
 * profile is updated. The caller gets result 7 after any successful edit and 6 after sign-out.
 */
package com.zaltatro.fm.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.db.dao.UserDao;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.ImageLoader2;
import com.zaltatro.fm.util.ImageUtil;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.StoragePaths;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zaltatro.fm.views.EditTextDialog;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.fm.dialog.MenuDialog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.ProfileSubmit;
import com.zaltatro.framework.component.user.VerifyResult;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.device.ImageUploader;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.UploadResult;
import com.zaltatro.framework.imagecrop.CropImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.zaltatro.fm.util.AppUtils;
public class QuitActivity extends BaseWorkerFragmentActivity implements
		OnClickListener {

	private final String TAG = QuitActivity.class.getSimpleName();

	private TextView titleText;

	private ImageView backImage;

	private CircleImageView headImage;

	private TextView nickNameText;

	private Button quitButton;

	private User user;

	/**
	 * Text entered in the rename dialog. The worker reads it to submit the change, and the UI
	 * reads it to display the name on success.
	 */
	private String nickName;

	private LoadingDialog loadingDialog;

	/**
	 * Camera output and the bitmap prepared for upload live in two separate files, so neither
	 * overwrites the other.
	 */
	public static final String TMP_IMAGE_PATH = StoragePaths.IMAGE_CACHE_DIR
			+ "user_image_tmp.jpg";

	public static final String UPLOAD_IMAGE_PATH = StoragePaths.IMAGE_CACHE_DIR
			+ "user_upload_image.jpg";

	/**
	 * Worker code for a cropped photo that is uploaded and then sent through UserInfoUpdater;
	 * MSG_UPLOAD_DIRECT instead sends it through ProfileSubmit.
	 */
	private final int MSG_CROP_UPLOAD = 4;

	private final int MSG_UPLOAD_DIRECT = 6;

	/**
	 * Set after a successful nickname or avatar change and kept across recreation; finish turns it
	 * into result 7.
	 */
	private boolean isInfoModified;

	/**
	 * True from launching the camera until the crop screen is started for its photo. It is kept in
	 * the saved state, so a recreation during capture still leads to the crop.
	 */
	private boolean cameraPending = false;

	private ImageLoader2 cacheHelper;

	/**
	 * URL returned by the last successful upload. It is written on the worker thread and read on
	 * the UI thread when code 5 arrives.
	 */
	private String headImagePath;

	private String headKey;

	/**
	 * Stays null when the user id is null or empty, and the nickname text is then cleared.
	 */
	private String nickNameValue;

	private LinearLayout nickNameLayout;

	private LinearLayout headInfoLayout;

	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_quit_login);
		// Restores both flags written in onSaveInstanceState, so a recreated screen can still
		// start the pending crop and still report 7.
		if (null != savedInstanceState) {
			cameraPending = savedInstanceState.getBoolean("isCamera");
			isInfoModified = savedInstanceState.getBoolean("isModifyUserInfo");
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Covers recreation while the camera was open. onActivityResult runs before onResume, so
		// if it already started the crop, the cleared flag stops a second crop from starting here.
		if (cameraPending && FileUtils.exists(TMP_IMAGE_PATH)) {
			Intent cropIntent = createCropIntent(QuitActivity.this);
			cropIntent.setData(Uri.fromFile(new File(TMP_IMAGE_PATH)));
			startActivityForResult(cropIntent, 13);
			cameraPending = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("isCamera", cameraPending);
		outState.putBoolean("isModifyUserInfo", isInfoModified);
	}

	/**
	 * Binds the views and fills them from UserSession. This needs a logged-in user, because the
	 * user is dereferenced without a check.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.common_title_txt);
		backImage = (ImageView) findViewById(R.id.common_title_back_image);
		headImage = (CircleImageView) findViewById(R.id.head_portrait_image);
		headImage.setBorderColor(0xFFdde0e3);
		headImage.setBorderWidth(AppUtils.dpToPx(QuitActivity.this, 2));
		nickNameText = (TextView) findViewById(R.id.nick_name);
		quitButton = (Button) findViewById(R.id.quit_btn);
		headInfoLayout = (LinearLayout) findViewById(R.id.head_info_ll);
		nickNameLayout = (LinearLayout) findViewById(R.id.nick_name_ll);
		titleText.setText("个人信息");
		user = UserSession.getCurrentUser();
		cacheHelper = new ImageLoader2();
		headKey = StorageUtils.buildKey(user.getHeadUrl());
		if (null != user.getUserId() && user.getUserId().length() > 0) {
			nickNameValue = user.getUserName();
		}
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.headnew)
				.showImageForEmptyUri(R.drawable.headnew).cacheOnDisk(true)
				.cacheInMemory(true).build();
		ImageLoaderHelper.displayImage(user.getHeadUrl(), headImage,
				displayOptions, this);
		nickNameText.setText(nickNameValue);
		quitButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		headInfoLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
	}

	private void logout() {

		// Runs on SettingTaskExecutor while the screen finishes at once, without waiting for it.
		SettingTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Programs are synced before local data is cleared. The avatar file key is also
				// read from the current user before clearSession runs.
				ProgramCollectManager.getInstance().syncPrograms();
				ProgramCollectManager.getInstance().clearLocalData();
				FileUtils.delete(StorageUtils.buildKey(UserSession
						.getCurrentUser().getHeadUrl()));
				UserSession.clearSession();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_info_ll:
			showPhotoChooser();
			break;

		case R.id.nick_name_ll:
			final EditTextDialog dialog = new EditTextDialog(QuitActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("修改昵称");
			dialog.setInputText(user.getUserName());
			dialog.setSureClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (!NetworkUtil.isNetworkAvailable(QuitActivity.this)) {
						showToast(R.string.no_network);
					} else {
						nickName = dialog.getInputText();
						// Empty text, and any length outside 4 to 20 as
						// StorageUtils.calculateLength counts it, all get the same error toast.
						// For example, counts of 3 or 21 are rejected, while 4 and 20 pass.
						if (TextUtils.isEmpty(nickName)) {
							Toast.makeText(QuitActivity.this,
									R.string.kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
						} else {
							if (StorageUtils.calculateLength(nickName) > 20) {
								Toast.makeText(QuitActivity.this,
										R.string.kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
							} else if (StorageUtils.calculateLength(nickName) < 4) { // 长度
								// 4
								Toast.makeText(QuitActivity.this,
										R.string.kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
							} else {
								showLoadingDialog();
								// Worker code 1 updates through UserInfoUpdater and 10 through
								// ProfileSubmit. The loading dialog stays up until a reply reaches
								// onHandleMessage.
								if (AppPreferences.getInstance().getIsFmUser()) {
									sendWorkerEmptyMessage(1);
								} else {
									sendWorkerEmptyMessage(10);
								}
							}
						}
					}
				}
			});
			dialog.show();
			break;
		case R.id.common_title_back_image:
			if (isInfoModified) {
				setResult(7);
			}
			finish();
			break;
		case R.id.quit_btn:
			DialogHelper.showAlertDialog(QuitActivity.this,
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							logout();
							// signed out: 6 even when the profile was changed in this visit
							isInfoModified = false;
							setResult(6);
							finish();
						}
					}, "退出登录", getString(R.string.quit_tip_message), "确定");
			break;
		default:
			break;
		}
	}

	private void showPhotoChooser() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.photo_choose_layout, null);
		final MenuDialog dialog = MenuDialog.createMenuDialog(
				QuitActivity.this, view);
		TextView cancel = (TextView) view.findViewById(R.id.cancel_txt);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		TextView album = (TextView) view.findViewById(R.id.album_txt);
		TextView camera = (TextView) view.findViewById(R.id.camera_txt);
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				pickFromAlbum();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				launchCamera();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void showLoadingDialog() {
		if (null == loadingDialog) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setLoading(true, "正在修改...");
		loadingDialog.setCanceledOnTouchOutside(false);
		// Any exception from show is swallowed, and the worker message is still sent afterwards by
		// the caller.
		try {
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);

		// Every reply closes the loading dialog first; a code with no case below, such as 3, does
		// only this.
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 6:
			showToast(R.string.no_network);
			break;
		case 7:
			showToast(R.string.server_error);
			break;
		case 23:
			showToast("上传头像失败");
			break;
		case 1:
			// nickName still holds the text that was sent, and the worker has already stored it in
			// user.
			nickNameText.setText(nickName);
			isInfoModified = true;
			Toast.makeText(this, "修改昵称成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent("com.zaltatro.fm.modify.name.success");
			intent.putExtra("name", nickName);
			sendBroadcast(intent);
			break;
		case 2:
			Toast.makeText(this, "修改昵称失败", Toast.LENGTH_LONG).show();
			break;
		case 5:
			// The worker copied headImagePath into user before posting 5, so the displayed image
			// and the broadcast carry the same URL.
			ImageLoaderHelper.displayImage(headImagePath, headImage,
					displayOptions, this);
			isInfoModified = true;
			Toast.makeText(this, "修改头像成功", Toast.LENGTH_LONG).show();
			Intent intent1 = new Intent("com.zaltatro.fm.modify.head.success");
			intent1.putExtra("head", user.getHeadUrl());
			sendBroadcast(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			String networkInfo = NetworkUtil.getIpAddress();
			VerifyResult result = new UserInfoUpdater().update(
					user.getUserId(), networkInfo, user.getHeadUrl(), nickName,
					user.getSessionId());
			if (result.isSuccess()) {
				user.setUserName(nickName);
				saveUser(user);
				sendEmptyMessage(1);
				break;
			}
			// Error code 1 posts the no-network code 6, 2 posts the server-error code 7, and
			// anything else posts the generic failure 2. The local user changes only on success.
			int errorCode = result.getErrorCode();
			if (errorCode == 1) {
				sendEmptyMessage(6);
				break;
			}
			if (errorCode == 2) {
				sendEmptyMessage(7);
				break;
			}
			sendEmptyMessage(2);
			break;
		}
		case MSG_CROP_UPLOAD: {
			Bitmap bitmap = (Bitmap) msg.obj;
			// When saveBitmapToUpload fails it has already posted its own error code, so nothing
			// more is sent here.
			if (saveBitmapToUpload(bitmap)) {
				String networkInfo = NetworkUtil.getIpAddress();
				VerifyResult result = new UserInfoUpdater().update(
						user.getUserId(), networkInfo, headImagePath,
						user.getUserName(), user.getSessionId());
				if (result.isSuccess()) {
					user.setHeadUrl(headImagePath);
					saveUser(user);
					sendEmptyMessage(5);
					break;
				}
				int errorCode = result.getErrorCode();
				if (errorCode == 1) {
					sendEmptyMessage(6);
					break;
				}
				if (errorCode == 2) {
					sendEmptyMessage(7);
					break;
				}
				// A failed profile update after a good upload posts 3.
				sendEmptyMessage(3);
			}
			break;
		}
		case MSG_UPLOAD_DIRECT: {
			Bitmap bitmap = (Bitmap) msg.obj;
			if (saveBitmapToUpload(bitmap)) {
				ProfileSubmit submit = new ProfileSubmit();
				// ProfileSubmit gives no error code to branch on here, so any failure posts 3
				// whatever the cause.
				if (submit.submitProfile(user.getUserId(), user.getUserName(), headImagePath, user.getSex(), user.getSessionId()).isSuccess()) {
					user.setHeadUrl(headImagePath);
					saveUser(user);
					sendEmptyMessage(5);
					break;
				}
				sendEmptyMessage(3);
			}
			break;
		}
		case 10: {
			ProfileSubmit submit = new ProfileSubmit();
			// Same submit as the photo path, but with the new nickname and the current head URL.
			if (submit.submitProfile(user.getUserId(), nickName, user.getHeadUrl(), user.getSex(), user.getSessionId()).isSuccess()) {
				user.setUserName(nickName);
				saveUser(user);
				sendEmptyMessage(1);
				break;
			}
			sendEmptyMessage(2);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread. It writes the bitmap as JPEG to UPLOAD_IMAGE_PATH, uploads it and
	 * keeps the returned URL in headImagePath. It returns true only after a successful upload, and
	 * every false return has already posted 6, 7 or 23. Example: a failed result with status 503
	 * posts 7, while status 0 posts 6.
	 */
	private boolean saveBitmapToUpload(Bitmap bitmap) {
		boolean success = false;

		if (null != bitmap) {
			// Removing the previous file first means an earlier upload image is not sent again if
			// the save writes nothing.
			FileUtils.delete(UPLOAD_IMAGE_PATH);
			ImageUtil.saveBitmap(bitmap, UPLOAD_IMAGE_PATH,
					Bitmap.CompressFormat.JPEG);
			UploadResult uploadResult = null;
			try {
				uploadResult = ImageUploader.uploadImage(UPLOAD_IMAGE_PATH,
						UrlPreference.getInstance().getUploadUserHeadUrl());
			} catch (ApiException e) {
				e.printStackTrace();
				sendEmptyMessage(23);
				return success;
			}
			if (null != uploadResult) {
				if (uploadResult.getSuccess()) {
					headImagePath = uploadResult.getImageUrl();
					success = true;
				} else {
					if (uploadResult.getStatus() >= 400) {
						sendEmptyMessage(7);
					} else {
						sendEmptyMessage(6);
					}
				}
			} else {
				sendEmptyMessage(23);
			}
		} else {
			sendEmptyMessage(23);
		}

		return success;
	}

	/**
	 * Every way out of the screen but the sign-out, including the back key, reports 7 when the
	 * profile changed.
	 */
	@Override
	public void finish() {
		if (isInfoModified) {
			setResult(7);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled pick, capture or crop, is ignored
		// here.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			// Album result: the picked URI goes straight to the crop screen.
			case 11:
				if (data != null) {
					Intent cropIntent = createCropIntent(QuitActivity.this);
					cropIntent.setData(data.getData());
					startActivityForResult(cropIntent, 13);
				}
				break;
			case 12:
				// The camera wrote to the file passed as EXTRA_OUTPUT, so the photo is read from
				// TMP_IMAGE_PATH rather than from data. Clearing the flag stops onResume from
				// starting a second crop.
				if (cameraPending && FileUtils.exists(TMP_IMAGE_PATH)) {
					Intent cropIntent = createCropIntent(QuitActivity.this);
					cropIntent.setData(Uri.fromFile(new File(TMP_IMAGE_PATH)));
					startActivityForResult(cropIntent, 13);
					cameraPending = false;
				}
				break;
			case 13:
				Bitmap bitmap = null;
				if (null != data) {
					// The crop screen returns either a URI string in the action or, with an empty
					// action or the action "inline-data" (MediaStore.ACTION_INLINE_DATA, which the
					// SDK no longer exposes), a bitmap under the "data" extra.
					String url = data.getAction();
					if (!TextUtils.isEmpty(url)
							&& !"inline-data".equals(url)) {
						Uri uri = Uri.parse(url);
						try {
							bitmap = MediaStore.Images.Media.getBitmap(
									getContentResolver(), uri);
						} catch (FileNotFoundException e) {
							VoiceLog.debug(e.getMessage());
						} catch (IOException e) {
							VoiceLog.debug(e.getMessage());
						}
					} else {
						bitmap = (Bitmap) data.getExtras().get("data");
					}
				} else {
					showToast("图片不可用");
				}

				// A bitmap that could not be read sends no message and shows no loading dialog.
				if (null != bitmap) {
					showLoadingDialog();
					Message msg = Message.obtain();
					// The bitmap travels to the worker in msg.obj; FM users go through code 4 and
					// others through 6.
					if (AppPreferences.getInstance().getIsFmUser()) {
						msg.what = MSG_CROP_UPLOAD;
					} else {
						msg.what = MSG_UPLOAD_DIRECT;
					}
					msg.obj = bitmap;
					sendWorkerMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Inserts the user when no row has this userId; otherwise it updates every column built by
	 * userToValues.
	 */
	private void saveUser(User user) {
		ContentValues values = userToValues(user);
		if (null == UserDao.getInstance().queryUser("userId = ?",
				new String[] { user.getUserId() + "" })) {
			UserDao.getInstance().insertUser(user);
		} else {
			UserDao.getInstance().updateUser(values, "userId=" + user.getUserId(), null);
		}

	}

	private void launchCamera() {
		// Deleting the old file first means the exists checks in onResume and onActivityResult
		// pass only for a new capture.
		FileUtils.delete(TMP_IMAGE_PATH);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(TMP_IMAGE_PATH)));
		// Set before the camera starts, so the flag is saved if the activity is destroyed while
		// capture runs.
		cameraPending = true;
		startActivityForResult(intent, 12);
	}

	private void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// When no activity can handle the pick, nothing happens and the user gets no feedback.
		if (StorageUtils.isIntentAvailable(QuitActivity.this, intent)) {
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * Asks CropImage for a square 1:1 crop, scaled to 400 by 400 pixels, with face detection off.
	 */
	private Intent createCropIntent(Context c) {
		Intent intent = new Intent(c, CropImage.class);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	private ContentValues userToValues(User user) {
		ContentValues cv = new ContentValues();
		cv.put("userId", user.getUserId());
		cv.put("appID", user.getAppIdOrDefault());
		cv.put("userName", user.getUserName());
		cv.put("userHeadUrl", user.getHeadUrl());
		cv.put("sex", user.getSex());
		cv.put("sessionId", user.getSessionId());
		cv.put("createTime", user.getCreateTime());
		cv.put("mail", user.getMail());
		cv.put("mobile", user.getMobile());
		return cv;
	}

}
