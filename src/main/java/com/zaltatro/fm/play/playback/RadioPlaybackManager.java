/*
 * Drives radio playback through the static PlaybackServiceManager, which holds the live list,
 * index, mode and progress. This singleton adds fallbacks and persistence around it. Reads fall
 * back to RadioDao for the list and to PlayDataPreference for index and mode, and restored values
 * are written back into the service. loadAndPlay restores the record and then replays the saved
 * list; when there is none, it parses server-recommended or built-in channels and starts the
 * first. playAt is the common path to start a channel: it brackets list and position updates with
 * the player-ready flag, resets poll keys and broadcasts a refresh.
 */
package com.zaltatro.fm.play.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelResult;
import com.zaltatro.fm.channelfetch.ChannelListLoader;
import com.zaltatro.fm.db.dao.RadioDao;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.vitamio.player.ChannelFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.SongEntry;

import java.util.ArrayList;
import java.util.List;

public class RadioPlaybackManager {

	private final String TAG = RadioPlaybackManager.class.getSimpleName();

	private RadioPlaybackManager() {
	}

	public static RadioPlaybackManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * When isPlayingOrPaused is true, the default-channel load runs on a new thread, so parsing
	 * happens outside this lock. Otherwise it runs inline.
	 */
	public synchronized void loadAndPlay(boolean isPlayingOrPaused) {
		//加载播放/录音数据
		PlaybackServiceManager.setCurrentRecord(PlaybackServiceManager.loadRecordFromDb());

		//加载播放频道列表
		ArrayList<RadioEntry> playList = getPlaylist();
		if (playList != null && playList.size() > 0) {
			// Replays the stored list at the stored index, mode and progress. getCurrentIndex may
			// first restore the saved index.
			playAt(getPlaylist(), getCurrentIndex(), getPlayMode(), getProgress());
		}
		else {
			if (isPlayingOrPaused) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadDefaultChannels();
					}
				}).start();
			}
			else {
				loadDefaultChannels();
			}
		}
	}

	private void loadDefaultChannels() {
		//如果没有记录，使用服务端推荐频道
		String recommendChannels = AppPreferences.getInstance().getRecommend();
		String default_channel = "[{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"CRI环球旅游广播\", \"channel_key\": 1, \"channel_image_url\": \"http://fmlive.radio.example/image/1/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"},"
				+ "{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"CRI写意民谣频道\", \"channel_key\": 3, \"channel_image_url\": \"http://fmlive.radio.example/image/3/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"},"
				+ "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"芝麻电台\", \"channel_key\": 1834, \"channel_image_url\": \"http://fmlive.radio.example/image/1834/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, "
				+ "{\"hz\": \"101.7 1017\", \"location_key\": 30, \"listener_count\": 0, \"location_name\": \"上海\", \"category_key\": 0, \"channel_name\": \"上海动感101音乐电台\", \"channel_key\": 1296, \"channel_image_url\": \"http://fmlive.radio.example/image/1296/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"},"
				+ "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"青檬音乐台\", \"channel_key\": 26, \"channel_image_url\": \"http://fmlive.radio.example/image/26/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, "
				+ "{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"央广中国之声\", \"channel_key\": 105, \"channel_image_url\": \"http://fmlive.radio.example/image/105/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"},"
				+ "{\"hz\": \"\", \"location_key\": 1, \"listener_count\": 0, \"location_name\": \"网络\", \"category_key\": 0, \"channel_name\": \"青苹果音乐台\", \"channel_key\": 4, \"channel_image_url\": \"http://fmlive.radio.example/image/4/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}, "
				+ "{\"hz\": \"\", \"location_key\": 3, \"listener_count\": 0, \"location_name\": \"中央\", \"category_key\": 0, \"channel_name\": \"银河台相声小品频道\", \"channel_key\": 141, \"channel_image_url\": \"http://fmlive.radio.example/image/141/160x160\", \"program_name\": \"\", \"program_key\": 0, \"category_name\": \"\"}]";
		// An empty recommend string selects the built-in JSON list of eight channels. An
		// unsuccessful parse leaves an empty list, and nothing is played.
		ChannelResult result = ChannelListLoader.parseResponse(TextUtils.isEmpty(recommendChannels) ? default_channel : recommendChannels);
		ArrayList<RadioEntry> playList = new ArrayList<RadioEntry>();
		if (result.isSuccess()) {
			playList = result.getEntries();
		}
		// Each entry's extra is cleared to an empty string before it is played.
		for (int i = 0; i < playList.size(); i++) {
			RadioEntry entry = playList.get(i);
			entry.setExtra("");
		}

		ArrayList<RadioEntry> playList2 = getPlaylist();
		// Plays only if no list has appeared in the meantime, which matters when this runs on a
		// background thread. It starts at index 0 in mode 2, passing the first channel's id as the
		// progress value, then broadcasts the init-complete action.
		if ((playList2 == null || playList2.size() == 0) && playList.size() > 0) {
			playAt(playList, 0, 2, playList.get(0).getId());
			KugouFMApplication.getInstance().sendBroadcast(new Intent("com.zaltatro.fm.playdata.complete.init"));
		}
	}

	public ArrayList<RadioEntry> getPlaylist() {
		// The service list is preferred, and the database is queried only when the service holds
		// none. Unlike PlaylistState, an empty list is returned as is rather than as null.
		List<RadioEntry> playList = PlaybackServiceManager.getRadioList();
		if (playList == null) {
			playList = (ArrayList<RadioEntry>) RadioDao.getInstance().queryAll();
		}
		if (playList != null) {
			return (ArrayList<RadioEntry>) playList;
		}
		return null;
	}

	/**
	 * 设置播放列表
	 */
	public synchronized void setPlaylist(ArrayList<RadioEntry> playlist) {
		// A null list is ignored, so the service keeps its previous list.
		if (playlist != null) {
			PlaybackServiceManager.setRadioList(playlist);
		}
	}

	/**
	 * 当前播放索引
	 */
	public synchronized int getCurrentIndex() {
		// -1 from PlaybackServiceManager.getCurrentIndex means no index is held. The saved index is then restored and
		// pushed back with mode -1 and progress -1.
		int index = PlaybackServiceManager.getCurrentIndex();
		//1. 如果 没有记录 则使用上次保存值
		if (index == -1) {
			index = PlayDataPreference.getInstance().getBackupLastPlayIndex();
			PlaybackServiceManager.seekTo(index, -1, -1L);
		}
		return index;
	}

	/**
	 * 切换到上一条
	 */
	public synchronized void playPrevious() {
		// Reads the service index directly, without the saved-index fallback of getCurrentIndex.
		// An unset -1 therefore becomes -2 and wraps to the last entry.
		int newIndex = PlaybackServiceManager.getCurrentIndex() - 1;
		List<RadioEntry> playList = getPlaylist();
		if (playList != null) {
			// Wraps below 0 to the last entry: with 4 entries, index 0 becomes 3. Poll keys are
			// reset for the new channel before poll data is requested.
			int size = playList.size();
			if (newIndex < 0) {
				newIndex = size - 1;
			}
			PlaybackServiceManager.setCurrentIndex(newIndex);
			if (playList != null && newIndex < playList.size()) {
				long channelId = playList.get(newIndex).getId();
				PollDataManager.getInstance().resetRequestKeys(channelId);
			}
			PollDataManager.getInstance().requestPollData();

			// The backup is mirrored at the ends. Landing on 0 stores size-1 and landing on the
			// last entry stores 0, so index 3 of 4 is stored as 0. Any other index is stored
			// unchanged.
			if (newIndex == 0) {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(size - 1);
			}
			else if (newIndex == size - 1) {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(0);
			}
			else {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(newIndex);
			}
		}
	}

	/**
	 * 切换到下一条
	 */
	public synchronized void playNext() {
		// An unset index -1 becomes 0. Moving past the end wraps to 0, so index 3 of 4 goes to 0,
		// which the backup below then stores as 3.
		int newIndex = PlaybackServiceManager.getCurrentIndex() + 1;
		List<RadioEntry> playList = getPlaylist();
		if (playList != null) {
			int size = playList.size();
			if (newIndex >= size) {
				newIndex = 0;
			}
			PlaybackServiceManager.setCurrentIndex(newIndex);
			if (playList != null && newIndex < playList.size()) {
				long channelId = playList.get(newIndex).getId();
				PollDataManager.getInstance().resetRequestKeys(channelId);
			}
			PollDataManager.getInstance().requestPollData();

			if (newIndex == 0) {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(size - 1);
			}
			else if (newIndex == size - 1) {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(0);
			}
			else {
				PlayDataPreference.getInstance().setBackupLastPlayIndex(newIndex);
			}
		}
	}

	/**
	 * The current entry is updated in place only when it is the channel named by channelId.
	 * Otherwise the call is ignored, so updates for a channel already left are dropped.
	 */
	public synchronized void updateCurrentEntry(long channelId, long playTime, String programName, int programId, SongEntry songEntry) {
		RadioEntry oldEntry = this.getCurrentEntry();
		int index = this.getCurrentIndex();

		if (oldEntry != null && channelId == oldEntry.getId() && index != -1) {

			oldEntry.setPlayTime(playTime);
			oldEntry.setDescription(programName);
			oldEntry.setType(programId);
			oldEntry.setSong(songEntry);
			// The changed entry is written back to the service at the same index.
			PlaybackServiceManager.setRadioEntry(index, oldEntry);
		}
	}

	public long getCurrentChannelId() {
		RadioEntry entry = this.getCurrentEntry();
		// -1 stands for no current channel.
		return entry != null && this.getCurrentIndex() != -1 ? entry.getId() : -1L;
	}

	public long getProgress() {
		return PlaybackServiceManager.getProgress();
	}

	/**
	 * 当前播放模式
	 */
	public int getPlayMode() {
		// A negative mode means none is held. The saved top type is restored and stored back
		// through setPlayMode.
		int mode = PlaybackServiceManager.getPlayMode();
		if (mode < 0) {
			mode = PlayDataPreference.getInstance().getBackupLastTopType();
			PlaybackServiceManager.setPlayMode(mode);
		}
		return mode;
	}

	/**
	 * 获取当前的频道
	 */
	public RadioEntry getCurrentEntry() {
		// getCurrentIndex may restore and push the saved index. Any out-of-range index, including
		// -1, gives null.
		int currentIndex = getCurrentIndex();
		List<RadioEntry> playList = getPlaylist();
		RadioEntry playing = null;
		if (playList != null && currentIndex < playList.size() && currentIndex >= 0) {
			playing = playList.get(currentIndex);
		}
		return playing;
	}

	public ChannelFile getCurrentChannelFile() {
		RadioEntry currentChannel = getCurrentEntry();
		if (currentChannel == null) {
			return null;
		}
		// The stream URL is the channel play URL from UrlPreference followed by the channel id.
		return new ChannelFile(currentChannel.getId(), currentChannel.getTitle(), currentChannel.getDescription(),
				UrlPreference.getInstance().getChannelPlayUrl() + currentChannel.getId(), currentChannel.getExtra());
	}

	// 播放FM
	public void playAt(ArrayList<RadioEntry> playList, int index, int mode, long progress) {
		// An invalid list or index is rejected before any state changes, so the ready flag is not
		// left false.
		if (playList == null || index < 0 || index >= playList.size()) {
			return;
		}

		// setPlayerReady(false) and setPlayerReady(true) bracket the list and position updates below.
		setPlayerState(false);

		// The service receives a fresh list, so later edits to the caller's list do not reach it.
		ArrayList<RadioEntry> list = new ArrayList<RadioEntry>();
		list.addAll(playList);
		setPlaylist(list);

		// The seek must come before setCurrentChannel, because getCurrentChannelFile reads the
		// index that was just set.
		PlaybackServiceManager.seekTo(index, mode, progress);
		PlaybackServiceManager.setCurrentChannel(getCurrentChannelFile());

		// Poll keys use the channel at index in the caller's list, which matches the copy.
		PollDataManager.getInstance().resetRequestKeys(playList.get(index).getId());

		setPlayerState(true);

		// The refresh broadcast is sent only while MainActivity.instance is set.
		if (MainActivity.instance != null) {
			MainActivity.instance.sendBroadcast(new Intent("com.zaltatro.fm.playdata.complete.refresh"));
		}
	}

	/**
	 * Whether playback is already on the requested channel is judged by comparing progress with
	 * the current entry's id. The activity gets play=true when nothing is playing or a different
	 * channel is chosen. It gets play=false when that channel is playing or no current entry is
	 * found.
	 */
	public void startPlayActivity(Context context, ArrayList<RadioEntry> playList, int index, int mode, long progress) {
		boolean isBack = true;
		// The record flag is cleared before playAt runs.
		PlayDataPreference.getInstance().setChannelRecordPlay(false);

		boolean isPlaying = PlaybackServiceManager.isPlaying();
		if (!isPlaying) {
			isBack = false;
		}
		else {
			// The current entry is read before playAt replaces the list and index.
			RadioEntry currentEntry = getCurrentEntry();
			if (currentEntry != null) {
				boolean isPlayingChannel = (progress == currentEntry.getId());
				isBack = isPlayingChannel;
			}
		}

		playAt(playList, index, mode, progress);

		Intent intent = new Intent(context, PlayFragmentNewActivity.class);
		intent.putExtra("play", !isBack);
		context.startActivity(intent);
		// The slide transition applies only when the context is an Activity.
		if (context instanceof Activity) {
			AppUtils.slideInFromRight((Activity) context);
		}
	}

	/**
	 * Leaves record mode in order: stop, clear the record flag, point the service at the current
	 * channel, then start.
	 */
	public void resumePlayback() {
		PlaybackServiceManager.stop();
		PlayDataPreference.getInstance().setChannelRecordPlay(false);
		PlaybackServiceManager.setCurrentChannel(getCurrentChannelFile());
		PlaybackServiceManager.startPlayback();
	}

	public void setPlayerState(boolean state) {
		PlaybackServiceManager.setPlayerReady(state);
	}

	private static class InstanceHolder {
		private static final RadioPlaybackManager INSTANCE = new RadioPlaybackManager();
	}
}
