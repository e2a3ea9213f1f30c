/*
 * Builds and shows the share dialogs for three kinds of content: a radio entry, a periodical
 * record and a show. Each dialog fills a grid of four platform buttons and sends the chosen item
 * through ShareSDK to Sina Weibo, WeChat friends, WeChat Moments or QQ. Two of the dialogs also
 * carry a seek bar and volume-key handling that drive the music stream volume. The single instance
 * keeps the last context and the share URL, title, image and text in fields; each show method
 * overwrites them before wiring the click listeners that read them, so a click uses whatever the
 * most recent call stored. Share results arrive on ShareCallbackListener and are passed to the
 * handler as codes that pick a toast, while static methods draw a view into a JPEG under the share
 * image directory.
 */
package com.zaltatro.fm.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareManager {

	/**
	 * Tag for the VoiceLog messages written by saveViewAsImage.
	 */
	private static final String TAG = ShareManager.class.getSimpleName();

	/**
	 * Low-quality capture target, written with RGB_565 at JPEG quality 10 when isHighQuality is
	 * false, and reused while the same view is captured again.
	 */
	public static final String gaussImagePath = StoragePaths.SHARE_IMAGE_DIR + "gauss_image.tmp";

	/**
	 * High-quality capture target, written with ARGB_8888 at JPEG quality 80; the Weibo and QZone
	 * share methods attach this file as their image.
	 */
	public static final String shareImagePath = StoragePaths.SHARE_IMAGE_DIR + "share_image.tmp";

	/**
	 * Replaced by every show call and read later by the share methods for the network check,
	 * toasts and string lookups, and by the handler. It lives in the singleton, so the last
	 * context passed in stays referenced until the next call.
	 */
	private Context context;

	// 分享的地址
	private String shareUrl = "";
	// 分享的标题
	private String shareTitle = "";
	// 专辑封面
	private String imageUrl = "";
	// 段子或节目的名称
	private String playName = "";
	// 主持人名称
	private String djText = "";
	// 录音名称
	private String recordName = "";

	/**
	 * Created lazily by getInstance, so all dialogs share the fields below.
	 */
	private static ShareManager instance = null;
	// 播放器
	public MediaPlayer mediaPlayer;
	/**
	 * Assigned in both volume dialogs before they are shown; the key and seek-bar listeners
	 * dereference it, so it must be set before any volume event arrives.
	 */
	public AudioManager audioManager = null;
	/**
	 * Upper bound of the music stream, used both as the seek bar maximum and as the ceiling for
	 * the volume-up key.
	 */
	private int maxVolume;
	/**
	 * Last music volume read back from the AudioManager after a change.
	 */
	private int currentVolume;
	/**
	 * Cleared at the start of every periodical dialog, so its volume event is reported at most
	 * once per dialog, whichever control is used first.
	 */
	private boolean volumeLogged;
	// 在主线程上提示分享结果
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Sent only from onError for WeChat and WeChat Moments shares.
			case 101:
				if (context != null) {
					Toast.makeText(context, R.string.weixin_client_not_exist, Toast.LENGTH_SHORT).show();
				}
				break;
			case 102:
				if (context != null) {
					Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 103:
				if (context != null) {
					Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
				}
				break;
			case 104:
				if (context != null) {
					Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	private ShareManager() {
	};

	/**
	 * The check and the assignment are not synchronized, so the first call decides which thread
	 * builds the instance and its handler.
	 */
	public static ShareManager getInstance() {
		if (null == instance) {
			instance = new ShareManager();
		}
		return instance;
	}

	// 分享按钮上的TextView的文字
	private int[] textResIds = { R.string.share_sina, R.string.share_weixin, R.string.share_friends, R.string.share_qq };
	// 分享按钮上的Image
	private int[] iconResIds = { R.drawable.share_sina_btn, R.drawable.share_wechat_btn, R.drawable.share_wechat_friends_btn, R.drawable.share_qq_btn };

	/**
	 * 显示分享对话框
	 */
	public MenuDialog showShareDialog(final Context context, RadioEntry info) {

		// Returns null when info is null, but the context and the media player have already been
		// replaced by then.
		this.context = context;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		MenuDialog dialog = null;

		if (null != info) {
			// Initialized on every show, before any ShareSDK.getPlatform call made by the share
			// methods.
			ShareSDK.initSDK(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			// This layout holds the volume seek bar as well as the share grid.
			final View convertView = inflater.inflate(R.layout.volume_share_dialog_layout, null);
			final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.play_progressbar);

			dialog = MenuDialog.createMenuDialog(context, convertView);
			// The anonymous listeners below need a final reference to the dialog, and dialog
			// itself is reassigned.
			final MenuDialog finalDialog = dialog;
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
					boolean toReturn = false;
					// Only ACTION_DOWN of the volume keys is consumed. Up events and all other
					// keys return false and reach the dialog. Each press moves the music volume
					// one step, held between 0 and the stream maximum, and the bar follows.
					switch (arg1) {
					case KeyEvent.KEYCODE_VOLUME_UP:
						if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
							currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							// For example, with a maximum of 15 a reading of 7 becomes 8, while 15
							// stays 15.
							currentVolume = currentVolume >= maxVolume ? maxVolume : currentVolume + 1;
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
							seekBar.setProgress(currentVolume);
							toReturn = true;
						}
						break;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
							currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							currentVolume = currentVolume == 0 ? 0 : currentVolume - 1;
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
							seekBar.setProgress(currentVolume);
							toReturn = true;
						}
						break;
					default:
					}
					return toReturn;
				}

			});

			TextView tvCancel = (TextView) convertView.findViewById(R.id.share_dialog_cancel);
			tvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					finalDialog.cancel();
				}
			});

			GridView gridView = (GridView) convertView.findViewById(R.id.share_gridview);
			// The adapter shows four buttons, so the click switch only ever receives positions 0
			// to 3.
			gridView.setAdapter(new ShareGridAdapter(context, textResIds, iconResIds));

			// The share link path ends with the entry id; each platform case then appends its own
			// source query, such as /?source=weibo.
			shareUrl = "http://share.radio.example/s/c/" + String.valueOf(info.getId());
			// The title is the entry title wrapped in 《 》 followed by the description, with no
			// separator between them.
			shareTitle = "《" + info.getTitle() + "》" + info.getDescription();
			imageUrl = info.getExtra();
			// An entry with an empty extra field falls back to a 90x90 image URL built from the
			// configured image base and the id, for example base + "/42/90x90" for id 42.
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = UrlPreference.getInstance().getImageUrl() + "/" + info.getId() + "/" + 90 + "x" + 90;
			}

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						// Weibo gets the title plus its own content string; imageUrl is passed
						// along, but shareToSinaWeibo attaches the shareImagePath file instead.
						shareToSinaWeibo(shareTitle + ShareManager.this.context.getString(R.string.share_text_weibo_content), shareUrl + "/?source=weibo", imageUrl);
						break;
					case 1:
						shareToWechat(shareTitle + ShareManager.this.context.getString(R.string.share_text_content), shareUrl + "/?source=weixin", imageUrl);
						break;
					case 2:
						shareToWechatMoments(shareTitle + ShareManager.this.context.getString(R.string.share_text_content), shareUrl + "/?source=weixin", imageUrl);
						break;
					case 3:
						shareToQQ(shareTitle + ShareManager.this.context.getString(R.string.share_text_content), shareUrl + "/?source=qq", imageUrl);
						break;
					case 4:
						shareToQZone(shareTitle + ShareManager.this.context.getString(R.string.share_text_content), shareUrl + "/?source=qzone", imageUrl);
						break;
					default:
						break;
					}
					// The dialog is cancelled after every click, including when a share method
					// returned early for lack of network.
					finalDialog.cancel();
				}
			});

			// Read here, after the listeners are defined but before the dialog is shown, so it is
			// set by the time any of them fires.
			audioManager = (AudioManager) ShareManager.this.context.getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The maximum is set before the progress, so a volume above the default maximum of 100
			// is not clamped.
			seekBar.setMax(maxVolume);
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			seekBar.setProgress(currentVolume);
			// The listener is attached after the initial setProgress, so setting up the bar does
			// not write back to the stream.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Writes the requested level, then snaps the bar to the level the stream
					// actually took; SeekBar only fires this callback again when the value
					// differs, so it settles after at most one more call.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					seekBar.setProgress(currentVolume);
				}
			});

			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		return dialog;
	}

	/**
	 * 显示分享对话框
	 */
	public MenuDialog showPeriodicalShareDialog(final Context context, PeriodicalInfo info) {

		// The cast throws ClassCastException when the context is not an Activity, so callers must
		// pass one. The activity is needed for the event reports.
		this.context = context;
		final Activity activity = (Activity) context;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		// Fetched before the null check, unlike in showShareDialog, so the listeners below can
		// always rely on it.
		audioManager = (AudioManager) ShareManager.this.context.getSystemService(Context.AUDIO_SERVICE);

		if (null == info) {
			// Returns null, but the context, media player and AudioManager have already been
			// replaced.
			return null;
		}

		ShareSDK.initSDK(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.volume_share_dialog_layout, null);
		final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.play_progressbar);
		final MenuDialog dialog = MenuDialog.createMenuDialog(context, convertView);
		volumeLogged = false;
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// The one-time report fires on the first key event of any kind, not only on the
				// volume keys.
				if (!volumeLogged) {
					UmengEventReporter.getInstance().onEvent(activity, "play_click_more_volume_count");
					volumeLogged = true;
				}
				boolean toReturn = false;
				switch (arg1) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
						currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						currentVolume = currentVolume >= maxVolume ? maxVolume : currentVolume + 1;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
						seekBar.setProgress(currentVolume);
						toReturn = true;
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
						currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						currentVolume = currentVolume == 0 ? 0 : currentVolume - 1;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
						seekBar.setProgress(currentVolume);
						toReturn = true;
					}
					break;
				default:
				}
				return toReturn;
			}

		});

		TextView tvCancel = (TextView) convertView.findViewById(R.id.share_dialog_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		GridView gridView = (GridView) convertView.findViewById(R.id.share_gridview);
		gridView.setAdapter(new ShareGridAdapter(context, textResIds, iconResIds));
		// The link path for a periodical ends with the record key.
		shareUrl = "http://share.radio.example/s/p/" + String.valueOf(info.getRecordKey());
		imageUrl = info.getRecordImageUrl();
		playName = info.getRecordPlayName();
		// Prefixed with a host label; it is the body text for WeChat and QQ and the second line of
		// the Moments title.
		djText = "主持人：" + info.getShowDj();
		recordName = info.getRecordName();
		gridView.setOnItemClickListener (new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reported on every grid click, unlike the volume event, which is reported once
				// per dialog.
				UmengEventReporter.getInstance().onEvent(activity, "play_click_more_share_count");
				switch (position) {
				case 0:
					// The Weibo text is a praise phrase, the play name in 《 》 and the record name;
					// the tagline is passed as djtext, so it ends up after the URL.
					shareToSinaWeiboDetailed("这个节目很赞！《" + playName + "》 " + recordName, "（来自@声海电台 首款能识别歌曲的FM电台APP）",
							shareUrl + "/?source=weibo", imageUrl);
					break;
				case 1:
					shareToWechatDetailed(recordName, djText, shareUrl + "/?source=weixin", imageUrl);
					break;
				case 2:
					// Moments gets the record name and host on two lines as the title, and the
					// host again as the text.
					shareToWechatMomentsDetailed(recordName + "\n" + djText, djText, shareUrl + "/?source=weixin", imageUrl);
					break;
				case 3:
					shareToQQDetailed(recordName, djText, shareUrl + "/?source=qq", imageUrl);
					break;
				case 4:
					shareToQZone(shareTitle + ShareManager.this.context.getString(R.string.share_text_weibo_content), shareUrl + "/?source=qzone", imageUrl);
					break;
				default:
					break;
				}
				dialog.cancel();
			}
		});
		// The same order as in showShareDialog: the maximum first, then the current level, then
		// the listener.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekBar.setMax(maxVolume);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBar.setProgress(currentVolume);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { 
				 
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { 
				 
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The key handler's setProgress also lands here, so a key press writes the same
				// level to the stream a second time and can be the first action that sets
				// volumeLogged.
				if (!volumeLogged) {
					UmengEventReporter.getInstance().onEvent(activity, "play_click_more_volume_count");
					volumeLogged = true;
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(currentVolume);
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * 显示分享对话框
	 */
	public void showShowShareDialog(final Context context, ShowInfo info) {

		// Unlike the two methods above, this one uses the layout without a seek bar, touches
		// neither the media player nor the AudioManager, and returns nothing.
		this.context = context;

		if (null == info) {
			return;
		}

		ShareSDK.initSDK(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.share_dialog_layout, null);
		final MenuDialog dialog = MenuDialog.createMenuDialog(context, convertView);

		TextView tvCancel = (TextView) convertView.findViewById(R.id.share_dialog_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

		GridView gridView = (GridView) convertView.findViewById(R.id.share_gridview);
		gridView.setAdapter(new ShareGridAdapter(context, textResIds, iconResIds));
		// The link path for a show ends with the show key.
		shareUrl = "http://share.radio.example/s/list/" + String.valueOf(info.getKey());
		playName = info.getShowName();
		shareTitle = info.getShowDescrible();
		imageUrl = info.getImgUrl();
		djText = info.getShowDj();

		Log.i("mytest", info.getShowDj());
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0:
					// For a show, only the show name goes into the Weibo text, not the host or the
					// description.
					shareToSinaWeiboDetailed("这个节目很赞！《" + playName + "》", "（来自@声海电台 首款能识别歌曲的FM电台APP）", shareUrl + "/?source=weibo", imageUrl);
					break;
				case 1:
					shareToWechatDetailed(playName, shareTitle, shareUrl + "/?source=weixin", imageUrl);
					break;
				case 2:
					// The title joins the show name and the host on two lines, and the description
					// becomes the text.
					shareToWechatMomentsDetailed(playName + "\n" + djText, shareTitle, shareUrl + "/?source=weixin", imageUrl);
					break;
				case 3:
					shareToQQDetailed(playName, shareTitle, shareUrl + "/?source=qq", imageUrl);
					break;
				case 4:
					shareToQZone(shareTitle + ShareManager.this.context.getString(R.string.share_text_weibo_content), shareUrl + "/?source=qqzore", imageUrl);
					break;
				default:
					break;
				}
				dialog.cancel();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 分享到新浪微博
	 * 
	 * @param title
	 *            分享的标题
	 * @param url
	 *            分享的链接地址
	 * @param imgUrl
	 *            分享的图片地址
	 */
	private void shareToSinaWeibo(String title, String url, String imgUrl) {

		// Without a network the method shows a toast and returns, so no ShareCallbackListener is
		// attached and no result toast follows.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// A new listener is attached for every share, replacing any listener set on the same
		// platform object earlier.
		platform.setPlatformActionListener(new ShareCallbackListener());
			
		SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
		shareParams.setTitle("来自声海电台的分享");
		// Weibo posts plain text, so the URL is placed inside the text after the title.
		shareParams.setText(title + " " + url);
		shareParams.setImagePath(shareImagePath);
		shareParams.setUrl(url);
		platform.share(shareParams);
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWechat(String title, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		Wechat.ShareParams shareParams = new Wechat.ShareParams();
		shareParams.setTitle("来自声海电台的分享");
		// The caller's text becomes the body, while the card title is a fixed app label.
		shareParams.setText(title); 
		shareParams.setUrl(url);
		shareParams.setImageUrl(imgUrl);
		// With SHARE_WEBPAGE, WeChat shows a link card: url is the target and imgUrl its
		// thumbnail.
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		platform.share(shareParams);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToWechatMoments(String title, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
		shareParams.setText(title);
		shareParams.setUrl(url);
		shareParams.setImageUrl(imgUrl);
		shareParams.setTitle("来自声海电台的分享");
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		platform.share(shareParams);
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQZone(String title, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, QZone.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle("来自声海电台的分享");
		// For QZone the title links to url, and the site fields name the app; the image comes from
		// the shareImagePath file.
		shareParams.setTitleUrl(url);
		shareParams.setText(title); 
		shareParams.setImagePath(shareImagePath);
		shareParams.setSite("声海电台");
		shareParams.setSiteUrl("http://share.radio.example");
		shareParams.setUrl(url);
		platform.share(shareParams);
	}

	/**
	 * 分享到QQ好友
	 * 
	 * @param title
	 *            分享的标题
	 * @param url
	 *            分享的链接地址
	 * @param imgUrl
	 *            分享的图片地址
	 */
	private void shareToQQ(String title, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle("来自声海电台的分享");
		shareParams.setTitleUrl(url); 
		shareParams.setText(title);
		// QQ takes the image by URL, unlike Weibo and QZone, which attach the local capture file.
		shareParams.setImageUrl(imgUrl);
		shareParams.setSite("声海电台");
		shareParams.setSiteUrl("http://share.radio.example");
		shareParams.setUrl(url);
		platform.share(shareParams);
	}

	/**
	 * 分享到新浪微博
	 * 
	 * @param title
	 *            分享的标题
	 * @param url
	 *            分享的链接地址
	 * @param imgUrl
	 *            分享的图片地址
	 */
	private void shareToSinaWeiboDetailed(String title, String djtext, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
		shareParams.setTitle("来自声海电台的分享");
		// The text order is title, URL, then djtext, which the callers use for the tagline.
		shareParams.setText(title + " " + url + " " + djtext);
		shareParams.setImagePath(shareImagePath);
		shareParams.setUrl(url);
		platform.share(shareParams);
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWechatDetailed(String title, String text, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		Wechat.ShareParams shareParams = new Wechat.ShareParams();
		// The detailed variants use the caller's title instead of the fixed app label.
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setUrl(url);
		shareParams.setImageUrl(imgUrl);
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		platform.share(shareParams);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToWechatMomentsDetailed(String title, String text, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, WechatMoments.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
		// Both title and text come from the caller here; the periodical and show dialogs pass a
		// two-line title.
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setUrl(url);
		shareParams.setImageUrl(imgUrl);
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		platform.share(shareParams);
	}

	/**
	 * 分享到QQ好友
	 */
	private void shareToQQDetailed(String title, String text, String url, String imgUrl) {

		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
		platform.setPlatformActionListener(new ShareCallbackListener());

		Platform.ShareParams shareParams = new Platform.ShareParams();
		// Carries the caller's title, with the text as the body under it.
		shareParams.setTitle(title);
		shareParams.setTitleUrl(url); // 标题的超链接
		shareParams.setText(text);
		shareParams.setImageUrl(imgUrl);
		shareParams.setSite("声海电台");
		shareParams.setSiteUrl("http://share.radio.example");
		shareParams.setUrl(url);
		platform.share(shareParams);
	}

	// 截屏分享的视图
	public static void captureView(Context cxt, View view) {
		saveViewAsImage(cxt, view, false);
	}

	/**
	 * The last view captured at low quality, compared by identity to skip redrawing it. Being
	 * static, it keeps that view reachable.
	 */
	private static View cachedView;

	/**
	 * On OutOfMemoryError it retries at low quality, and that retry writes gaussImagePath, not
	 * shareImagePath, so the high-quality file is left as it was.
	 */
	public static void captureViewHighQuality(Context cxt, View view) {
		try {
			saveViewAsImage(cxt, view, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			saveViewAsImage(cxt, view, false);
		}
	}

	public static void saveViewAsImage(Context cxt, View view, boolean isHighQuality) {
		String filePath = null;
		Config format = null;
		int imgQuality = 0;
		// High quality takes four bytes per pixel; low quality takes two and compresses far
		// harder.
		if (isHighQuality) {
			filePath = shareImagePath;
			format = Bitmap.Config.ARGB_8888;
			imgQuality = 80;
		} else {
			filePath = gaussImagePath;
			format = Bitmap.Config.RGB_565;
			imgQuality = 10;
		}

		File imgFile = new File(filePath);
		// 低质量截图在同一视图且文件已存在时直接复用
		if (!isHighQuality && cachedView != null && cachedView == view && imgFile != null && imgFile.exists()) {
			VoiceLog.debug(TAG, "文件存在，无需创建文件--->");
			return;
		}
		// Recorded before drawing and only for low quality, so a high-quality capture does not
		// mark gaussImagePath as holding that view.
		if (!isHighQuality) {
			// Set before drawing, so it changes even when the drawing below fails.
			cachedView = view;
		}
		VoiceLog.warn(TAG, "需要创建文件--->");
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			// The bitmap has the view's current size; an unmeasured view has width or height 0,
			// createBitmap then throws, and the catch leaves no new file.
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), format);
			DisplayMetrics metrics = cxt.getResources().getDisplayMetrics();
			// Stamps the screen density on the bitmap so it is scaled for this display.
			bitmap.setDensity(metrics.densityDpi);

			Canvas c = new Canvas(bitmap);
			view.draw(c);
			// The old file is removed only after the view has been drawn, so a failed draw keeps
			// the previous image.
			if (imgFile != null && imgFile.exists()) {
				imgFile.delete();
			}
			fos = new FileOutputStream(filePath);

			// JPEG drops the alpha channel; the quality is 80 or 10 as chosen above.
			bitmap.compress(CompressFormat.JPEG, imgQuality, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycled once the JPEG has been written or the write has failed, since nothing else
			// holds the bitmap.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Forwards share results as codes to the handler instead of toasting here, and ignores any
	 * action other than ACTION_SHARE.
	 */
	class ShareCallbackListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int actionId, Throwable error) {
			error.printStackTrace();
			if (actionId == Platform.ACTION_SHARE) {
				// Every WeChat or Moments error maps to the client-not-found toast; errors from
				// other platforms show the generic error toast.
				if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
					handler.sendEmptyMessage(101);
				} else {
					handler.sendEmptyMessage(102);
				}
			}
		}

		@Override
		public void onComplete(Platform platform, int actionId, HashMap<String, Object> result) {

			// Weibo completions give no success toast; completions on every other platform do.
			if (actionId == Platform.ACTION_SHARE && !platform.getName().equals(SinaWeibo.NAME)) {
				handler.sendEmptyMessage(103);
			}
		}

		@Override
		public void onCancel(Platform platform, int actionId) {

			if (actionId == Platform.ACTION_SHARE) {
				handler.sendEmptyMessage(104);
			}
		}

	}

	/**
	 * 分享用的GridView适配器
	 */
	private class ShareGridAdapter extends BaseAdapter {

		/**
		 * These fields are copies of the arrays and context that the outer class passes in.
		 */
		private int[] textResIds = null;

		private int[] iconResIds = null;

		private Context context = null;

		public ShareGridAdapter(Context context, int[] textResIds, int[] iconResIds) {
			this.context = context;
			this.textResIds = textResIds;
			this.iconResIds = iconResIds;
		}

		@Override
		public int getCount() {
			// The text array alone sets the count, so the icon array must be at least as long.
			return textResIds.length;
		}

		@Override
		public Object getItem(int arg0) {
			// The click listeners use only the position, so no item object or stable id is
			// provided.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row is inflated on every call and convertView is not reused; the grid holds
			// only four items.
			View view = inflater.inflate(R.layout.share_dialog_gridview_item, null);
			TextView tvItem = (TextView) view.findViewById(R.id.share_dialog_item_text);
			ImageView imgItem = (ImageView) view.findViewById(R.id.share_dialog_item_img);

			tvItem.setText(textResIds[position]);
			imgItem.setImageResource(iconResIds[position]);
			return view;
		}
	}
}
