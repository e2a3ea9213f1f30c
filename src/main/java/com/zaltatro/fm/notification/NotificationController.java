/*
 * Builds and updates the ongoing playback notification that the playback service keeps in the
 * foreground under id 667667. It has a compact layout, plus an expanded layout on SDK 16 and up,
 * with previous, next, play/pause and close buttons that send broadcasts, and a tap that opens
 * MainActivity. Album art loads asynchronously. The listener stores the bitmap and posts a delayed
 * message, and the handler puts the art into both views and re-posts the notification.
 * updateNotification must run before refreshNotification, because refresh does nothing until the
 * compact view exists. The view-building methods and refreshNotification lock the same monitor.
 */
package com.zaltatro.fm.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackService;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.internalplayer.player.SystemUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;

public class NotificationController {
	
	private final String tag = NotificationController.class.getSimpleName();

	private InternalPlaybackService service = null;

	private Song song;

	/**
	 * Compact layout. It stays null until buildNormalView runs.
	 */
	private RemoteViews normalView = null;
	/**
	 * Expanded layout. It is only built on SDK 16 and up, so below that it stays null and the null
	 * checks skip it.
	 */
	private RemoteViews bigView = null;

	/**
	 * Created once in buildNormalView and reused for every later song. Because of that, flags ORed
	 * into it build up across calls.
	 */
	private Notification notification = null;

	private NotificationManager notificationManager = null;

	private DisplayImageOptions imageOptions = null;

	/**
	 * Target size passed to the image loader for the art.
	 */
	ImageSize artSize = new ImageSize(200, 200);
	/**
	 * Latest art loaded. The listener writes it and the handler reads it. It is set back to null
	 * on failure so a stale image is not applied.
	 */
	Bitmap artBitmap = null;
	
