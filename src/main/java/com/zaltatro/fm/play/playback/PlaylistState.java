/*
 * Holds the station list, current index, play mode and progress in one shared instance. Each value
 * is filled lazily from the database or PlayDataPreference the first time it is read while still
 * at its -1 sentinel. Moving through the list with playNext, playPrevious or seekTo also asks
 * PollDataManager for fresh poll data and stores a backup index in PlayDataPreference. The list
 * and index mutators are synchronized on the instance, while the plain getters and setters for
 * progress, mode and player state are not.
 */
package com.zaltatro.fm.play.playback;

import com.zaltatro.fm.db.dao.RadioDao;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.ChannelFile;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import java.util.ArrayList;

public class PlaylistState {

	private ArrayList<RadioEntry> playlist = null;
	private int currentIndex = -1;
	private long unusedValue = -1L;
	private int playMode = -1;
	private volatile boolean playerState = false;
	private long progress = -1L;

	private PlaylistState() {
	}

	/**
	 * The holder sets INSTANCE when its class is first touched, so this null check normally finds
	 * it already set.
	 */
	public static PlaylistState getInstance() {
		if (InstanceHolder.INSTANCE == null) {
			InstanceHolder.INSTANCE = new PlaylistState();
		}
		return InstanceHolder.INSTANCE;
	}

	/**
	 * RadioDao is queried only while the field is null. An empty result is cached but reported as
	 * null, so callers see null both for no list and for an empty one.
	 */
	public ArrayList<RadioEntry> getPlaylist() {
		if (playlist == null) {
			playlist = (ArrayList<RadioEntry>) RadioDao.getInstance().queryAll();
		}
		return playlist != null && playlist.size() > 0 ? playlist : null;
	}

	public synchronized void setPlaylist(ArrayList<RadioEntry> list) {
		// Passing the held list itself does nothing. Otherwise the contents are replaced in place,
		// so references returned by getPlaylist stay valid. A null argument empties the list and
		// leaves the database as is.
		if (playlist != list) {
			if (playlist == null) {
				playlist = new ArrayList<RadioEntry>();
			}
			playlist.clear();
			if (list != null) {
				playlist.addAll(list);
				// 在后台线程中重写数据库里的播放列表
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							RadioDao.getInstance().deleteRadios(null, null);
							RadioDao.getInstance().insertAll(PlaylistState.this.playlist);
						} catch (Exception ex) {
						}
					}
				}).start();
			}
		}
	}

	public synchronized void setEntry(int index, RadioEntry entry) {
		if (playlist != null && index >= 0 && index < playlist.size()) {
			playlist.set(index, entry);
		}
	}

	public synchronized int getCurrentIndex() {
		// The first read restores the saved backup index through seekTo with mode -1, which moves
		// the index without touching mode or progress. A negative saved index leaves the index at
		// -1.
		if (currentIndex == -1) {
			seekTo(PlayDataPreference.getInstance().getBackupLastPlayIndex(), -1, -1L);
		}
		return currentIndex;
	}

	public synchronized void playPrevious() {
		if (playlist == null) {
			return;
		}
		int newIndex = currentIndex - 1;
		int size = playlist.size();
		// Wraps from the first entry to the last: with 5 entries and index 0 the new index is 4.
		// An empty list gives -1, which the bounds check below skips.
		currentIndex = newIndex < 0 ? size - 1 : newIndex;
		if (playlist != null && currentIndex < playlist.size()) {
			PollDataManager.getInstance().resetRequestKeys(playlist.get(currentIndex).getId());
		}
		PollDataManager.getInstance().requestPollData();
		// The backup index is mirrored at the ends. Landing on 0 saves size-1 and landing on the
		// last entry saves 0, so with 5 entries index 4 is stored as 0. Other indexes are stored
		// as they are.
		if (currentIndex == 0) {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(size - 1);
		} else if (currentIndex == size - 1) {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(0);
		} else {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(currentIndex);
		}
	}

	public synchronized void playNext() {
		if (playlist == null) {
			return;
		}
		int newIndex = currentIndex + 1;
		int size = playlist.size();
		// Wraps from the last entry back to 0. With an empty list and index -1 the new index is 0,
		// and the bounds check below skips it.
		currentIndex = newIndex < size ? newIndex : 0;
		if (playlist != null && currentIndex < playlist.size()) {
			PollDataManager.getInstance().resetRequestKeys(playlist.get(currentIndex).getId());
		}
		PollDataManager.getInstance().requestPollData();
		if (currentIndex == 0) {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(size - 1);
		} else if (currentIndex == size - 1) {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(0);
		} else {
			PlayDataPreference.getInstance().setBackupLastPlayIndex(currentIndex);
		}
	}

	public synchronized void seekTo(int index, int mode, long position) {
		// Does nothing for a negative index, or when index, mode and progress all match the held
		// values. A mode of -1 moves only the index.
		if (index >= 0 && (this.currentIndex != index || mode != playMode || position != progress)) {
			this.currentIndex = index;
			if (mode != -1) {
				setPlayModeAndProgress(mode, position);
			}
			if (playlist != null) {
				playlist.size();
			}
			PollDataManager.getInstance().requestPollData();
			// The backup index uses the same mirrored mapping as playNext.
			if (playlist != null) {
				int size = playlist.size();
				if (index == 0) {
					PlayDataPreference.getInstance().setBackupLastPlayIndex(size - 1);
				} else if (index == size - 1) {
					PlayDataPreference.getInstance().setBackupLastPlayIndex(0);
				} else {
					PlayDataPreference.getInstance().setBackupLastPlayIndex(index);
				}
			}
		}
	}

	public synchronized void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public long getProgress() {
		// Any negative progress counts as unset and is reloaded from the saved enter key on each
		// read until a non-negative value is set.
		if (progress < 0L) {
			progress = PlayDataPreference.getInstance().getBackupLastPlayEnterKey();
		}
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public int getPlayMode() {
		if (playMode < 0) {
			playMode = PlayDataPreference.getInstance().getBackupLastTopType();
		}
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public RadioEntry getCurrentEntry() {
		// Each getCurrentIndex call may restore the saved index on first use. An index outside the
		// list yields null.
		return getPlaylist() != null && getCurrentIndex() < getPlaylist().size() && getCurrentIndex() >= 0
				? (RadioEntry) getPlaylist().get(getCurrentIndex()) : null;
	}

	public ChannelFile getCurrentChannelFile() {
		RadioEntry entry = getCurrentEntry();
		// The play URL is the preference's base URL with the entry id appended: id 105 gives the
		// base followed by "105".
		return entry == null ? null
				: new ChannelFile(entry.getId(), entry.getTitle(), entry.getDescription(),
				new StringBuilder(String.valueOf(UrlPreference.getInstance().getChannelPlayUrl())).append(entry.getId()).toString(),
				entry.getExtra());
	}

	public synchronized void setPlayModeAndProgress(int playMode, long progress) {
		// Both values are written to PlayDataPreference only when one of them changes.
		if (this.playMode != playMode || progress != this.progress) {
			this.playMode = playMode;
			this.progress = progress;
			PlayDataPreference.getInstance().setBackupLastTopType(playMode);
			PlayDataPreference.getInstance().setBackupLastPlayEnterKey(progress);
		}
	}

	public boolean getPlayerState() {
		return playerState;
	}

	public void setPlayerState(boolean playerState) {
		this.playerState = playerState;
	}

	private static class InstanceHolder {
		private static PlaylistState INSTANCE = new PlaylistState();
	}
}
