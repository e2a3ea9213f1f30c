/*
 * Holds the latest per-channel program titles and pushes the song playing on the current channel
 * into the playback manager. One shared instance keeps the channel keys to query. onPollData runs
 * from PollService's poll thread or from requestPollData. It refreshes the program list on some
 * polls, then looks up the song for the current channel, updates the playback manager's current
 * entry and sends the newdatas broadcast. onPollData is synchronized, so overlapping polls run one
 * at a time.
 */
package com.zaltatro.fm.poll;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.entry.PollData;
import com.zaltatro.fm.poll.RadioRequester.ProgramListResponse;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.SongEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PollDataManager implements PollService.PollCallback {
	private final String tag = PollDataManager.class.getSimpleName();
	/**
	 * The map is replaced whole on each program-list refresh. volatile lets readers on other
	 * threads, such as getTitleByKey, see the new map.
	 */
	private volatile Map<Long, PollData> pollDataMap = null;
	private ArrayList<Long> requestKeys = null;
	private RadioRequester requester = null;
	private RadioPlaybackManager playerController = RadioPlaybackManager
			.getInstance();
	private Context context = null;
	/**
	 * Position in the four-poll cycle; a program-list refresh happens when it is 0.
	 */
	private int requestCount = 0;
	/**
	 * Per-channel flag for whether song lookups are still tried. Once a lookup yields no entry,
	 * the channel is set to false and never queried again while this instance lives.
	 */
	private Map<Long, Boolean> subscribedKeys = new HashMap<Long, Boolean>();

	/**
	 * The holder class delays creating the instance until getInstance first runs, and class
	 * initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		private static final PollDataManager INSTANCE = new PollDataManager();
	}

	private PollDataManager() {
		this.context = KugouFMApplication.getInstance();
		this.pollDataMap = new HashMap<Long, PollData>();
		this.requestKeys = new ArrayList<Long>();
		this.requester = new RadioRequester(context);
	}

	public static PollDataManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public String getTitleByKey(long key) {
		PollData pollData = pollDataMap.get(key);
		if (pollData != null) {
			return pollData.getPollTitle();
		}
		return null;
	}

	public String getCurrentTitle() {
		RadioEntry entry = playerController.getCurrentEntry();
		if (entry != null) {
			return getTitleByKey(entry.getId());
		}
		return null;
	}

	/**
	 * The text is the song id, then " - " and the song name when present. With RadioRequester's
	 * mapping, that is the songname field followed by the singer field.
	 */
	public String getCurrentSongInfo() {
		RadioEntry entry = playerController.getCurrentEntry();
		if (entry != null) {
			SongEntry song = entry.getSong();
			if (song != null && !AppUtils.isEmpty(song.getSongId())) {
				StringBuffer songInfo = new StringBuffer();
				songInfo.append(song.getSongId());
				if (!TextUtils.isEmpty(song.getSongName())) {
					songInfo.append(" - ").append(song.getSongName());
				}
				return songInfo.toString();
			}
		}
		return null;
	}

	public void resetRequestKeys(long key) {
		this.requestKeys.clear();
		this.addRequestKey(key);
	}

	public void addRequestKey(long key) {
		// Resetting the count makes the next poll refresh the program list, so the new key is
		// included.
		this.requestCount = 0;
		this.requestKeys.add(key);
	}

	public void requestPollData() {
		// Runs one poll off the caller's thread, forcing a program-list refresh first.
		requestCount = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				onPollData();
			}
		}).start();
	}

	@Override
	public synchronized void onPollData() {
		// Outside streaming mode the poll does nothing and the counter is left as it was.
		if (!AppUtils.isStreamingMode()) {
			return;
		}
		VoiceLog.warn(tag, "######################智能识曲, mReqRadioKeys.size()--->" + requestKeys.size());
		if (requestKeys.size() <= 0) {
			return;
		}
		try {
			// the program list is refreshed only on the first of every four polls
			if (requestCount++ == 0) {
				RadioRequester.ProgramListResponse res = requester
						.requestProgramList(requestKeys);
				// The map is replaced only after the request returns without an ApiException. A
				// null program list then leaves it empty, so nothing is pushed or broadcast this
				// cycle.
				Map<Long, PollData> newMap = new HashMap<Long, PollData>();
				if (res.getPrograms() != null) {
					for (RadioEntry r : res.getPrograms()) {
						PollData pollData = new PollData();
						pollData.setPollId(r.getId());
						// A negative type becomes 1 here and a zero becomes 1 below, so the stored
						// poll type is always at least 1.
						if (r.getType() < 0) {
							r.setType(1);
						}
						pollData.setPollType(r.getType() == 0 ? 1 : r.getType());
						// An empty program name falls back to the default program name string.
						pollData.setPollTitle(r.getDescription().equals("") ? context
								.getString(R.string.default_program_name)
								: r.getDescription());
						pollData.setUpdateTime(r.getPlayTime());
						newMap.put(r.getId(), pollData);
					}
				}
				pollDataMap = newMap;
			} else if (requestCount >= 4) {
				requestCount = 0;
			}

			// Polls between refreshes reuse the last map, so the song lookup still runs whenever
			// the current channel is in it.
			if (pollDataMap.size() > 0) {
				long key = playerController.getCurrentChannelId();
				PollData pollData = pollDataMap.get(key);
				if (pollData != null) {
					RadioEntry radioEntry = null;
					if (!subscribedKeys.containsKey(key)) {
						subscribedKeys.put(key, true);
					}
					// A channel marked false skips the network call, which leaves radioEntry null.
					if (subscribedKeys.get(key)) {
						radioEntry = requester.requestRadio(key).getRadioEntry();
						if (radioEntry == null) {
							subscribedKeys.put(key, false);
						}
					}
					if (playerController == null) {
						playerController = RadioPlaybackManager.getInstance();
					}
					if (playerController != null && pollData != null
							&& radioEntry != null) {
						playerController.updateCurrentEntry(
								pollData.getPollId(), pollData.getUpdateTime(),
								pollData.getPollTitle(),
								pollData.getPollType(), radioEntry.getSong());
					} else {
						// Without a song entry, the current entry is cleared with zeros and nulls,
						// and the broadcast below still goes out.
						playerController.updateCurrentEntry(0, 0, null, 0, null);
					}
					context.sendBroadcast(new Intent("com.zaltatro.fm.poll.newdatas"));
				}
			}
		} catch (ApiException e) {
			// An ApiException from either request ends this poll. If it came from the list
			// request, the previous map stays in place.
			e.printStackTrace();
		}
	}

}
