/*
 * Turns lists of show episodes, or ready-made Song lists, into the internal player's playlist,
 * starts playback and can open ProgramPlayActivity. The show paths build the selected Song first
 * so it starts playing, then decide whether to rebuild the player's playlist. They make that
 * choice by comparing the new list with lastPeriodicals, the copy of the list given on the
 * previous show call. The selected index is kept in selectedIndex, and getCurrentSong falls back
 * to it when the player has no song. buildSong and buildSongWithQuality pick the stream URL and
 * quality for each episode, and toPeriodicalInfo maps a Song back to episode data for the
 * current-item state.
 */
package com.zaltatro.fm.play.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.db.dao.PlaylistDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.Playlist;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.programinfo.ProgramPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. Callers go through getInstance, so the selected index and last episode
 * list are shared by every screen that starts playback.
 */
public class PlaybackManager {
	private PlaybackManager() {
	}
	/**
	 * The holder class is loaded on the first call, so the instance is created lazily and only
	 * once.
	 */
	public static PlaybackManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	private String tag= "SongDataManager";
	/**
	 * Index of the item last chosen through one of the play or set methods, with -1 meaning none
	 * yet. getCurrentSong reads it when the player has no song.
	 */
	private int selectedIndex= -1;
	
	/**
	 * Copy of the episode list from the previous show call, or null after playSongList or before
	 * any show call. The show paths compare against it to decide whether the player's playlist
	 * must be rebuilt.
	 */
	private List<PeriodicalInfo> lastPeriodicals= null;

	private Handler handler= new Handler();

