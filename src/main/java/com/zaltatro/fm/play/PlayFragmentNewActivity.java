/*
 * Drives the play page from shared playback state. onCreate binds the views, builds the channel
 * pager over RadioPlaybackManager's playlist, adds a PlaybackServiceManager listener and three
 * broadcast receivers, and then acts on the launching intent. Most player broadcasts, channel
 * switches and poll updates end in refreshChannelInfo and refreshSongInfo. Those two redraw from
 * RadioPlaybackManager, PlaybackServiceManager and PollDataManager, not from values the event
 * carries. The play-button and toast controllers run only between onResume and onPause, while the
 * listener and receivers last from onCreate to onDestroy, which removes each of them.
 */
package com.zaltatro.fm.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.mycenter.MyCenterFragment.SleepTimer;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.play.playback.TitleCache;
import com.zaltatro.fm.play.scroll.PlaybackToastController;
import com.zaltatro.fm.play.scroll.PlayingIconController;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.views.TimerSetListener;
import com.zaltatro.fm.views.TimingDialog;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The live radio play page: the channel pager, the current program and song, its progress (live:
 * within today's schedule; replay: within the record), the play controls, the sleep timer, and
 * the program list and lyric pages over it. The player's state reaches it through
 * PlayerBroadcastCallback's broadcasts and PlayNewActivityPlayReceiver; next, previous, replay and
 * live switches through KuFMPlayActivityReceiver.
 */
public class PlayFragmentNewActivity extends FmBaseCommonTitleFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, PlayActivityListener, TimerSetListener {

	/**
	 * Key under which onCreate adds the player listener and onDestroy removes it.
	 */
	private final String tag = PlayFragmentNewActivity.class.getSimpleName();

	/**
	 * Shared singleton, so the playlist, index, mode and progress read here can change between
	 * calls; each refresh reads them again.
	 */
	private RadioPlaybackManager playManager = RadioPlaybackManager.getInstance();
	/**
	 * Cached program-list replies keyed by channel id; this page only reads them, in
	 * updateLiveProgress.
	 */
	private TitleCache programCache = new TitleCache();

	private PlayViewPager viewPager;
	private RadioPagerAdapter pagerAdapter;
	private TextView songTitleText;
	private TextView programNameText;
	private ImageView lyricImage;
	private ProgressBar progressBar;
	private TextView playingTimeText;
	private TextView allTimeText;
	private TextView timingText;
	private ImageView pauseButton;

	private PlayingIconController playController;
	private PlaybackToastController toastController;
	private PlayerBroadcastCallback playerCallback;
	private PlayNewActivityPlayReceiver playReceiver;
	private KuFMPlayActivityReceiver channelReceiver;
	private TimingDialog timingDialog;
	private SleepTimer sleepTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_play_layout);
		// Static flag raised for this page's lifetime; onDestroy lowers it.
		KugouFMApplication.isPlayActivityAlive = true;

		viewPager = (PlayViewPager) findViewById(R.id.view_pager);
		songTitleText = (TextView) findViewById(R.id.song_title);
		programNameText = (TextView) findViewById(R.id.play_name);
		lyricImage = (ImageView) findViewById(R.id.lyric_img);
		progressBar = (ProgressBar) findViewById(R.id.play_progressbar);
		playingTimeText = (TextView) findViewById(R.id.playing_time);
		allTimeText = (TextView) findViewById(R.id.all_time);
		timingText = (TextView) findViewById(R.id.timing_txt);
		pauseButton = (ImageView) findViewById(R.id.pause_btn);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.song_container).setOnClickListener(this);
		findViewById(R.id.lists_txt).setOnClickListener(this);
		findViewById(R.id.front_btn).setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		timingText.setOnClickListener(this);

		ArrayList<RadioEntry> playlist = playManager.getPlaylist();
		// A missing playlist gives the pager an empty list instead of null.
		pagerAdapter = new RadioPagerAdapter(this, playlist != null ? playlist : new ArrayList<RadioEntry>());
		viewPager.setAdapter(pagerAdapter);
		// The jump happens before the page listener is added, so opening the page does not fire
		// onPageSelected and restart playback; a negative current index lands on page 0.
		viewPager.setCurrentItem(Math.max(0, playManager.getCurrentIndex()), false);
		viewPager.addOnPageChangeListener(this);

		playController = new PlayingIconController(pauseButton, this, R.drawable.pause_btn_selector,
				R.drawable.play_btn_selector, 0, R.drawable.play_btn_selector,
				(ImageView) findViewById(R.id.loading_btn), R.anim.play_new_loading_rotate, null, null);
		toastController = new PlaybackToastController(this, (ViewGroup) findViewById(R.id.play_layout));
		playerCallback = new PlayerBroadcastCallback(this);
		PlaybackServiceManager.addListener(tag, playerCallback);
		registerReceivers();

		// The intent is handled before the first redraw, so the views show any channel it has just
		// started.
		handleIntent(getIntent());
		refreshChannelInfo();
		refreshSongInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls see this intent; the song line is left to onResume,
		// which follows.
		setIntent(intent);
		handleIntent(intent);
		refreshChannelInfo();
	}

	/**
	 * "play" starts the current channel (the caller sets it false when that channel already plays);
	 * an alarm ("playAlarmMusic" or the alarm clock action) plays the list MainActivity queued; a
	 * shortcut or push names the channel to play by key.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		// -1 means no channel was named; only positive keys are looked up.
		long channelKey = -1;
		if (Keys.shortcutIntentPlay.equals(action)) {
			// Shortcuts carry the key as a long under the action's own name, while push and
			// live-appointment intents carry it as an int under channel_key; a push with
			// channel_key 15 looks up key 15.
			channelKey = intent.getLongExtra(Keys.shortcutIntentPlay, -1);
		} else if (Keys.pushIntentPlay.equals(action) || Keys.liveAppointAction.equals(action)) {
			channelKey = intent.getIntExtra("channel_key", -1);
		}
		// Once a key is given, the play flags below are ignored, even when no channel matches and
		// nothing plays.
		if (channelKey > 0) {
			ArrayList<RadioEntry> channels = RadioLocationDao.getInstance().queryByKey(channelKey);
			if (channels != null && channels.size() > 0) {
				// Hands the matched channels to playAt at index 0, then startLive starts the
				// player.
				playManager.playAt(channels, 0, 1, 0L);
				startLive();
			}
			return;
		}
		// Any one of the three triggers starts the current channel; with none of them, opening the
		// page leaves playback as it is.
		boolean play = intent.getBooleanExtra("play", false) || intent.getBooleanExtra("playAlarmMusic", false)
				|| "com.zaltatro.fm.alarmclock".equals(action);
		if (play) {
			PlaybackServiceManager.startPlayback();
		}
	}

	/** Leaves any replay and plays the current channel live. */
	private void startLive() {
		if (PlaybackServiceManager.isRecordPlayMode()) {
			playManager.resumePlayback();
		}
		PlaybackServiceManager.startPlayback();
	}

	/**
	 * Registered once, in onCreate, and kept until onDestroy, so broadcasts still reach the page
	 * while it is paused.
	 */
	private void registerReceivers() {
		playReceiver = new PlayNewActivityPlayReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.fm.poll.newdatas");
		filter.addAction("com.zaltatro.fm.fmplayer.onBufferingStart");
		filter.addAction("com.zaltatro.fm.fmplayer.onBufferingEnd");
		filter.addAction("com.zaltatro.fm.fmplayer.onPlay");
		filter.addAction("com.zaltatro.fm.fmplayer.onPause");
		filter.addAction("com.zaltatro.fm.fmplayer.onCompletion");
		filter.addAction("com.zaltatro.fm.fmplayer.onError");
		filter.addAction("com.zaltatro.fm.timer.off.cancel");
		registerReceiver(playReceiver, filter);

		channelReceiver = new KuFMPlayActivityReceiver(this);
		IntentFilter channelFilter = new IntentFilter();
		channelFilter.addAction("com.zaltatro.fm.player.fm.next");
		channelFilter.addAction("com.zaltatro.fm.player.fm.pri");
		channelFilter.addAction("com.zaltatro.fm.player.fm.vod.play");
		channelFilter.addAction("com.zaltatro.fm.player.fm.live.play");
		registerReceiver(channelReceiver, channelFilter);

		registerReceiver(streamChangeReceiver, new IntentFilter("com.zaltatro.fm.quality.stream.change"));
	}

	/** A new stream quality restarts active live playback, so the new stream is used. */
	private BroadcastReceiver streamChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only active live playback restarts: a replay, or a paused or stopped player, is left
			// alone, so a quality change never starts sound by itself. stop comes before
			// startPlayback so the stream is opened afresh.
			if (!PlaybackServiceManager.isRecordPlayMode()
					&& (PlaybackServiceManager.isPlaying() || PlaybackServiceManager.isBuffering())) {
				PlaybackServiceManager.stop();
				PlaybackServiceManager.startPlayback();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The icon controller listens only while the page is visible, so refreshState catches up
		// on any change made while it was paused.
		playController.register();
		playController.refreshState();
		toastController.start();
		// Live progress comes from the clock and replay progress from the player's position, and
		// neither is broadcast, so both are redrawn on return.
		refreshChannelInfo();
		refreshSongInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		playController.unregister();
		toastController.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate: the flag, the service listener, each helper's reference to this page
		// and the three receivers.
		KugouFMApplication.isPlayActivityAlive = false;
		PlaybackServiceManager.removeListener(tag);
		playerCallback.setActivity(null);
		playReceiver.detach();
		channelReceiver.clearListener();
		unregisterReceiver(playReceiver);
		unregisterReceiver(channelReceiver);
		unregisterReceiver(streamChangeReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.pause_btn:
			playController.togglePlayback(this);
			break;
		case R.id.front_btn:
			PlaybackServiceManager.playPrevious();
			break;
		case R.id.next_btn:
			PlaybackServiceManager.playNext();
			break;
		case R.id.lists_txt: {
			// Without a current entry the program list has no channel to show, so the tap does
			// nothing.
			RadioEntry entry = playManager.getCurrentEntry();
			if (entry != null) {
				showPage(ChannelProgramListFragment.newInstance(entry.getId(), entry.getTitle(), entry.getExtra()));
			}
			break;
		}
		case R.id.song_container: {
			RadioEntry entry = playManager.getCurrentEntry();
			// The lyric page opens only for live playback, matching refreshSongInfo, which shows
			// no song during a replay.
			if (entry != null && !PlaybackServiceManager.isRecordPlayMode()) {
				showPage(SongLrcFragment.newInstance(entry));
			}
			break;
		}
		case R.id.timing_txt:
			showTimingDialog();
			break;
		default:
			break;
		}
	}

	/** Program list and lyric pages open over the play page; back closes them. */
	private void showPage(android.support.v4.app.Fragment page) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace plus addToBackStack lets back pop the page and reveal the player again;
		// commitAllowingStateLoss does not throw after the state was saved, but such a commit can
		// be lost when the activity is restored.
		transaction.replace(R.id.play_menu_container, page).addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	private void showTimingDialog() {
		// One dialog is kept and reused; each opening reloads its settings below, since the
		// channel and the shown times may have changed.
		if (timingDialog == null) {
			timingDialog = new TimingDialog(this, R.style.menudialogStyle);
		}
		timingDialog.setSelectedSeconds(AppPreferences.getInstance().getChannelPlayColockSec());
		// Play-finish for a channel counts from the record's end (replay) shown in all_time.
		timingDialog.setFinishType(1);
		timingDialog.setFinishId((int) playManager.getCurrentChannelId());
		// The dialog gets the shown end time and the live countdown view, so it works from what
		// the page displays.
		timingDialog.setEndClock(allTimeText.getText().toString());
		timingDialog.setCountdownView(playingTimeText);
		ChannelRecordFile record = PlaybackServiceManager.isRecordPlayMode()
				? PlaybackServiceManager.getCurrentRecord() : null;
		// Remaining time is the record's duration minus the shown position: a duration of 3600
		// with a position that parses to 2700 gives 900. Live playback has no record and passes 0.
		timingDialog.setRemainingMillis(record != null ? record.getDuration()
				- AppUtils.parseDurationSeconds(playingTimeText.getText().toString()) : 0);
		timingDialog.setTimerListener(this);
		if (timingDialog.isShowing()) {
			timingDialog.dismiss();
		}
		timingDialog.show();
	}

	@Override
	public void onTimerSet() {
		// The timer lives in MainActivity's static fragment; when that fragment is absent the page
		// holds no timer and the label returns to its default text.
		setSleepTimer(MainActivity.myCenterFragment != null ? MainActivity.myCenterFragment.getSleepTimer() : null);
		if (sleepTimer == null) {
			timingText.setText("定时");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** Swiping to another channel plays it live; the pager is a ring over the playlist. */
	@Override
	public void onPageSelected(int position) {
		// Pager positions map onto the playlist modulo its size: with 4 channels, page 6 is index
		// 2. Playback changes only when that index differs from the current one, so the moves
		// refreshChannelInfo makes to follow the player never restart it.
		ArrayList<RadioEntry> playlist = playManager.getPlaylist();
		if (playlist != null && playlist.size() > 0 && position % playlist.size() != playManager.getCurrentIndex()) {
			// The new channel keeps the current play mode and progress.
			playManager.playAt(playlist, position % playlist.size(), playManager.getPlayMode(), playManager.getProgress());
			startLive();
			refreshChannelInfo();
			refreshSongInfo();
		}
	}

	/** Title, pager position and progress for what plays now: a channel live or a replay. */
	private void refreshChannelInfo() {
		if (PlaybackServiceManager.isRecordPlayMode()) {
			ChannelRecordFile record = PlaybackServiceManager.getCurrentRecord();
			if (record != null) {
				setTitleText(record.getName());
				// The program line shows the record's description after the replay label.
				programNameText.setText("回听:" + record.getDescription());
			}
			updateRecordProgress();
		} else {
			RadioEntry entry = playManager.getCurrentEntry();
			if (entry != null) {
				setTitleText(entry.getTitle());
			}
			String program = PollDataManager.getInstance().getCurrentTitle();
			// An empty poll title falls back to the default program name.
			programNameText.setText(TextUtils.isEmpty(program) ? getString(R.string.default_program_name) : program);
			updateLiveProgress();
		}
		int index = playManager.getCurrentIndex();
		ArrayList<RadioEntry> playlist = playManager.getPlaylist();
		// The pager moves only when its position, taken modulo the playlist size, disagrees with
		// the player: with 4 channels, page 6 and index 2 agree and nothing moves, while index 3
		// jumps the pager to page 3 without animation.
		if (index >= 0 && playlist != null && index < playlist.size() && index != viewPager.getCurrentItem() % playlist.size()) {
			viewPager.setCurrentItem(index, false);
		}
	}

	/** The song the poll service recognised on the channel, and whether its lyric can open. */
	public void refreshSongInfo() {
		// A replay never shows a song; the empty value leads to the no-song text and the lyric-off
		// icon.
		String song = PlaybackServiceManager.isRecordPlayMode() ? null
				: PollDataManager.getInstance().getCurrentSongInfo();
		if (TextUtils.isEmpty(song)) {
			songTitleText.setText(R.string.no_song);
			lyricImage.setImageResource(R.drawable.lyric_no);
		} else {
			songTitleText.setText(song);
			lyricImage.setImageResource(R.drawable.lyric_yes);
		}
	}

	/**
	 * Live: the place of now within the current program of today's schedule (the program list's
	 * cached reply); without a schedule the bar stays empty.
	 */
	public void updateLiveProgress() {
		// With no cached schedule for the channel, elapsed and duration stay 0, which showProgress
		// draws as an empty bar.
		String json = programCache.getEntry(playManager.getCurrentChannelId());
		int elapsed = 0;
		int duration = 0;
		if (json != null) {
			try {
				JSONArray days = new JSONObject(json).getJSONArray("program_list");
				// Index 3 is today, as the program list and the play bar read it.
				JSONArray programs = days.getJSONObject(3).getJSONArray("programs");
				Calendar now = Calendar.getInstance();
				// Seconds since local midnight: 14:30:15 gives 52215.
				int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
						+ now.get(Calendar.SECOND);
				for (int i = 0; i < programs.length(); i++) {
					JSONObject program = programs.getJSONObject(i);
					String[] hourMinute = program.getString("start_time").split(":");
					// start_time is hours and minutes, so 14:00 gives 50400; with a duration of
					// 3600 that program holds 52215, so elapsed is 1815 of 3600. The range is
					// half-open, and the first program that holds now wins.
					int start = Integer.parseInt(hourMinute[0]) * 3600 + Integer.parseInt(hourMinute[1]) * 60;
					int length = program.getInt("duration");
					if (start <= nowSeconds && nowSeconds < start + length) {
						elapsed = nowSeconds - start;
						duration = length;
						break;
					}
				}
			} catch (JSONException e) {
			} catch (NumberFormatException e) {
			}
		}
		showProgress(elapsed, duration);
	}

	/** Replay: the player's position plus the record's offset, within the record's length. */
	public void updateRecordProgress() {
		ChannelRecordFile record = PlaybackServiceManager.getCurrentRecord();
		if (record != null) {
			// getPosition is in milliseconds and getOrder is added as seconds: 125000 ms at order
			// 600 gives 725. The result is clamped to 0 through the duration, so a position past
			// the record's end shows a full bar.
			int elapsed = (int) (PlaybackServiceManager.getPosition() / 1000) + record.getOrder();
			showProgress(Math.min(Math.max(elapsed, 0), record.getDuration()), record.getDuration());
		}
	}

	private void showProgress(int elapsedSeconds, int durationSeconds) {
		// A zero duration gives a max of 1 with progress 0, an empty bar instead of a zero-length
		// range.
		progressBar.setMax(Math.max(durationSeconds, 1));
		progressBar.setProgress(elapsedSeconds);
		playingTimeText.setText(AppUtils.formatSeconds(elapsedSeconds));
		allTimeText.setText(AppUtils.formatSeconds(durationSeconds));
	}

	/** From the program list: ends the replay and plays the channel live again. */
	public void switchToLive() {
		startLive();
		refreshChannelInfo();
		refreshSongInfo();
	}

	// Player states, as PlayNewActivityPlayReceiver hands on PlayerBroadcastCallback's broadcasts
	// (the play button follows them itself).

	/** Buffering started: a new channel or record is loading. */
	public void onPlayStarted() {
		refreshChannelInfo();
	}

	/** Buffering ended. */
	public void onPlayPaused() {
		refreshChannelInfo();
	}

	/** Playing. */
	public void onPlayStopped() {
		refreshChannelInfo();
		refreshSongInfo();
	}

	/** Paused. */
	public void onLoadingStarted() {
	}

	/** Playback ended: a finished replay goes back to live. */
	public void onLoadingFinished() {
		refreshChannelInfo();
	}

	/** Playback failed; PlaybackToastController tells why. */
	public void onLoadFailed() {
		refreshChannelInfo();
	}

	public SleepTimer getSleepTimer() {
		return sleepTimer;
	}

	public void setSleepTimer(SleepTimer sleepTimer) {
		this.sleepTimer = sleepTimer;
	}

	public TextView getTimingText() {
		return timingText;
	}

	// KuFMPlayActivityReceiver

	@Override
	public void onNext() {
		// Only redraws from the shared state, as the three handlers below also do.
		refreshChannelInfo();
		refreshSongInfo();
	}

	@Override
	public void onPrevious() {
		refreshChannelInfo();
		refreshSongInfo();
	}

	@Override
	public void onVodPlay() {
		refreshChannelInfo();
		refreshSongInfo();
	}

	@Override
	public void onLivePlay() {
		refreshChannelInfo();
		refreshSongInfo();
	}

	/** The poll's program on air and song: the program line, the current cover and the song. */
	@Override
	public void onDataUpdated() {
		refreshChannelInfo();
		refreshSongInfo();
		String program = PollDataManager.getInstance().getCurrentTitle();
		// Cover pages are found by a tag equal to their pager position, so the adapter must set
		// that tag; the label is written only when that page exists and a title is known.
		View cover = viewPager.findViewWithTag(viewPager.getCurrentItem());
		if (cover != null && !TextUtils.isEmpty(program)) {
			((TextView) cover.findViewById(R.id.qishu)).setText("节目：" + program);
		}
	}
}
