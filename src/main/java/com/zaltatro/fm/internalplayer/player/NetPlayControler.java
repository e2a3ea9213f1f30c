/*
 * Turns a Song into a local file the playback service can open and keeps that file filling while
 * it plays. playMusic picks one of three routes: a complete file from SongDao or DownloadTaskDao
 * starts the player at once, a partial cache resumes its download, and otherwise a new download
 * starts. Downloads are set up on a single-thread executor, and each task is kept in a URL-keyed
 * map. The progress listener starts the player once enough bytes exist, and
 * HandleDownloadSpeedControl pauses or resumes the task so it stays a bounded distance ahead of
 * the player. mCurrentListenKey holds the URL of the song being played, and progress updates reach
 * the service only for that URL.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.downloader.DownloadCallback;
import com.zaltatro.downloader.DownloadListener;
import com.zaltatro.downloader.DownloadTask;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.FileNameSanitizer;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that turns a Song into a playable local cache file. It reuses finished or partial
 * caches, otherwise downloads on one background thread, and tells the playback service when enough
 * bytes exist to start. Task class ids are 1 play, 2 retry and 5 pre-cache, and the id is also
 * stored as the entry's class id.
 */
public class NetPlayControler {	
	/**
	 * Suffix on every cache path built by getCachePath, so partly downloaded files are kept apart
	 * from plain audio files.
	 */
	public static String BUFFER_EXT = ".kgtmp";
	/**
	 * Percent threshold compared with haveRead*100/fileSize. startCache skips a song at or above
	 * it, and the progress listener cancels a pre-cache task once it is reached.
	 */
	private static int BUFFSIZE = 5; //缓冲大小 百分比
	/**
	 * URL of the song whose progress should reach the player. It is written under mListenKeyLock,
	 * and an empty string means nothing is being listened to.
	 */
	public volatile String mCurrentListenKey = "";
	private final Object mListenKeyLock = new Object();
	/**
	 * Bit rate in bits per second, taken as the song bit rate times 1000 in playMusic. The
	 * progress listener sets it to 64000 when it is still zero once bytes arrive.
	 */
	private int bit = 0;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
	private long playerReadBufSize = 0;//播放时到buffsize后开始播放音乐
	private int seekPlayPos = 0;
	private InternalPlaybackService mPlayService = null;
	/**
	 * False once playback runs from a complete file. HandleDownloadSpeedControl then treats a
	 * missing task as finished instead of restarting the download.
	 */
	private boolean playerBufNeedDownload = true;// control the playbuf  need download service open
	/**
	 * True once startPlayer has accepted a file. It stops the progress listener from starting the
	 * player a second time.
	 */
	private boolean notifyPlaySuccess;
	private boolean mNeedTipNet = true;
    private static NetPlayControler me;
	private KGOperator mOperator;
	private Context mContext;
	/**
	 * Single worker thread, so each DownloadThread's setup runs one after another.
	 */
	private ExecutorService pool;
	//将网络歌曲压入
    private HashMap<String,DownloadTask> mDownloadingSet;
	/**
	 * Must be called before any play, cache or progress method, because mPlayService is
	 * dereferenced without a null check.
	 */
	public void setService(InternalPlaybackService service1){
		mPlayService = service1;
	}
	/**
	 * Together with MaxDownStopSize, the byte lead over the player's read position below which a
	 * download is resumed and above which it is paused.
	 */
	private final int MinDownStartSize = 500000;//500k
	private final int MaxDownStopSize = 1000000;//1M
	private static final int MSG_SHOW_MESSAGE = 2;
	private static final int MSG_SHOW_MESSAGE_EX = 3;
	/**
	 * Bound to the main looper so download threads can show toasts. MSG_SHOW_MESSAGE carries the
	 * text in obj, and MSG_SHOW_MESSAGE_EX carries a string resource id in arg1.
	 */
	public Handler mUIHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
        	switch (msg.what) {
				case MSG_SHOW_MESSAGE:
					String text1 = (String) msg.obj;
					if (text1 != null) {
						Toast.makeText(mContext, text1,
										3).show();
					}
					break;
				case MSG_SHOW_MESSAGE_EX:
					int text = msg.arg1;
					Toast toast = Toast.makeText(mContext, "", 3);
					toast.setText(text);
					toast.show();
					break;
				default:
					break;
			}
        }
    };
	/**
	 * Uses the application context, so the singleton does not hold onto an activity.
	 */
	private NetPlayControler()
	{
		mContext = KugouFMApplication.getAppContext();
		mOperator = new KGOperator(mContext);
		pool=Executors.newSingleThreadExecutor();
		mDownloadingSet = new HashMap<String, DownloadTask>();
	}
	
	public static synchronized NetPlayControler getInstance() {
        if (me == null) {
        	me = new NetPlayControler(); 
        }
        return me;
    }
	
	public void setNotifyPlay(boolean isPlaySuc) {
		this.notifyPlaySuccess = isPlaySuc;
	}
	
	/**
	 * Byte offset the player has already read after a seek. Playback starts only once the
	 * downloaded bytes pass this offset plus the six-unit buffer.
	 */
	public void setSeekReadBufSize(long size) {
		this.playerReadBufSize = size;
	}
	
	public String getSongCompleteLocalPath(int songidx)
	{
		return "";
	}

	/**
	 * Does nothing unless the service is in its preparing state, so a stale request cannot start a
	 * song. seekPlayPos and bit are stored here and reused by later progress callbacks.
	 */
	public void playMusic(Song song, int pos) {

		if (song == null) {
			return;
		}
		
		if (!mPlayService.isPlayerPreparing()) {
			VoiceLog.error("-----playMusic(Song mSong, int pos)--!isPlayerPreparing()----return---");
			return;
		}
		
		bit = song.getBitRate() * (1000);
		seekPlayPos = pos;
		notifyPlaySuccess = false;
		
		// Setting the listen key before any lookup means progress callbacks for the previous URL
		// stop updating the service's buffer sizes.
		String songUrl = song.getUrl();
		//通知使用者播放新的歌曲
		synchronized (mListenKeyLock) {
			mCurrentListenKey = songUrl;
		}

		//先查是否有整首歌曲的缓存文件
		Song songDBEntry = SongDao.getSongByUrl(mContext, songUrl);
		//存在缓存，依据缓存文件是否完整而走不同的处理程序
		if(songDBEntry != null && songDBEntry.getFilePath()!= null && new File(songDBEntry.getFilePath()).isFile()
				&&(songDBEntry.getStatus() == 5 
				 || songDBEntry.getHaveRead() == songDBEntry.getFileSize()))
		{
			// A SongDao row counts as complete when its status is 5 or every byte has been read.
			// The player gets the path and sizes, and 1000000 is passed as the duration when none
			// is stored.
			mPlayService.setSongFilePath(songDBEntry.getFilePath());
			mPlayService.setBufferSize(songDBEntry.getHaveRead());
			mPlayService.setTotalSize(songDBEntry.getFileSize());

			// No download is needed, so HandleDownloadSpeedControl will not restart one.
			playerBufNeedDownload = false;
			//立即播放
			
			if (songDBEntry.getDuration() <= 0)
			{
				//未知总时长
				if (notifyToPlay(songDBEntry.getFilePath(), 1000000, songDBEntry.getFileSize(), seekPlayPos)) {
					// Both branches start caching the next song only when startPlayer succeeds.
					mPlayService.setIsNext(false);
					mPlayService.startCache();
				}
			}
			else
			{
				if (notifyToPlay(songDBEntry.getFilePath(), songDBEntry.getDuration(), songDBEntry.getFileSize(), seekPlayPos)) {
					mPlayService.setIsNext(false);
					mPlayService.startCache();
				}
			}

			return;
		}
		
		// bExists marks a complete cache entry. bExistsUnCompletedFile marks a partial one with a
		// known total size, and only such an entry can resume.
		boolean bExists = false;
		boolean bExistsUnCompletedFile = false;
		// 检测歌曲是否存在
		CachedSongEntry localFileInfo = null;
		// Off Wi-Fi the entry is looked up by the song id key, and on Wi-Fi by the cache file
		// path.
		if (!NetworkUtil.isWifiConnected(mContext)) {
			localFileInfo = DownloadTaskDao.queryByKey(mContext, song.getId());
		} else {
			localFileInfo = DownloadTaskDao.queryByFilePath(mContext, getCachePath(song));
		}
		if(localFileInfo != null && new File(localFileInfo.getFilePath()).isFile()) {
			if (localFileInfo.getState()==5 || localFileInfo.getHaveRead() == localFileInfo.getFileSize()) {
				bExists = true;
			} else {
				bExistsUnCompletedFile = localFileInfo.getFileSize() > 0;
			}
		}
		
		if (!bExists) {
			if (bExistsUnCompletedFile) {
				// 存在未下载完成的文件
				playUnDownloadedFile(mContext, localFileInfo, song, pos);
			} else {
				// A fresh download first needs a network, an SD card and free space. On any
				// failure the service is told, a toast is shown and preparing is cleared.
				if (!SystemUtil.isAvalidNetSetting(mContext)) {
					mPlayService.notifyPlayError();
					showMsg(R.string.no_network);
					VoiceLog.error("xiawt", "------!SystemUtil.isAvalidNetSetting(mContext)-----setIsPreparing(false)----------");
					mPlayService.setIsPreparing(false);
					return;
				} else if (!SystemUtil.isSDCardAvailable()) {
					mPlayService.notifyPlayError();
					showMsg(R.string.sd_remove);
					VoiceLog.error("xiawt", "------!SystemUtil.isSDCardAvailable()-----setIsPreparing(false)----------");
					mPlayService.setIsPreparing(false);
					return;
				}

				if (!SystemUtil.hasEnoughSpace()) {
					// 空间不足，不能下载
					mPlayService.notifyPlayError();
					showMsg(R.string.has_no_enough_space);
					mPlayService.setIsPreparing(false);
					return;
				}

				onPlayMusic(song, pos);
			}
		} else {
			// 缓存文件已下载完成，立即播放
			playerBufNeedDownload = false;
			// A complete DownloadTaskDao entry plays at once. An empty duration string is replaced
			// by 1000000, and any other value must parse as a long.
			mPlayService.setBufferSize(localFileInfo.getHaveRead());
			mPlayService.setTotalSize(localFileInfo.getFileSize());
			boolean isNotify;
			if (TextUtils.isEmpty(localFileInfo.getDuration())) {
				isNotify = notifyToPlay(localFileInfo.getFilePath(), 1000000, localFileInfo.getFileSize(), seekPlayPos);
			} else {
				isNotify = notifyToPlay(localFileInfo.getFilePath(), Long.parseLong(localFileInfo.getDuration()), localFileInfo.getFileSize(), seekPlayPos);
			}
			if (isNotify) {
				mPlayService.setIsNext(false);
				mPlayService.startCache();
			}
		}
	}
	
	
	
	
	/**
	 * Plays from a partial cache as soon as the bytes already held cover the seek offset plus the
	 * buffer, then keeps downloading from haveRead as a play task.
	 */
	private void playUnDownloadedFile(Context context,
			CachedSongEntry localFileInfo, Song song, int pos) {
		
		if (!mPlayService.isPlayerPreparing()) {
			VoiceLog.error("-----playUnDownloadedFile--!isPlayerPreparing()----return---");
			return;
		}
	  // 先通知播放器收到需要播放缓存文件通知
		mPlayService.setBufferSize(localFileInfo.getHaveRead());
		mPlayService.setTotalSize(localFileInfo.getFileSize());
		
		playerBufNeedDownload = true;
		boolean isNotify = false;
		// For example, bit 128000 gives 128000*6/8 = 96000 bytes, so with playerReadBufSize 0 a
		// file holding 96000 or more bytes starts at once.
		int needBuf = countNeededBufferSize(bit, 6);
		if (localFileInfo.getHaveRead() >= (playerReadBufSize + needBuf)) {
			if (TextUtils.isEmpty(localFileInfo.getDuration())) {
				// 有可能专辑音频信息的时候没有获取到时长
				isNotify = notifyToPlay(localFileInfo.getFilePath(),1000000, localFileInfo.getFileSize(), seekPlayPos);
				if (isNotify) {
					mPlayService.setIsNext(false);
				}
			} else {
				// localFileInfo中的有效长度不能作为文件总长度
				isNotify = notifyToPlay(localFileInfo.getFilePath(),Long.parseLong(localFileInfo.getDuration()), localFileInfo
								.getFileSize(), seekPlayPos);
				if (isNotify) {
					mPlayService.setIsNext(false);
				}
			}
		}

		// Without a network the download cannot continue. An error is raised only if the player
		// did not already start on the bytes it has.
		if (!SystemUtil.isAvalidNetSetting(mContext)) {
			// 无网络，提示用户
			showMsg(R.string.no_network);
			if (!isNotify) {
				mPlayService.notifyPlayError();
			}
			return;
		}

		startDownloadThread(song, 1, localFileInfo, pos);
	}

	
			
	//需要播放歌曲，并且下载缓存0时 文件大小和缓存起点
	public void onPlayMusic(Song song, int pos)
	{
		// Used when no local bytes exist: it starts a fresh play download and broadcasts the
		// prepared action. The progress listener starts the player later.
		if (!mPlayService.isPlayerPreparing()) {
			VoiceLog.error("-----onPlayMusic--!isPlayerPreparing()----return---");
			return;
		}

		playerBufNeedDownload = true;
		
		startDownloadThread(song, 1, null, pos);
		mPlayService.notifyChanged("com.zaltatro.fm.music.playback.prepared");
	}
	
	/**
	 * Pre-caches a song as a class 5 task. Every running download is stopped first, which also
	 * clears the listen key, before the key is set to this song's URL.
	 */
	public void startCache(Song mSong, Playlist mPlaylist) {
		// 1、存储没有，网络没有，不能开始下载
		if (!SystemUtil.isAvalidNetSetting(mContext)) {
			// 通知播放下一首失败
			mPlayService.setIsNext(false);
			return;
		}

		if (!SystemUtil.isSDCardAvailable()) {
			mPlayService.setIsNext(false);
			return;
		}
		
		if (!SystemUtil.hasEnoughSpace()) {
			// 空间不足，不能下载
			mPlayService.setIsNext(false);
			return;
		}
		
		if (mSong == null) {
			mPlayService.setIsNext(false);
			return;
		}
		//查询待缓存的文件是否已经下载过
		
		stopPlayerDownload();
		// Looked up by song id, unlike playMusic's path lookup on Wi-Fi.
		CachedSongEntry localFileInfo = DownloadTaskDao.queryByKey(mContext, getCacheKey(mSong));
		if(localFileInfo != null && new File(localFileInfo.getFilePath()).isFile()){
			int playBack = 0;
			if (localFileInfo.getFileSize() > 0) {
				// For example, 300000 of 5000000 bytes gives 6 percent, which meets BUFFSIZE 5, so
				// no pre-cache is started. A zero file size leaves the percentage at 0.
				playBack = (int) (localFileInfo.getHaveRead()*100 / localFileInfo.getFileSize());
			}
			
			//文件已经下载完成或已缓存足够
			if( localFileInfo.getState()==5 || playBack >= BUFFSIZE )
			{
				// An entry that is already cached enough returns early. The next-song flag is
				// cleared only when a playlist was passed.
				if( mPlaylist != null  )
				{
					mPlayService.setIsNext(false);
				}
				return;
			}
		}
		String songUrl = mSong.getUrl();
		synchronized (mListenKeyLock) {
			mCurrentListenKey = songUrl;
		}

		startDownloadThread(mSong, 5, localFileInfo, 0);
	}
	
	
	//停止所有下载
	public void stopPlayerDownload() {
		
		// Keys are copied to an array before cancelling, then the map and the listen key are
		// cleared, so every map entry is cancelled and dropped.
		if (mDownloadingSet != null) {
			synchronized (mDownloadingSet) {
				Set<String> keySet = mDownloadingSet.keySet();
				String sets[] = new String[mDownloadingSet.size()];
				
				if (keySet != null) {
					sets = keySet.toArray(new String[0]);
				}
				
				for (int i = 0; i < mDownloadingSet.size(); i++) {
					if (i >= 0 && i < sets.length) {
						DownloadTask task = mDownloadingSet.get(sets[i]);
						if (task != null) {
							task.cancel();
						}
					}
				}
				
				mDownloadingSet.clear();
			}
			synchronized (mListenKeyLock) {
				mCurrentListenKey = "";
			}
		}
	}
	
	/**
	 * Acts only on the task for the current listen key, and is a no-op when none is registered.
	 */
	public void pausePlayerDownload(){
		DownloadTask task = getCurrentDownload();
		if(task != null){
			task.pause();
		}
	}
	
	/**
	 * With no task in memory, a partial on-disk entry (not state 5, known size) restarts as a play
	 * download from offset 0.
	 */
	public void resumePlayerDownload(Song song){
		DownloadTask task = getCurrentDownload();
		if(task != null){
			task.resume();
		}else{
			CachedSongEntry cachedSongEntry = DownloadTaskDao.queryByKey(mContext,getCacheKey(song));
			if(cachedSongEntry != null && new File(cachedSongEntry.getFilePath()).isFile()){
				//没有下载则重新开线程下载
				if( cachedSongEntry.getState()!=5 && cachedSongEntry.getFileSize() > 0){
					synchronized (mListenKeyLock) {
						mCurrentListenKey = song.getUrl();
						startDownloadThread(song, 1, cachedSongEntry, 0);
					}
				}
			}
		}
		
	}
	/**
	 * The map is keyed by URL, so the current task is found through the listen key.
	 */
	private DownloadTask getCurrentDownload() {
		DownloadTask task = null;
		synchronized (mDownloadingSet) {
			if(!TextUtils.isEmpty(mCurrentListenKey)){
				task = mDownloadingSet.get(mCurrentListenKey);
			}
		}
		return task;
	}
	
	/**
	 * Waits for the thread to end and ignores any exception, including interruption.
	 */
	private void waitThread(Thread download) {
		if (download != null) {
			try {
				download.join();
			} catch (Exception e) {

			}
		}
	}
	
	//WiFi下继续下载未完成的缓存文件
	public synchronized void retryPlayMusic(Song mSong) {
		
		// Resumes an unfinished cache only on Wi-Fi with a network, an SD card and free space, and
		// only when a partial entry exists on disk.
		boolean avalidNet = SystemUtil.isAvalidNetSetting(mContext) ;
		
		if (!avalidNet || !SystemUtil.isSDCardAvailable() || !SystemUtil.hasEnoughSpace()) {
			return;
		}
		if(mSong == null){
			return;
		}
		if(SystemUtil.getNetworkType(mContext) != NetworkType.WIFI){
			return;
		}
		CachedSongEntry cachedSongEntry = DownloadTaskDao.queryByKey(mContext,getCacheKey(mSong));
		if(cachedSongEntry != null && new File(cachedSongEntry.getFilePath()).isFile()){
			//没有下载则重新开线程下载
			if( cachedSongEntry.getState()!=5 && cachedSongEntry.getFileSize() > 0){
				VoiceLog.isDebugEnabled();
				synchronized (mListenKeyLock) {
					mCurrentListenKey = mSong.getUrl();
					// The listen key is set and the clear action broadcast before the class 2 task
					// starts, so progress from the retry updates the service's buffer sizes.
					mPlayService.notifyChanged("com.zaltatro.fm.music.playback.clear");
					startDownloadThread(mSong, 2, cachedSongEntry, 0);
				}
			}
		}
	}
	
	//按码率计算ms时长所需的字节数
	private int countNeededBufferSize(int bittrate, int ms) {
		// Returns bittrate*ms/8. With bittrate 64000 and ms 6 this is 48000. The int product can
		// overflow above roughly 357 million bits per second.
		return bittrate * ms / 8;
	}
	
	//通知播放播放器开始播放某个文件
	private boolean notifyToPlay(String path, long mduration, long previewSize,int pos) {
		
		boolean bNotify = false;
		
		// Returns false without touching the player unless it is preparing. Size and duration are
		// set before startPlayer, and the result is recorded in notifyPlaySuccess.
		if (!mPlayService.isPlayerPreparing()) {
			VoiceLog.error("-----notifyToPlay--!isPlayerPreparing()----return---");
			return bNotify;
		}
		mPlayService.setFileSize(previewSize);
		mPlayService.setServDuration(mduration);
		bNotify = mPlayService.startPlayer(path,pos);
		notifyPlaySuccess = bNotify;
		return bNotify;
	}
	
	/**
	 * Builds, registers and starts one DownloadTask. A size of -1 reports a failed play for class
	 * 1 instead.
	 */
	private void download(long size, int classId, long preReadSize, Song song, int pos) {
		
		if (size == -1) {
			if (classId == 1) { // 播放
				try {
					mPlayService.notifyPlayError();
					String szReason1 = "播放失败，文件大小小于0";
					showMsg(szReason1);
				} catch (Exception e) {
					mPlayService.setIsPreparing(false);
					mPlayService.setDownloadStatus(false);
					VoiceLog.error("------download()-----setIsPreparing(false)----------");
					e.printStackTrace();
					if (classId == 1) {
						mPlayService.notifyNetPlayError();
					}
				}
			}
		} else {
			try {
				VoiceLog.error("myplayer", "下载开始时间:" + DateFormatUtils.formatNow());
				if (classId == 1) {	//play
					mPlayService.setTotalSize(size);
					mPlayService.setBufferSize(preReadSize);
				}
				// The cache path is given to the service before the task starts, so the player and
				// downloader share one file.
				String path = getCachePath(song);
				mPlayService.setSongFilePath(path);

				String saveName = getCacheName(song);
				String key = getCacheKey(song);
				DownloadTask task = new DownloadTask(song.getUrl(),path,saveName,size,key);
				ParamsWrapper paramsWrapper = new ParamsWrapper();
				paramsWrapper.setClassId(classId);
				paramsWrapper.setFilePath(path);
				paramsWrapper.setFileName(saveName);
				paramsWrapper.setFileSize(size);
				paramsWrapper.setBitRate(song.getBitRate()*1000);
				paramsWrapper.setDownType(3);
				paramsWrapper.setKey(key);

				KGDownloadConfig config = new KGDownloadConfig(paramsWrapper);
				task.setConfig(config);
				task.setFileStore(mOperator);
				task.setProgressListener(progressListener);
				task.prepare();
				CachedSongEntry cachedEntry = task.getEntry();
				cachedEntry.setKey(key);
				cachedEntry.setClassId(classId);
				cachedEntry.setDuration(String.valueOf(song.getDuration()));
				VoiceLog.error("infox", "Typx：" + classId);
				// A positive preReadSize seeds the entry so the download continues from there. A
				// zero preReadSize deletes any existing file so the download starts from an empty
				// file.
				if (preReadSize > 0) {
					cachedEntry.setHaveRead(preReadSize);
				} else {
					VoiceLog.error("infox1", "未下载x：");
				}

				if (preReadSize == 0) {
					File file = new File(path);
					if (file.isFile()) {
						file.delete();
					}
				}

				// 播放、重试、预缓存的任务记录到下载集合
				switch (classId) {
				case 1:
				case 2:
				case 5: 
					synchronized (mDownloadingSet) {
						// Keyed by song URL. A second task for the same URL takes the place of
						// the first, which is cancelled, so one task writes the file.
						DownloadTask previous = mDownloadingSet.put(song.getUrl(), task);
						if (previous != null) {
							previous.cancel();
						}
					}
					break;
				}

				VoiceLog.error("myplayer","NetPlayControler.startTask开始时间:"+DateFormatUtils.formatNow());
					
				
				// The task is in the map before it starts, so early progress or error callbacks
				// can find and remove it.
				task.start();
				
				mPlayService.setDownloadStatus(true);
				
			} catch (Exception e) {
						// Any setup failure clears preparing and download status, and only a play
						// task also reports a network error.
						mPlayService.setIsPreparing(false);
						mPlayService.setDownloadStatus(false);
						VoiceLog.error("------download()-----setIsPreparing(false)----------");
						e.printStackTrace();
						if (classId == 1) {
							mPlayService.notifyNetPlayError();
						}
			}
		}
	}
	
	//控制下载的速度
	public void HandleDownloadSpeedControl(long pos, int readpos) {

		// Called with the player's position. readpos must be positive, and an empty listen key
		// means nothing is being managed.
		if (TextUtils.isEmpty(mCurrentListenKey)) {
			return;
		}
		
		DownloadTask task = getCurrentDownload();
		
		if (readpos > 0) {
			// With no task, playback from a complete file only clears the download flag. A needed
			// download is restarted as a play task unless the cache entry already reached state 5.
			if (task == null && playerBufNeedDownload == false) {							
				//下载已经完成，接受到服务事件，不走流程
				mPlayService.setDownloadStatus(false);
			} else if ( task == null && playerBufNeedDownload == true ) {
				if (SystemUtil.isAvalidNetSetting(mContext)) {
					CachedSongEntry cachsongEntry = DownloadTaskDao.queryByFilePath(mContext, getCachePath(mPlayService.getPlayerSong()));
					if(cachsongEntry != null && cachsongEntry.getState() == 5){
						playerBufNeedDownload = false;
						mPlayService.setDownloadStatus(false);
					}else{
						//意外情况，尝试继续下载
						VoiceLog.error("xiawt", "HandleDownloadSpeedControl ---startDownloadThread");
						startDownloadThread(mPlayService.getPlayerSong(), 1, cachsongEntry, readpos);
						mPlayService.setDownloadStatus(true);
					}
				}
			} else {
				CachedSongEntry entry = task.getEntry();

				// Pre-cache tasks are left alone because the progress listener ends them at
				// BUFFSIZE.
				if (entry.getClassId() != 5) {
					long filesize = entry.getHaveRead();
					mPlayService.setBufferSize(filesize);
						// Lead = downloaded minus the player's buffer position. For example,
						// 2000000 minus 900000 is 1100000, above 1000000, so the task pauses, and
						// any lead from 500000 to 1000000 leaves it as is.
						long rrr = filesize - mPlayService.getCurrentBufSize();
						if (rrr < MinDownStartSize) {
							task.resume();
						} else if (rrr > MaxDownStopSize) {
							task.pause();
						}
				} 
			}
		}
	}
	

	/**
	 * The thread object is only a Runnable for the pool. Its Java priority does not apply to the
	 * pool's worker, and run sets the OS priority itself.
	 */
	private void startDownloadThread(Song song, int classId, CachedSongEntry localFileInfo, int pos) {
		DownloadThread downloadThread = new DownloadThread(song, classId, localFileInfo, pos);
		downloadThread.setPriority(3);
		pool.execute(downloadThread);	
		
	}
	
	private class DownloadThread extends Thread {
		private Song song;
		private int classId;
		private CachedSongEntry localFileInfo;
		private int pos = 0;

		public DownloadThread(Song song, int classId,
				CachedSongEntry localFileInfo, int pos) {
			this.song = song;
			this.classId = classId;
			this.localFileInfo = localFileInfo;
			this.pos = pos;
		}

		@Override
		public void run() {

			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			try {

				// 1.2.取发声文件数据长度
				long serverFileSize = 0L;
				// A cache entry with a known size resumes from its haveRead. Otherwise the size
				// comes from the song, or from the server when under 1000 bytes, and a size of
				// zero or below aborts.
				if (localFileInfo != null && localFileInfo.getFileSize() > 0) {
					serverFileSize = localFileInfo.getFileSize();
					download(serverFileSize, classId, localFileInfo.getHaveRead(), song, pos);
				} else {
					//1.文件没有，首先从数据库得到文件大小，
					serverFileSize = song.getFileSize();
						if (serverFileSize < 1000) {
							//从服务器获取文件大小信息
							serverFileSize = LengthRequestor2.getNetLength(song.getUrl(), song.getName());
						}
	
						if (serverFileSize <= 0) {
							throw new Exception("文件大小不正确，服务器异常");
						}
					// Holding mListenKeyLock during a fresh download setup makes listen-key
					// writers and progress callbacks that take the lock wait until download
					// returns.
					synchronized (mListenKeyLock) {
						download(serverFileSize, classId, 0, song, pos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a play task reports the failure to the service. Retry and pre-cache
				// failures are printed only.
				if (classId == 1) {
					VoiceLog.error("------DownloadThread-----setIsPreparing(false)----------");
					mPlayService.setIsPreparing(false);
					mPlayService.setDownloadStatus(false);
					mPlayService.notifyNetPlayError();
					mPlayService.notifyPlayError();
				}
			}
		}
	}
	
	/**
	 * Removes pending text toasts first, so a burst of messages shows only the latest.
	 */
	private void showMsg(String msg) {
		mUIHandler.removeMessages(MSG_SHOW_MESSAGE);
		Message m = new Message();
		m.obj = msg;
		m.what = MSG_SHOW_MESSAGE;
		mUIHandler.sendMessage(m);
	}
	
	private void showMsg(int resid) {
		mUIHandler.obtainMessage(MSG_SHOW_MESSAGE_EX, resid, 0).sendToTarget();
	}

	/**
	 * A tone quality of 0 inserts "_0" before the extension. For example, id 123 and extension mp3
	 * give 123_0.mp3.kgtmp before sanitizing, and other qualities give 123.mp3.kgtmp.
	 */
	public String getCachePath(Song song) {
        if (song == null) {
            return "";
        }
        
        String saveName;
        String prefix = ".";
        String suffix = BUFFER_EXT;
        
        if (song.getToneQuality() == 0) {
        	saveName = FileNameSanitizer.sanitizeFileName(String.format("%s_0"+prefix+song.getExtName() + suffix, song.getId()));  
		} else {
			saveName = FileNameSanitizer.sanitizeFileName(String.format("%s"+prefix+song.getExtName() + suffix, song.getId()));  
		}
		return StoragePaths.PROGRAM_CACHE_DIR + saveName;
	}
	
	/**
	 * Same id-and-extension name without the cache suffix, passed to the task as its save name. A
	 * null song yields an empty string.
	 */
	public String getCacheName(Song song) {
		if(song == null){
			return "";
		}
		song.getName();
		return FileNameSanitizer.sanitizeFileName(String.format("%s"+"."+song.getExtName(), song.getId()));
	}
	/**
	 * Song id is the key for DownloadTaskDao lookups and the task entry's key. A null song yields
	 * an empty string.
	 */
	public static String getCacheKey(Song song) {
		if(song == null){
			return "";
		}
		return song.getId();
	}
	/**
	 * Falls back to ".aac" when the extension lookup throws.
	 */
	public String getExtName(Song song){
		String extname = ".aac";
		try {
			extname = AppUtils.getFileExtension(song.getName());
		} catch (Exception e) {
		}
		
		return extname;
	}

	/**
	 * Shared by every task. Behaviour depends on the entry's class id, and a status value of 5 is
	 * handled as finished.
	 */
	DownloadCallback progressListener = new DownloadListener() {

		@Override
		public void onProgressChanged(CachedSongEntry entry, int i) {
			long haveRead = entry.getHaveRead();
			long fileSize = entry.getFileSize();
			// Percent is 0 for an unknown size, and otherwise clamped to 0..100 after taking the
			// absolute value.
			int percent = (fileSize <= 0 ? 0 : (int) (100 * haveRead / fileSize));
			percent = Math.abs(percent);
			percent = Math.min(percent, 100);
			// The downloading set and the listen key hold the song URL, not the cache key.
			String key = entry.getUrl();
			
			switch (entry.getClassId()) {
				case 5:
				{
					// 预缓存达到缓冲比例后停止下载
					if(percent >= BUFFSIZE){
						// The pre-cache task is removed and cancelled once it holds BUFFSIZE
						// percent, leaving the rest undownloaded.
						synchronized(mDownloadingSet){
							if(mDownloadingSet.containsKey(key)){
								DownloadTask task = mDownloadingSet.remove(key);
								if(task != null){
									task.cancel();
								}
							}
						}
					}
				}
				break;
				default:
				{
				//如果是播放当前歌曲,发送通知给播放界面
				synchronized (mListenKeyLock) {
					
					// Only the task for the song being listened to updates the service's buffer
					// and total sizes.
					if (mCurrentListenKey.equals(key)) {
						VoiceLog.error("---progressListener--haveRead:" + haveRead + "---------");
						mPlayService.setBufferSize(haveRead);
						mPlayService.setTotalSize(fileSize);
					}
				}
				// A zero bit rate would make the start threshold zero, so 64000 is assumed once
				// data arrives.
				if (bit <= 0 && haveRead > 0) {
					bit = 64000;
				}

				// 判断播放模式，若为流式播放，文件下载完成后，通知播放
				int bitpos = countNeededBufferSize(bit, 6);
				// On status 5 the finished task leaves the map and the service starts caching the
				// next song.
				if (i == 5) {
					synchronized(mDownloadingSet){
						if(mDownloadingSet.containsKey(key)){
							mDownloadingSet.remove(key);
						}
						mPlayService.startCache();
					}
					
				}
				// Retry tasks never start the player, only fill the file.
				if (entry.getClassId() == 2) {
					return;
				}
				// By Java precedence this reads as: not yet started and (haveRead > 0 and haveRead
				// ≥ buffer + seek offset), or not yet started and status 5. notifyToPlay then sets
				// notifyPlaySuccess, so the later callbacks skip this.
				if ((!notifyPlaySuccess)
						&& (haveRead > 0 && haveRead >= (bitpos + playerReadBufSize))
						|| (!notifyPlaySuccess && i == 5)) {
					VoiceLog.error("myplayer",
							"下载完成notifyToPlay时间:" + DateFormatUtils.formatNow());
					if (TextUtils.isEmpty(entry.getDuration())) {
						/**
						 * 有可能专辑音频信息的时候没有获取到时长
						 */
						notifyToPlay(entry.getFilePath(), 1000000, entry.getFileSize(), seekPlayPos);
						
					} else {
						notifyToPlay(entry.getFilePath(), Long.parseLong(entry.getDuration()), entry.getFileSize(), seekPlayPos);
						
					}
				
				}
				}
				break;
			}
		}

		// Clears download status and drops the task from the map. Play failures also raise a play
		// error when the player never started, retries report a network error, and pre-cache
		// errors are only logged.
		@Override
		public void onError(CachedSongEntry entry, int i) {
			VoiceLog.error("infox","---downloader-----onError:" + i);
			mPlayService.setDownloadStatus(false);
			synchronized (mDownloadingSet) {
				if (mDownloadingSet.containsKey(entry.getUrl())) {
					mDownloadingSet.remove(entry.getUrl());
				}
			}

			switch (entry.getClassId()) {
				case 1: {
					mPlayService.notifyNetPlayError();
					if (!notifyPlaySuccess) {
						mPlayService.notifyPlayError();
					}
				}
				break;
				case 2: {
					mPlayService.notifyNetPlayError();//重新下载时，网络错误
				}
				break;
				default:
					break;					
			}
		}
	};
	
}