    /**
     * 通过点击列表相应节目进入播放时，打开播放界面
     */
    public void playShowList(Context context, ShowInfo showInfo, List<PeriodicalInfo> periodicals, int currentIndex, boolean startPlayer, boolean isFromProgramInfo) {
        // A null or empty list does nothing at all: no playback, no state change and no activity
        // launch.
        if (periodicals != null && !periodicals.isEmpty()) {
            if (currentIndex < 0 || currentIndex >= periodicals.size()) {
                // An out-of-range index falls back to the first episode rather than failing.
                currentIndex= 0;
            }
            this.selectedIndex= currentIndex;

            InternalPlaybackServiceUtil.setShowInfo(showInfo);
            InternalPlaybackServiceUtil.setPeriodicalInfo(periodicals.get(currentIndex));
            AppPreferences.getInstance().setPlayingDownloadList(false);

            // The selected song goes through buildSong, which prefers an already downloaded copy.
            // The playlist built below uses buildSongWithQuality, which never looks at downloads.
            Song entry= getSongAt(context, periodicals, currentIndex);
            if (entry != null) {
                // Playback of the chosen item starts before the playlist is rebuilt or
                // re-selected.
                InternalPlaybackServiceUtil.playMusic(entry);
            }

            // 只有当当前list和上次打开时的list不同时，才重新构造playlist，否则直接设置currentIndex为所选的位置即可。
            boolean bNewPlaylist= false;
            // The playlist is rebuilt when there was no previous list, when the size differs, or
            // when the first item's show key or episode key differs. Only the size and first
            // element are compared. For example, two 20-item lists of the same show that start
            // with the same episode reuse the existing playlist even if later items differ.
            if (lastPeriodicals == null) {
                bNewPlaylist= true;
            }
            else {
                if (lastPeriodicals.size() != periodicals.size()) {
                    bNewPlaylist= true;
                }
                else if (lastPeriodicals.size() > 0 &&
                        lastPeriodicals.size() == periodicals.size() &&
                        periodicals.get(0) != null &&
                        lastPeriodicals.get(0).getRecordPlayKey() != periodicals.get(0).getRecordPlayKey()) {
                    bNewPlaylist= true;
                }
                else if (lastPeriodicals.size() > 0 &&
                        lastPeriodicals.size() == periodicals.size() &&
                        periodicals.get(0) != null &&
                        lastPeriodicals.get(0).getRecordPlayKey() == periodicals.get(0).getRecordPlayKey() &&
                        lastPeriodicals.get(0).getRecordKey() != periodicals.get(0).getRecordKey()) {
                    bNewPlaylist= true;
                }
            }
            if (bNewPlaylist) {
                buildPlaylist(periodicals, currentIndex);
            }
            // The index is set on every call, so reopening the same list at another position only
            // moves the selection.
            InternalPlaybackServiceUtil.setSelectedIndex(currentIndex);
            if (bNewPlaylist) {
                // The playlist is saved only when it was rebuilt. A reused playlist keeps whatever
                // was saved before.
                InternalPlaybackServiceUtil.savePlaylist();
            }

            // The entries are copied into a list owned by this manager. Later changes the caller
            // makes to its own list do not alter the next comparison.
            if (lastPeriodicals == null) {
                lastPeriodicals= new ArrayList<PeriodicalInfo>();
                lastPeriodicals.addAll(periodicals);
            }
            else {
                lastPeriodicals.clear();
                lastPeriodicals.addAll(periodicals);
            }

            if (startPlayer && context != null) {
                Intent intent= new Intent(context, ProgramPlayActivity.class);
                // Tells ProgramPlayActivity whether it was opened from the program info screen.
                intent.putExtra("isFromProgramInfo", isFromProgramInfo);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    // The slide-in transition can only run on an Activity. With a plain Context
                    // the activity starts without it.
                    AppUtils.slideInFromRight((Activity)context);
                }
            }
        }
    }

    /**
     * 在后台直到将要播放时，才set playlist，不打开播放界面
     */
    public void setShowPlaylist(Context context, ShowInfo showInfo, List<PeriodicalInfo> periodicals, int currentIndex) {
        // Same state updates and playlist decision as playShowList, but nothing is played and no
        // screen opens. Playback later uses the playlist and index set here.
        if (periodicals != null && !periodicals.isEmpty()) {
            if (currentIndex < 0 || currentIndex >= periodicals.size()) {
                currentIndex= 0;
            }
            this.selectedIndex= currentIndex;
            InternalPlaybackServiceUtil.setShowInfo(showInfo);
            InternalPlaybackServiceUtil.setPeriodicalInfo(periodicals.get(currentIndex));
            AppPreferences.getInstance().setPlayingDownloadList(false);
            // 只有当当前list和上次打开时的list不同时，才重新构造playlist，否则直接设置currentIndex为所选的位置即可。
            boolean bNewPlaylist= false;
            if (lastPeriodicals == null) {
                bNewPlaylist= true;
            }
            else {
                if (lastPeriodicals.size() != periodicals.size()) {
                    bNewPlaylist= true;
                }
                else if (lastPeriodicals.size() > 0 &&
                        lastPeriodicals.size() == periodicals.size() &&
                        periodicals.get(0) != null &&
                        lastPeriodicals.get(0).getRecordPlayKey() != periodicals.get(0).getRecordPlayKey()) {
                    bNewPlaylist= true;
                }
                else if (lastPeriodicals.size() > 0 &&
                        lastPeriodicals.size() == periodicals.size() &&
                        periodicals.get(0) != null &&
                        lastPeriodicals.get(0).getRecordPlayKey() == periodicals.get(0).getRecordPlayKey() &&
                        lastPeriodicals.get(0).getRecordKey() != periodicals.get(0).getRecordKey()) {
                    bNewPlaylist= true;
                }
            }
            if (bNewPlaylist) {
                buildPlaylist(periodicals, currentIndex);
            }
            InternalPlaybackServiceUtil.setSelectedIndex(currentIndex);
            if (bNewPlaylist) {
                InternalPlaybackServiceUtil.savePlaylist();
            }

            if (lastPeriodicals == null) {
                lastPeriodicals= new ArrayList<PeriodicalInfo>();
                lastPeriodicals.addAll(periodicals);
            }
            else {
                lastPeriodicals.clear();
                lastPeriodicals.addAll(periodicals);
            }
        }
    }

    /**
     * Same flow as playShowList, but the chosen episode starts at an offset.
     */
    public void seekAndPlayShow(Context context, ShowInfo showInfo, List<PeriodicalInfo> periodicals, int currentIndex, int seekTo, boolean startPlayer, boolean isFromProgramInfo) {
        if (periodicals != null && !periodicals.isEmpty()) {
        	if (currentIndex < 0 || currentIndex >= periodicals.size()) {
        		currentIndex= 0;
        	}
        	this.selectedIndex= currentIndex;
        	InternalPlaybackServiceUtil.setShowInfo(showInfo);
        	InternalPlaybackServiceUtil.setPeriodicalInfo(periodicals.get(currentIndex));
        	AppPreferences.getInstance().setPlayingDownloadList(false);
        	Song entry= getSongAt(context, periodicals, currentIndex);
        	if (entry != null) {
        		// Resumes 15 seconds before the requested position, and from the start if that
        		// would be negative. For example, seekTo 40000 plays from 25000 ms, and seekTo
        		// 12000 plays from 0.
        		InternalPlaybackServiceUtil.SeekAndplayMusic(entry, seekTo <= 1000 * 15 ? 0 : seekTo - 1000 * 15);
        	}
        	boolean bNewPlaylist= false;
        	if (lastPeriodicals == null) {
        		bNewPlaylist= true;
        	}
        	else {
        		if (lastPeriodicals.size() != periodicals.size()) {
        			bNewPlaylist= true;
        		}
        		else if (lastPeriodicals.size() > 0 &&
        				 lastPeriodicals.size() == periodicals.size() &&
        				 periodicals.get(0) != null &&
        				 lastPeriodicals.get(0).getRecordPlayKey() != periodicals.get(0).getRecordPlayKey()) {
        			bNewPlaylist= true;
        		}
        		else if (lastPeriodicals.size() > 0 &&
        				 lastPeriodicals.size() == periodicals.size() &&
        				 periodicals.get(0) != null &&
        				 lastPeriodicals.get(0).getRecordPlayKey() == periodicals.get(0).getRecordPlayKey() &&
        				 lastPeriodicals.get(0).getRecordKey() != periodicals.get(0).getRecordKey()) {
        			bNewPlaylist= true;
        		}
        	}
        	if (bNewPlaylist) {
        		buildPlaylist(periodicals, currentIndex);
        	}
        	InternalPlaybackServiceUtil.setSelectedIndex(currentIndex);
        	if (bNewPlaylist) {
        		InternalPlaybackServiceUtil.savePlaylist();
        	}
        	
        	if (lastPeriodicals == null) {
        		lastPeriodicals= new ArrayList<PeriodicalInfo>();
        		lastPeriodicals.addAll(periodicals);
        	}
        	else {
        		lastPeriodicals.clear();
        		lastPeriodicals.addAll(periodicals);
        	}
        	
        	// 只有startPlayer为true时才进入播放节目界面
        	if (startPlayer) {
        		Intent intent= new Intent(context, ProgramPlayActivity.class);
                intent.putExtra("isFromProgramInfo", isFromProgramInfo);
        		context.startActivity(intent);
        		if (context instanceof Activity) {
        			AppUtils.slideInFromRight((Activity)context);
        		}
        	}
        }
    }
    
    /**
     * 直接用Song列表播放，可打开播放界面
     */
    public void playSongList(Context context, List<Song> songs, int currentIndex, boolean startPlayer, boolean isActiveDownload) {
    	if (songs != null && !songs.isEmpty()) {
    		if (currentIndex < 0 || currentIndex >= songs.size()) {
    			currentIndex= 0;
    		}
    		this.selectedIndex= currentIndex;
    		// toPeriodicalInfo returns null when the song's id or show id is not numeric.
    		// toShowInfo then also yields null, so both current-item infos become null.
    		PeriodicalInfo info= toPeriodicalInfo(songs.get(this.selectedIndex));
    		InternalPlaybackServiceUtil.setShowInfo(toShowInfo(info));
    		InternalPlaybackServiceUtil.setPeriodicalInfo(info);
    		// Records whether this list is the active download list. The show paths always store
    		// false.
    		AppPreferences.getInstance().setPlayingDownloadList(isActiveDownload);
    		
    		Song entry= songs.get(currentIndex);
    		if (entry != null) {
    			InternalPlaybackServiceUtil.playMusic(entry);
    		}
    		
        	// Unlike the show paths, this always rebuilds and saves, and it forgets lastPeriodicals,
        	// so a later show call always rebuilds the playlist.
        	resetPlaylist(songs, currentIndex);
        	lastPeriodicals= null;
        	InternalPlaybackServiceUtil.setSelectedIndex(currentIndex);
        	InternalPlaybackServiceUtil.savePlaylist();
        	// Stores the literal string "null" as the collection history.
        	PlaylistDao.saveCollectionHistory("null");
        	
        	if (startPlayer) {
        		Intent intent= new Intent(context, ProgramPlayActivity.class);
        		// Passes the extra under the key mFromProgramInfo, always false.
        		intent.putExtra("mFromProgramInfo", false);
        		context.startActivity(intent);
        		if (context instanceof Activity) {
        			AppUtils.slideInFromRight((Activity)context);
        		}
        	}
    	}
    }
    
    /**
     * Opens the player screen without changing the playlist. The autoplay extra is always true
     * here.
     */
    public void openPlayer(Context context, boolean fromProgramInfo) {
    	Intent intent= new Intent(context, ProgramPlayActivity.class);
    	intent.putExtra("isFromProgramInfo", fromProgramInfo);
    	intent.putExtra("autoplay", true);
    	context.startActivity(intent);
    	if (context instanceof Activity) {
    		AppUtils.slideInFromRight((Activity)context);
    	}
    }
    
	/**
	 * Copies the show-level fields of an episode into a new ShowInfo. A null episode gives null.
	 */
	public ShowInfo toShowInfo(PeriodicalInfo info) {
		ShowInfo showInfo= null;
		if (info != null) {
			showInfo= new ShowInfo();
			showInfo.setKey(info.getRecordPlayKey());
			showInfo.setShowDj(info.getShowDj());
			showInfo.setShowName(info.getRecordPlayName());
			showInfo.setIsCollect(info.getIsCollect());
			showInfo.setImgUrl(info.getRecordImageUrl());
			showInfo.setCollectType(info.getmType());
		}
		return showInfo;
	}
    
    /**
     * Replaces the player's playlist with the given songs in order. Nothing happens if the list is
     * null or the index is outside it. The index is only checked and is not selected here.
     */
    public void resetPlaylist(List<Song> songs, int currentIndex) {
    	if (songs != null && currentIndex >= 0 && currentIndex < songs.size()) {
        	InternalPlaybackServiceUtil.clear();
        	for (int i= 0; i < songs.size(); ++i) {
        		InternalPlaybackServiceUtil.setPlayALL(songs.get(i));
        	}
    	}
    }
    
    /**
     * Appends episodes to the playing list, for example when another page of a show has loaded.
     * lastPeriodicals grows with it, so the next show call with the full list matches in size and
     * does not force a rebuild. The playlist is not saved here.
     */
    public void addPeriodicals(List<PeriodicalInfo> periodicals) {
    	if (lastPeriodicals != null) {
    		lastPeriodicals.addAll(periodicals);
    	}
    	appendToPlaylist(periodicals);
    }
    
    /**
     * Updates only the current-episode info, leaving the playlist and playback untouched.
     */
    public void setCurrentPeriodical(PeriodicalInfo periodical) {
    	InternalPlaybackServiceUtil.setPeriodicalInfo(periodical);    	
    }
    
    /**
     * Builds the Song for one episode with the current automatic quality setting. Downloaded
     * copies win over a new stream Song.
     */
    private Song getSongAt(Context context, List<PeriodicalInfo> periodicals, int position) {
    	Song entry= null;
    	if (periodicals != null && position >= 0 && position <= periodicals.size()) {
    		PeriodicalInfo info= periodicals.get(position);
    		entry= buildSong(context, info, AppUtils.getAutoQualityFlag());
    	}
    	return entry;
    }
    
    /**
     * Clears the player's playlist and adds one Song per episode, in list order. It returns the
     * Song at currentIndex, or null when the list is null or the index is out of range. The
     * quality flag is read once, so every item in the list gets the same preference.
     */
    public Song buildPlaylist(List<PeriodicalInfo> periodicals, int currentIndex) {
    	Song entry= null;
    	if (periodicals != null && currentIndex >= 0 && currentIndex <= periodicals.size()) {
        	InternalPlaybackServiceUtil.clear();
        	entry= new Song();
        	int qualityFlag= AppUtils.getAutoQualityFlag();
        	for (int i= 0; i < periodicals.size(); ++i) {
        		PeriodicalInfo info= periodicals.get(i);
        		Song cur= buildSongWithQuality(info, qualityFlag);
        		InternalPlaybackServiceUtil.setPlayALL(cur);
        		if (i == currentIndex) {
        			entry= cur;
        		}
        	}
    	}
    	return entry;
    }
    
    /**
     * mm:ss或者hh：mm：ss转成毫秒
     */
    private static int parseDurationMs(String duration) {
    	// Unparseable text, a null string or more than three parts all give 0. For example,
    	// "1:02:03" gives (3600 + 120 + 3) * 1000 = 3723000, "05:30" gives 330000 and "90" gives
    	// 90000.
    	int ms= 0;
    	try {
        	String[] arr= duration.split(":");
        	if (arr.length == 3) {
        		int hours= Integer.parseInt(arr[0]);
        		int min= Integer.parseInt(arr[1]);
        		int sec= Integer.parseInt(arr[2]);
        		ms= (hours * 3600 + min * 60 + sec) * 1000;
        	}
        	else if (arr.length == 2) {
        		int min= Integer.parseInt(arr[0]);
        		int sec= Integer.parseInt(arr[1]);
        		ms= (min * 60 + sec) * 1000;
        	}
        	else if (arr.length == 1) {
        		ms= Integer.parseInt(arr[0]) * 1000;
        	}
    	}
    	catch (Exception e) {
    		
    	}
    	return ms;
    }
	
    /**
     * HH:MM:SS or MM:SS
     */
    private static String formatDuration(int ms) {
    	String s= null;
		// Whole seconds only, so milliseconds are truncated. For example, 3723000 ms gives hours
		// 1, min 2 and sec 3, formatted as "1:02:03".
		int sec = ms / 1000;
		int hours = sec / 3600;
		int min = (sec - 3600 * hours) / 60;
		sec = sec - 3600 * hours - 60 * min;
		// Minutes are zero-padded only when hours are shown. 330000 ms gives "5:30" with no
		// leading zero, and parseDurationMs reads it back to the same value.
		if (hours > 0) {
			if (min < 10) {
				if (sec < 10) {
					s = hours + ":0" + min + ":0" + sec;
				} else {
					s = hours + ":0" + min + ":" + sec;
				}
			} else {
				if (sec < 10) {
					s = hours + ":" + min + ":0" + sec;
				} else {
					s = hours + ":" + min + ":" + sec;
				}
			}
		} else {
			if (sec < 10) {
				s = min + ":0" + sec;
			} else {
				s = min + ":" + sec;
			}
		}
		return s;
    }
    
    /**
     * 将节目添加到当前播放列表后面
     */
    private void appendToPlaylist(List<PeriodicalInfo> periodicals) {
    	// A null list adds nothing. Each episode becomes a stream Song with the same quality flag
    	// and is added after the existing items.
    	if (periodicals != null) {
        	int qualityFlag= AppUtils.getAutoQualityFlag();
    		for (int i= 0; i < periodicals.size(); ++i) {
    			PeriodicalInfo info= periodicals.get(i);
        		Song song= buildSongWithQuality(info, qualityFlag);
            	InternalPlaybackServiceUtil.setPlayALL(song);
    		}
    	}
    }
    
    /**
     * 构造一个Song，支持下载和在线播放的切换；若songs表中已有该节目的歌曲，则直接返回已有的歌曲
     */
    public static Song buildSong(Context context, PeriodicalInfo info, int qualityFlag) {
    	Song song= null;
    	if (info != null) {
    		// Downloaded songs are looked up by the episode key. With two matches, the one with
    		// tone quality 1 is returned, otherwise the second. With exactly one match, that one
    		// is returned. Any other count builds a new Song.
    		List<Song> existSongs= SongDao.getDownloadedSongsById(context, String.valueOf(info.getRecordKey()));
    		if (existSongs != null) {
    			if (existSongs.size() == 2) {
    				if (existSongs.get(0).getToneQuality() == 1) {
    					return existSongs.get(0);
    				}
    				else {
    					return existSongs.get(1);
    				}
    			}
    			else if (existSongs.size() == 1) {
    				return existSongs.get(0);
    			}
    		}
        	song= new Song();
        	song.setId(String.valueOf(info.getRecordKey()));
    		CachedSongEntry downloadTask= DownloadTaskDao.queryByKey(context, String.valueOf(info.getRecordKey()));
    		if (downloadTask != null) {
    			// 有下载任务时按下载文件的大小判断品质，而不根据自动播放品质设置
    			if (downloadTask.getFileSize() == info.getLowFileSize()) {
        			song.setUrl(info.getFileLowUrl());
            	    song.setFileSize(info.getLowFileSize());
            	    song.setToneQuality(0);
            	    song.setFileSize(info.getLowFileSize());
            	    song.setOtherQualityFileSize(info.getHighFileSize());
            	    song.setOtherQualityUrl(info.getRecordFileUrl());
    			}
    			else {
        			song.setUrl(info.getRecordFileUrl());
        			song.setToneQuality(1);
        			song.setFileSize(info.getHighFileSize());
        			song.setOtherQualityFileSize(info.getLowFileSize());
        			song.setOtherQualityUrl(info.getFileLowUrl());
    			}
    		}
        	else if (qualityFlag == 1) {
    			if (TextUtils.isEmpty(info.getRecordFileUrl())) {
        			song.setUrl(info.getFileLowUrl());
        	        song.setToneQuality(0);
        	        song.setFileSize(info.getLowFileSize());
    			}
    			else {
        			song.setUrl(info.getRecordFileUrl());
        			song.setToneQuality(1);
        			song.setFileSize(info.getHighFileSize());
        			song.setOtherQualityFileSize(info.getLowFileSize());
        			song.setOtherQualityUrl(info.getFileLowUrl());    				
    			}
    		}
    		else {
    			// Any other flag prefers the low-quality URL and falls back to the high one when
    			// the low URL is empty. Again, the fallback leaves the other-quality fields unset.
    			if (TextUtils.isEmpty(info.getFileLowUrl())) {
        			song.setUrl(info.getRecordFileUrl());
        			song.setToneQuality(1);
        			song.setFileSize(info.getHighFileSize());
    			}
    			else {
        			song.setUrl(info.getFileLowUrl());
        	        song.setFileSize(info.getLowFileSize());
        			song.setToneQuality(0);
        			song.setFileSize(info.getLowFileSize());
        			song.setOtherQualityFileSize(info.getHighFileSize());
        			song.setOtherQualityUrl(info.getRecordFileUrl());   				
    			}
    		}

    		// An episode with no name is labelled with its key followed by 期, for example 123
    		// becomes "123期".
    		if (!TextUtils.isEmpty(info.getRecordName())) {
    			song.setName(info.getRecordName());
    		}
    		else {
    			song.setName(info.getRecordKey() + "期");
    		}
    		// The show image is only set when non-empty, so a Song keeps its default rather than
    		// getting an empty value.
    		if (!TextUtils.isEmpty(info.getShowImgUrl())) {
    			song.setShowImg(info.getShowImgUrl());
    		}
    		song.setSong_img_url(info.getRecordImageUrl());
    		song.setCreatTime(info.getRecordCreatedAt());
    		song.setBitRate(info.getBitrate());
			// Episode duration text is stored as milliseconds. Bad or missing text becomes 0.
			song.setDuration(parseDurationMs(info.getFileDuration()));
    		song.setExtName(info.getFileType());
    		song.setSinger(info.getShowDj());
    		song.setShowName(info.getRecordPlayName());
    		song.setShowId(String.valueOf(info.getRecordPlayKey()));
    	}
    	return song;
    	
    }

    /**
     * 根据音质设置构造一个Song
     */
    public Song buildSongWithQuality(PeriodicalInfo info, int qualityFlag) {
    	Song song= null;
    	if (info != null) {
        	song= new Song();
        	song.setId(String.valueOf(info.getRecordKey()));
        	if (qualityFlag == 1) {
    			if (TextUtils.isEmpty(info.getRecordFileUrl())) {
        			song.setUrl(info.getFileLowUrl());
        	        song.setToneQuality(0);
        	        song.setFileSize(info.getLowFileSize());
    			}
    			else {
        			song.setUrl(info.getRecordFileUrl());
        			song.setToneQuality(1);
        			song.setFileSize(info.getHighFileSize());
        			song.setOtherQualityFileSize(info.getLowFileSize());
        			song.setOtherQualityUrl(info.getFileLowUrl());    				
    			}
    		}
    		else {
    			if (TextUtils.isEmpty(info.getFileLowUrl())) {
        			song.setUrl(info.getRecordFileUrl());
        			song.setToneQuality(1);
        			song.setFileSize(info.getHighFileSize());
    			}
    			else {
        			song.setUrl(info.getFileLowUrl());
        	        song.setFileSize(info.getLowFileSize());
        			song.setToneQuality(0);
        			song.setFileSize(info.getLowFileSize());
        			song.setOtherQualityFileSize(info.getHighFileSize());
        			song.setOtherQualityUrl(info.getRecordFileUrl());   				
    			}
    		}
    		if (!TextUtils.isEmpty(info.getRecordName())) {
    			    song.setName(info.getRecordName());
    		}
    		else {
    			song.setName(info.getRecordKey() + "期");
    		}
    		if (!TextUtils.isEmpty(info.getShowImgUrl())) {
    			song.setShowImg(info.getShowImgUrl());
    		}
    		song.setSong_img_url(info.getRecordImageUrl());
    		song.setCreatTime(info.getRecordCreatedAt());
    		song.setBitRate(info.getBitrate());
			song.setDuration(parseDurationMs(info.getFileDuration()));
    		song.setExtName(info.getFileType());
    		song.setSinger(info.getShowDj());
    		song.setShowName(info.getRecordPlayName());
    		song.setShowId(String.valueOf(info.getRecordPlayKey()));
    		
    		// Strips every 期 from the episode's record_number, changing the caller's
    		// PeriodicalInfo in place before the value is copied to the Song.
    		if(info.record_number!=null){
    			if(info.record_number.contains("期")){
    				info.record_number=info.record_number.replace("期", "");
    			}
    		}
    		song.setRecordNumber(info.record_number);
    	}
    	return song;
    	
    }
    
    // 有可能解析错误
    public static PeriodicalInfo toPeriodicalInfo(Song song) {
		PeriodicalInfo info= new PeriodicalInfo();
		try {
	    	// The Song id and show id must parse as ints. A non-numeric id, or a null song, throws
	    	// inside the try and the method returns null instead of a partial object.
	    	info.setRecordKey(Integer.parseInt(song.getId()));
			info.setRecordName(song.getName());
			info.setRecordImageUrl(song.getSong_img_url());
			info.setRecordCreatedAt(song.getCreatTime());
			info.setBitrate(song.getBitRate());
			// Every converted episode gets the same recent-time value of 60000.
			info.setmRecentTime(60000L);
			info.setRecordPlayKey(Integer.parseInt(song.getShowId()));
			info.setRecordPlayName(song.getShowName());
			info.setFileType(song.getExtName());
			// Duration goes back to text through formatDuration, so a value from parseDurationMs
			// round-trips. For example, 3723000 becomes "1:02:03".
			info.setFileDuration(PlaybackManager.formatDuration(song.getDuration()));
			info.setShowDj(song.getSinger());
			if (song.getToneQuality() == 0) {
				info.setFileLowUrl(song.getUrl());
				info.setLowFileSize(song.getFileSize());
				info.setRecordFileUrl(song.getOtherQualityUrl());
				info.setHighFileSize(song.getOtherQualityFileSize());
			}
			else {
				info.setRecordFileUrl(song.getUrl());
				info.setHighFileSize(song.getFileSize());
				info.setFileLowUrl(song.getOtherQualityUrl());
				info.setLowFileSize(song.getOtherQualityFileSize());
			}
			
			// for debugging
			Log.d("strong", "最近收听添加节目  "+"dj: "+song.getSinger());
			
		} catch (Exception e) {
			info= null;
		}
		return info;
    }
		
    public ShowInfo getShowInfo() {
		return InternalPlaybackServiceUtil.getShowInfo();
    }
    
    public PeriodicalInfo getPeriodicalInfo() {
		return InternalPlaybackServiceUtil.getPeriodicalInfo();
    }
	
	/**
	 * Prefers the player's own current song. When the player has none, it falls back to the
	 * playlist entry at selectedIndex if that index is inside the list.
	 */
	public Song getCurrentSong(Context context) {
		Song song = InternalPlaybackServiceUtil.getPlayerSong();
		if (song == null) {
			ArrayList<Song> songs= getPlaylistSongs(context);
			if (songs != null && selectedIndex < songs.size() && selectedIndex > -1) {
				song= songs.get(selectedIndex);
			}
		}
		return song;
	}
	
	/**
	 * An empty playlist is returned as null, so callers only need a null check. The context is not
	 * used.
	 */
	public ArrayList<Song> getPlaylistSongs(Context context) {
		Playlist playlist = InternalPlaybackServiceUtil.getPlaylist();
		ArrayList<Song> list= null;
		if (playlist != null) {
			list = playlist.getList();
		}
		if (list == null || list.size() <= 0) {
			list= null;
		}
		return list;
	}
	
	/**
	 * Falls back to the playlist stored through PlaylistDao when the player holds none. It also
	 * returns null rather than an empty list.
	 */
	public ArrayList<Song> getAvailableSongs(Context context) {
		ArrayList<Song> list= getPlaylistSongs(context);
		if (list == null) {
			list= PlaylistDao.getPlaylistSongs(context);
		}
		if (list == null || list.size() <= 0) {
			list= null;
		}
		return list;
	}
	
	/**
	 * Moves the player forward, then refreshes the notification and current-episode info from the
	 * song it landed on. If the song cannot be converted, the episode info is set to null.
	 */
	public synchronized void playNext() {
		InternalPlaybackServiceUtil.next();
		Song song = InternalPlaybackServiceUtil.getPlayerSong();
		if (song != null) {
			InternalPlaybackServiceUtil.notifyChangedNotifcation(song);
			InternalPlaybackServiceUtil.setPeriodicalInfo(toPeriodicalInfo(song));
		}
	}
	
	/**
	 * Mirror of playNext for the previous item. Both are synchronized on the singleton, so a next
	 * and a previous cannot interleave their refresh steps.
	 */
	public synchronized void playPrevious() {
		InternalPlaybackServiceUtil.prev();
		Song song = InternalPlaybackServiceUtil.getPlayerSong();
		if (song != null) {
			InternalPlaybackServiceUtil.notifyChangedNotifcation(song);
			InternalPlaybackServiceUtil.setPeriodicalInfo(toPeriodicalInfo(song));
		}
	}
	
	private static class SingletonHolder {
		private static final PlaybackManager INSTANCE= new PlaybackManager();
	}
}