	private final int imageLoadedWhat = 101;
	private final int imageFailedWhat = 102;
	
	
	/**
	 * Receives the debounced image results. In both cases it changes the views and then calls
	 * startForeground with the shared id, because changes to the RemoteViews only appear once the
	 * notification is posted again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case imageLoadedWhat:
				// A view may still be null if the first image finishes before both layouts exist,
				// so each view is checked on its own.
				if (artBitmap != null && bigView != null) {
					
					bigView.setImageViewBitmap(R.id.statusbar_artist_image,
							artBitmap);
				}
				
				if (artBitmap != null && normalView != null) {
					normalView.setImageViewBitmap(R.id.notificationImage,
							artBitmap);
				}
				service.startForeground(667667,
						notification);
				
				break;
				
			// On failure both views fall back to the default logo, so art from the previous song
			// does not stay on screen.
			case imageFailedWhat:
				if (bigView != null) {
					
					bigView.setImageViewResource(R.id.statusbar_artist_image,
							R.drawable.default_logo_figure);
				}
				
				if (normalView != null) {
					normalView.setImageViewResource(R.id.notificationImage,
							R.drawable.default_logo_figure);
				}
				service.startForeground(667667,
						notification);
				
			}
		};
	};

	/**
	 * The image options show the default logo when the URI is empty or the load fails. They cache
	 * on disk but not in memory, and sample down by powers of two toward artSize.
	 */
	public NotificationController(InternalPlaybackService playbackService) {
		this.service = playbackService;
		this.notificationManager = (NotificationManager) service
				.getSystemService(service.NOTIFICATION_SERVICE);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_logo_figure)
				.showImageForEmptyUri(R.drawable.default_logo_figure)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisk(true).cacheInMemory(false).build();
		
		
	}

	/**
	 * Uses the same id that startForeground posts, so this removes the notification the service
	 * shows.
	 */
	public void cancelNotification() {
		notificationManager.cancel(667667);

	}

	public void setSong(Song song) {
		this.song = song;
	}

	/**
	 * Each callback removes any pending message of its own kind before posting a new one 500 ms
	 * later. Both builders request the same URL, so two completions within 500 ms collapse into a
	 * single re-post.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			artBitmap = null;
			handler.removeMessages(imageFailedWhat);
			handler.sendEmptyMessageDelayed(imageFailedWhat, 500);
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			artBitmap = loadedImage;
			handler.removeMessages(imageLoadedWhat);
			handler.sendEmptyMessageDelayed(imageLoadedWhat, 500);

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * If SystemUtil reports that the service is no longer running, foreground status is dropped
	 * and the notification is cancelled. Otherwise both views are rebuilt and a broadcast
	 * announces the song change. This method posts nothing itself: the notification shows again
	 * when the image handler fires. A null song does nothing while the service exists.
	 */
	public void updateNotification(Song song) {
		boolean flag = SystemUtil.isServiceExisted(service, InternalPlaybackService.class.getName());
		if(!flag){
			if(notification != null){
				service.stopForeground(true);
				
			}
			
			cancelNotification();
		}else if (song != null) {
			// The compact view must be built first. It creates the Notification object, and
			// buildBigView writes contentIntent into that object straight away.
			buildNormalView(song);
			buildBigView(song);
			service.sendBroadcast(new Intent(
					"notifi_change_song"));
		}

	}

	@SuppressLint("NewApi")
	private void buildBigView(Song song) {
		synchronized (NotificationController.this) {
			int androidSDKVersion = InternalPlaybackService.getAndroidSDKVersion();
			
			// The expanded content view only exists from API 16, so on older systems bigView is
			// never created.
			if (androidSDKVersion >= 16) {
				bigView = new RemoteViews(service.getPackageName(),
						R.layout.statusbar_big_content_view);
				// The previous-track action, wired to the prev button below.
				Intent prevIntent = new Intent(
						"com.zaltatro.fm.music.click_action_pre");
				// Each PendingIntent uses the hashCode of its own Intent as the request code. The
				// broadcast actions are the same ones the compact view uses.
				PendingIntent prevPendInt = PendingIntent.getBroadcast(
						service, prevIntent.hashCode(), prevIntent, 0);
				Intent clickIntent = new Intent(
						"com.zaltatro.fm.music.click_action");
				PendingIntent clickPendInt = PendingIntent.getBroadcast(service,
						clickIntent.hashCode(), clickIntent, 0);
				Intent pauseIntent = new Intent(
						"com.zaltatro.fm.music.click_action_pause");
				PendingIntent pausePendInt = PendingIntent
						.getBroadcast(service, pauseIntent.hashCode(),
								pauseIntent, 0);
				Intent closeIntent = new Intent(
						"com.zaltatro.fm.music.click_action_close");
				PendingIntent closePendInt = PendingIntent.getBroadcast(
						service, closeIntent.hashCode(), closeIntent, 0);

				Intent notifIntent = new Intent();
				notifIntent.putExtra("isFrom", "isFromPlay");
				notifIntent.putExtra("isFromNotification", true);
				notifIntent.setClass(service, MainActivity.class);
				notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendNotifInt = PendingIntent.getActivity(service,
						notifIntent.hashCode(), notifIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// This replaces the contentIntent set in buildNormalView. On SDK 16 and up, a tap
				// therefore opens MainActivity with CLEAR_TOP rather than SINGLE_TOP.
				notification.contentIntent = pendNotifInt;
				bigView.setOnClickPendingIntent(R.id.big_view, pendNotifInt);

				String imageUrl = song.getSong_img_url();

				String photo = song.getShowName();

				String articleTitle = "";
				// A null or empty show name falls back to the default program name string.
				if (photo == null || photo.length() == 0) {
					articleTitle = KugouFMApplication.getAppContext()
							.getResources().getString(
									R.string.default_program_name);
				} else {
					articleTitle = song.getShowName();

				}

				// The result arrives later through imageLoadingListener, not here.
				ImageLoaderHelper.loadImage(imageUrl, artSize, imageOptions,
						service, imageLoadingListener);

				// Player type 0 puts the program title on the first line and the song name on the
				// second. Any other type swaps them.
				if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
					bigView.setTextViewText(R.id.statusbar_track_name,
							articleTitle);
					bigView.setTextViewText(R.id.statusbar_track_user,
							song.getName());
				} else {
					bigView.setTextViewText(R.id.statusbar_track_name,
							song.getName());
					bigView.setTextViewText(R.id.statusbar_track_user,
							articleTitle);
				}
				bigView.setOnClickPendingIntent(
						R.id.statusbar_big_content_next_btn, clickPendInt);
				bigView.setOnClickPendingIntent(
						R.id.statusbar_big_content_prev_btn, prevPendInt);

				bigView.setOnClickPendingIntent(
						R.id.statusbar_big_content_pause_or_play, pausePendInt);

				// Playing or buffering in either player shows the pause icon. Otherwise the play
				// icon is shown.
				if (InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.statusbar_btn_pause);
				} else {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.statusbar_btn_play);
				}

				bigView.setOnClickPendingIntent(
						R.id.statusbar_big_content_close_btn, closePendInt);

				// set the expanded view and maximum priority via reflection,
				// falling back to the public field
				try {
					// Sets bigContentView and raises priority to PRIORITY_MAX through reflection.
					// If any step throws, only the public bigContentView field is assigned and the
					// priority is left unchanged.
					Field field_bigContentView = notification.getClass()
							.getDeclaredField("bigContentView");
					field_bigContentView.set(notification, bigView);

					Field field_priority = notification.getClass()
							.getDeclaredField("priority");
					int priority_max = notification.getClass()
							.getDeclaredField("PRIORITY_MAX").getInt(null);
					field_priority.set(notification, priority_max);
				} catch (Exception e) {
					notification.bigContentView = bigView;
				}
			}
		}

	}

	private void buildNormalView(Song song) {
		synchronized (NotificationController.this) {
			normalView = new RemoteViews(service.getPackageName(),
					R.layout.notification_player);

			// For example, with show "Morning" and song "News", player type 0 gives the ticker
			// "Morning - News" and other types give "News - Morning".
			String showName = song.getShowName() == null || song.getShowName().length() == 0
					? KugouFMApplication.getAppContext().getResources()
							.getString(R.string.default_program_name)
					: song.getShowName();
			String songName = AppPreferences.getInstance()
					.getKugouPlayerType() == 0 ? showName
					+ " - " + song.getName() : song.getName()
					+ " - " + showName;
			if (notification == null) {
				notification = new Notification();
			}

			notification.icon = R.drawable.icon_notification;
			// Stamps the time on every rebuild, so the notification shows when the song last
			// changed.
			notification.when = System.currentTimeMillis();
			notification.tickerText = songName;

			String imgUrl = song.getSong_img_url();

			String articleTitle = song.getShowName();
			String articleTitle_ = "";
			if (articleTitle == null || articleTitle.length() == 0) {
				articleTitle_ = KugouFMApplication.getAppContext()
						.getResources()
						.getString(R.string.default_program_name);
			} else {
				articleTitle_ = song.getShowName();
			}

			ImageLoaderHelper.loadImage(imgUrl, artSize, imageOptions, service,
					imageLoadingListener);

			if (AppPreferences.getInstance().getKugouPlayerType() == 0) {
				normalView.setTextViewText(R.id.notificationTitle,
						articleTitle_);
				normalView.setTextViewText(R.id.notificationPercent,
						song.getName());
			} else {
				normalView.setTextViewText(R.id.notificationTitle,
						song.getName());
				normalView.setTextViewText(R.id.notificationPercent,
						articleTitle_);
			}

			normalView.setImageViewResource(R.id.notification_next,
					R.drawable.statusbar_btn_next);

			// The updates made to normalView after this point are still picked up, because the
			// notification holds the same RemoteViews object.
			notification.contentView = normalView;

			if (InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {// 正在播放
				normalView.setImageViewResource(R.id.notification_play,
						R.drawable.statusbar_btn_pause);
			} else {
				normalView.setImageViewResource(R.id.notification_play,
						R.drawable.statusbar_btn_play);
			}

			Intent prevIntent = new Intent("com.zaltatro.fm.music.click_action_pre");

			PendingIntent prevPendInt = PendingIntent.getBroadcast(service,
					prevIntent.hashCode(), prevIntent, 0);
			normalView.setOnClickPendingIntent(R.id.notification_pre,
					prevPendInt);

			Intent clickIntent = new Intent("com.zaltatro.fm.music.click_action");

			PendingIntent clickPendInt = PendingIntent.getBroadcast(service,
					clickIntent.hashCode(), clickIntent, 0);
			normalView.setOnClickPendingIntent(R.id.notification_next,
					clickPendInt);

			Intent pauseIntent = new Intent(
					"com.zaltatro.fm.music.click_action_pause");

			PendingIntent pausePendInt = PendingIntent.getBroadcast(service,
					pauseIntent.hashCode(), pauseIntent, 0);
			normalView.setOnClickPendingIntent(R.id.notification_play,
					pausePendInt);

			Intent closeIntent = new Intent(
					"com.zaltatro.fm.music.click_action_close");
			PendingIntent closePendInt = PendingIntent.getBroadcast(service,
					closeIntent.hashCode(), closeIntent, 0);
			normalView.setOnClickPendingIntent(R.id.notification_cancel,
					closePendInt);

			Intent notifIntent = new Intent();
			notifIntent.putExtra("isFrom", "isFromPlay");
			notifIntent.putExtra("isFromNotification", true);
			notifIntent.setClass(service, MainActivity.class);
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendNotifInt = PendingIntent.getActivity(service,
					notifIntent.hashCode(), notifIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendNotifInt;

			// Below SDK 14 all four control buttons are hidden, leaving only the title, text and
			// image.
			if (InternalPlaybackService.getAndroidSDKVersion() < 14) {
				normalView.setViewVisibility(R.id.notification_next,
						View.GONE);
				normalView.setViewVisibility(R.id.notification_play,
						View.GONE);
				normalView.setViewVisibility(R.id.notification_pre, View.GONE);
				normalView.setViewVisibility(R.id.notification_cancel,
						View.GONE);
			}
			// Marks the notification as ongoing so the user cannot swipe it away while playback
			// continues.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// Removes the notification that is currently posted. The rebuilt one appears when the
			// image handler calls startForeground.
			cancelNotification();
		}

	}

	/**
	 * Only switches the play/pause icons on views that already exist. If the service is alive and
	 * song is not null, it also reloads the art and re-posts the notification at once. A null
	 * normalView makes the whole call do nothing.
	 */
	@SuppressLint("NewApi")
	public synchronized void refreshNotification(Song song) {
		if (normalView != null) {
			if (InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
				normalView.setImageViewResource(R.id.notification_play,
						R.drawable.statusbar_btn_pause);
			} else {
				normalView.setImageViewResource(R.id.notification_play,
						R.drawable.statusbar_btn_play);
			}


			int androidSDKVersion = InternalPlaybackService
					.getAndroidSDKVersion();
			if (androidSDKVersion >= 16 && bigView != null) {
				if (InternalPlaybackServiceUtil.isPlaying() || PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering()) {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.statusbar_btn_pause);
				} else {
					bigView.setImageViewResource(
							R.id.statusbar_big_content_pause_or_play,
							R.drawable.statusbar_btn_play);
				}
			}

			if (notification != null && notificationManager != null) {
				boolean flag = SystemUtil.isServiceExisted(service, InternalPlaybackService.class.getName());
				if(!flag){
					cancelNotification();
				}else if (song != null) {
					// Requests the art again, so the handler re-posts once more about 500 ms after
					// this call.
					ImageLoaderHelper.loadImage(song.getSong_img_url(), artSize,
							imageOptions, service, imageLoadingListener);
					
					notification.contentView = this.normalView;

					// The old notification is cancelled first, then reposted with the current
					// views and priority.
					cancelNotification();

					if (androidSDKVersion >= 16 && bigView != null) {
						try{
							Field field_bigContentView = notification.getClass().getDeclaredField("bigContentView");
							field_bigContentView.set(notification, bigView);
							
							Field field_priority = notification.getClass().getDeclaredField("priority");
							int priority_max = notification.getClass().getDeclaredField("PRIORITY_MAX").getInt(null);
							field_priority.set(notification, priority_max);
						}catch(Exception e){
							notification.bigContentView = bigView;
						}
					}
					
					service.startForeground(667667, notification);

				}
			}
		}
	}

}
