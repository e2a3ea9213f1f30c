/*
 * Shows the lyrics of the song carried by a RadioEntry over a blurred background.
 * onActivityCreated takes the song from the entry and, when it has a hash, shows the loading
 * layout and posts worker message 512. handleWorkerMessage finds a cached .krc or .lrc file or
 * downloads one, parses it and reports back to the UI handler with 513 (text ready), 514 (no
 * lyric) or 515 (download failed). Alongside this, a BlurTask on a single-thread executor blurs
 * the shared image and signals 18 or 4. The window's menu-key flag is cleared in onActivityCreated
 * and added back in onStop.
 */
package com.zaltatro.fm.play;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.lyric.KrcLyricParser;
import com.zaltatro.android.lyric.LrcLyricParser;
import com.zaltatro.android.lyric.LyricData;
import com.zaltatro.android.lyric.LyricParser;
import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.dialog.ShareManager;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.play.playback.LyricDownloader;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.SongEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.imagecrop.ImageCropUtil;
import com.dalvotix.client.util.BlurCache;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zaltatro.fm.util.AppUtils;
public class SongLrcFragment extends TrackedComponent implements OnClickListener {
	private View alphaView;
	private View lrcBgView;
	private TextView titleView;
	private ImageView bgImageView;
	private TextView lyricView;
	private View loadingLayout;
	private View refreshLayout;
	private View lrcLayout;
	private RadioEntry radioEntry;
	private SongEntry songEntry;
	private String songHash;
	/**
	 * Written on the executor thread by BlurTask and read on the UI thread when message 18
	 * arrives.
	 */
	private Drawable blurredBackground;
	/**
	 * Same value as the message BlurTask sends once blurring succeeds.
	 */
	private final int blurDoneWhat = 18;
	private LyricDownloader lyricDownloader;
	private LyricParser lyricParser;
	/**
	 * Set by the worker before it sends 513, which the UI handler then displays.
	 */
	private String lyricText;
	/**
	 * A single thread, so blur tasks run one after another off the UI thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Button deleteBtn;

	public static SongLrcFragment newInstance(RadioEntry paramRadioEntry) {
		SongLrcFragment localSongLrcFragment = new SongLrcFragment();
		Bundle localBundle = new Bundle();
		localBundle.putParcelable("radio_entry", paramRadioEntry);
		localSongLrcFragment.setArguments(localBundle);
		return localSongLrcFragment;
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Without arguments radioEntry stays null; with arguments but no stored entry an empty
		// RadioEntry is used instead.
		if (getArguments() != null) {
			radioEntry = (RadioEntry) getArguments().getParcelable("radio_entry");
			if (radioEntry == null)
				radioEntry = new RadioEntry();
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(R.layout.fragment_song_lrc,
				paramViewGroup, false);
		bindViews(localView);
		return localView;
	}

	private void bindViews(View paramView) {
		alphaView = paramView.findViewById(R.id.alpha_view);
		// The overlay starts partly transparent (170 of 255); whenever no blurred image can be
		// shown, the alpha is raised to 230 to darken it.
		alphaView.getBackground().setAlpha(170);
		titleView = ((TextView) paramView.findViewById(R.id.title_txt));
		bgImageView = ((ImageView) paramView.findViewById(R.id.bg_img_view));
		lrcBgView = paramView.findViewById(R.id.song_lrc_bg);
		lyricView = ((TextView) paramView.findViewById(R.id.song_lrc_text));
		loadingLayout = paramView.findViewById(R.id.lrc_loading_layout);
		refreshLayout = paramView.findViewById(R.id.lrc_refresh_layout);
		lrcLayout = paramView.findViewById(R.id.lrc_layout);
		deleteBtn = ((Button) paramView.findViewById(R.id.delete_btn));
		// Returning true consumes every touch on the lyric background, so touches never reach
		// views underneath.
		OnTouchListener local1 = new OnTouchListener() {
			@Override
			public boolean onTouch(View arg1, MotionEvent arg2) {
				return true;
			}
		};
		lrcBgView.setOnTouchListener(local1);
		refreshLayout.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

	}

	@Override
	@SuppressLint({ "HandlerLeak" })
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		clearMenuKeyFlag();
		loadBlurBackground();
		if (radioEntry != null) {
			songEntry = radioEntry.getSong();
			titleView.setText(radioEntry.getTitle());
		}
		if (songEntry == null) {
			lyricView.setText("暂无歌词");
		} else {
			songHash = songEntry.getHash();
			if (AppUtils.isEmpty(songHash)) {
				lyricView.setText("暂无歌词");
			} else {
				// Once a hash exists, the title switches from the radio title to the song id.
				titleView.setText(songEntry.getSongId());
				showLoading();
				sendWorkerEmptyMessage(512);
			}
		}
	}

	private void loadBlurBackground() {
		Bitmap localBitmap = ImageCropUtil
				.decodeFile(ShareManager.gaussImagePath);
		if (localBitmap != null) {
			BlurTask localBlurTask = new BlurTask(localBitmap);
			localBlurTask.setPriority(3);
			executor.execute(localBlurTask);
		} else {
			alphaView.getBackground().setAlpha(230);
		}
	}

	@Override
	public Animation onCreateAnimation(int paramInt1, final boolean paramBoolean, int paramInt2) {
		Animation localAnimation = null;
		if (paramInt2 == 0)
			localAnimation = super.onCreateAnimation(paramInt1, paramBoolean, paramInt2);
		else {
			if ((!paramBoolean) && (lrcBgView != null)
					&& (lrcBgView.getBackground() != null))
				lrcBgView.getBackground().setAlpha(0);
			localAnimation = AnimationUtils.loadAnimation(getContext(),
					paramInt2);
			localAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg1) {
					if ((paramBoolean) && (lrcBgView != null))
						lrcBgView.setBackgroundColor(1073741824);
				}

				@Override
				public void onAnimationRepeat(Animation arg1) {
				}

				@Override
				public void onAnimationStart(Animation arg1) {
				}
			});
		}
		return localAnimation;
	}

	@Override
	public void onStop() {
		super.onStop();
		addMenuKeyFlag();
	}

	private void showLoading() {
		// 0 and 8 are View.VISIBLE and View.GONE; each of these three methods leaves exactly one
		// of the three layouts visible.
		loadingLayout.setVisibility(0);
		refreshLayout.setVisibility(8);
		lrcLayout.setVisibility(8);
	}

	private void showRefreshLayout() {
		loadingLayout.setVisibility(8);
		refreshLayout.setVisibility(0);
		lrcLayout.setVisibility(8);
	}

	private void showLrcLayout() {
		loadingLayout.setVisibility(8);
		refreshLayout.setVisibility(8);
		lrcLayout.setVisibility(0);
	}

	// The menu-key flag is looked up by reflection; failures are ignored.
	private void clearMenuKeyFlag() {
		try {
			Field localField = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			int i = localField.getInt(null);
			hostActivity.getWindow().clearFlags(i);
		} catch (IllegalArgumentException localIllegalArgumentException) {
		} catch (IllegalAccessException localIllegalAccessException) {
		} catch (NoSuchFieldException localNoSuchFieldException) {
		}
	}

	private void addMenuKeyFlag() {
		try {
			Field localField = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			int i = localField.getInt(null);
			hostActivity.getWindow().addFlags(i);
		} catch (IllegalArgumentException localIllegalArgumentException) {
		} catch (IllegalAccessException localIllegalAccessException) {
		} catch (NoSuchFieldException localNoSuchFieldException) {
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		// Shown only after a failed download (515), so this retries the same load that
		// onActivityCreated started.
		case R.id.lrc_refresh_layout:
			showLoading();
			sendWorkerEmptyMessage(512);
			break;
		case R.id.delete_btn:
			// Closes the lyric page, as the program list's close does.
			getFragmentManager().popBackStack();
			break;
		}
	}

	private class BlurTask extends Thread {
		private Bitmap bitmap;

		public BlurTask(Bitmap arg2) {
			bitmap = arg2;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The source bitmap is recycled in finally whether or not blurring succeeded, so
				// each task uses it only once.
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					BlurCache localBlurCache = new BlurCache(bitmap);
					String str = "";
					if (radioEntry != null)
						str = "radio_list_" + radioEntry.getId();
					blurredBackground = localBlurCache.loadBlurredDrawable(str,
							30);

					sendEmptyMessage(18);
				}
			} catch (Exception e) {
				// Errors such as running out of memory are caught too, so any failure falls back
				// to the darker overlay through message 4.
				sendEmptyMessage(4);
			} catch (Error e) {
				sendEmptyMessage(4);
			} finally {
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (blurredBackground != null) {
			blurredBackground = null;
			VoiceLog.error("-----songLrcFragment-----onDestroyView() xx.recycle()-----------");
		}
	}

	// 512: load the lyric from the cache directory or download it, then parse it.
	@Override
	protected void handleWorkerMessage(Message paramMessage) {
		// songEntry is non-null here because 512 is only sent after onActivityCreated found a song
		// with a hash, or from the refresh layout that a failed 512 revealed.
		String songMD5 = null;
		switch (paramMessage.what) {
		case 512:
			StringBuilder songMD5Builder = new StringBuilder();
			// Slashes become underscores so the name stays a single path segment; name "A/B", id
			// "12" and size 3400 give "A_B-12-3400".
			songMD5Builder.append(String.valueOf(songEntry.getSongName()).replace('/', '_')).append("-");
			songMD5Builder.append(String.valueOf(songEntry.getSongId()).replace('/', '_')).append("-");
			songMD5Builder.append(songEntry.getFileSize());
			songMD5 = songMD5Builder.toString();
			String cacheDir = hostActivity.getCacheDir().getAbsolutePath();
			String dirPath = cacheDir + "/" + "lyric/";
			String filePath = dirPath + songMD5;
			boolean exists = false;
			// A cached .krc file is preferred over a .lrc file of the same name.
			if (FileUtils.exists(filePath + ".krc")) {
				filePath = filePath + ".krc";
				exists = true;
			} else if (FileUtils.exists(filePath + ".lrc")) {
				filePath = filePath + ".lrc";
				exists = true;
			}
			if (!exists) {
				FileUtils.makeDirs(dirPath);
				lyricDownloader = new LyricDownloader(songHash, songMD5,
						dirPath);
				try {
					filePath = lyricDownloader.download();
				} catch (ApiException e1) {
					// Removing pending copies first leaves at most one queued message of each
					// kind.
					handler.removeMessages(515);
					handler.sendEmptyMessage(515);
					e1.printStackTrace();
					return;
				}
			}
			// An empty path from the downloader means nothing was saved, which is reported as no
			// lyric.
			if (AppUtils.isEmpty(filePath)) {
				handler.removeMessages(514);
				handler.sendEmptyMessage(514);
				return;
			}
			// The extension picks the parser regardless of case; any other extension is deleted
			// and reported as no lyric.
			String lowerPath = filePath.toLowerCase(Locale.US);
			if (lowerPath.endsWith(".krc")) {
				lyricParser = new KrcLyricParser();
			} else if (lowerPath.endsWith(".lrc")) {
				lyricParser = new LrcLyricParser();
			} else {
				FileUtils.delete(filePath);
				handler.removeMessages(514);
				handler.sendEmptyMessage(514);
				return;
			}
			LyricData localLyricData = lyricParser.parse(filePath);
			if (localLyricData == null) {
				// The unparseable file is deleted so the next attempt downloads it again instead
				// of reusing it.
				FileUtils.delete(filePath);
				handler.removeMessages(514);
				handler.sendEmptyMessage(514);
				return;
			}
			String[][] arrayOfString = localLyricData.getWords();
			StringBuilder builder = new StringBuilder();
			// Each row's words are joined without separators and every row ends with a newline:
			// [["Hel","lo"],["World"]] becomes "Hello\nWorld\n".
			for (int i = 0; i < arrayOfString.length; i++) {
				for (int j = 0; j < arrayOfString[i].length; j++) {
					builder.append(arrayOfString[i][j]);

				}
				builder.append("\n");
			}
			String str2 = builder.toString();
			lyricText = str2;
			if (!AppUtils.isEmpty(lyricText)) {
				handler.removeMessages(513);
				handler.sendEmptyMessage(513);
			} else {
				// A lyric that joins to empty text is deleted like an unparseable one.
				FileUtils.delete(filePath);
				handler.removeMessages(514);
				handler.sendEmptyMessage(514);
			}
			break;
		}

	}

	@Override
	protected void onHandleMessage(Message message) {
		switch (message.what) {
		case 18:
			if (blurredBackground != null)
				try {
					// If setting the drawable throws, the darker overlay is used instead.
					bgImageView.setImageDrawable(blurredBackground);
					break;
				} catch (Exception e) {
					alphaView.getBackground().setAlpha(230);
					break;
				}
			else
				alphaView.getBackground().setAlpha(230);
			break;
		case 4:
			alphaView.getBackground().setAlpha(230);
			break;
		case 513:
			// A lyric whose trimmed text equals this fixed string is shown as the no-lyrics
			// placeholder instead.
			if (lyricText.trim().equals("听音乐，找示例"))
				lyricView.setText("暂无歌词");
			else
				lyricView.setText(lyricText);
			showLrcLayout();
			break;
		case 514:
			showLrcLayout();
			lyricView.setText("暂无歌词");
			break;
		case 515:
			showRefreshLayout();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Umeng page tracking starts here and ends in onPause under the same page name.
		com.umeng.analytics.MobclickAgent.onPageStart("SongLrcFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("SongLrcFragment");
	}

}
