/*
 * Keeps static state for an app process that drives a separate playback service through its AIDL
 * interface. bindToService starts and binds the service, and MyServiceConnection stores the
 * interface when it arrives. In the main process the connection also swaps preferences with the
 * service and re-registers the cached play-state listeners. Each forwarding wrapper calls
 * ensureBound first, which can start a rebind, then makes one remote call. A failure is printed
 * and the wrapper returns a default (0, -1, false or null). Wrappers that start playback first
 * stop the player behind PlaybackServiceManager and store player type 1 in AppPreferences.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.component.StateComponent;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.provider.PreferenceCache;
import com.zaltatro.fm.vitamio.player.IPlayStateListener;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.HashMap;
import java.util.Set;

/**
 * 启动、停止播放的Service工具类class
 *
 */
public class InternalPlaybackServiceUtil {

	private static final String TAG = "InternalPlaybackServiceUtil";

	/**
	 * Becomes true as soon as bindService accepts the request, which can be before mService is
	 * set, so ensureBound checks both.
	 */
	private static boolean mBound = false;

	private static IInternalPlaybackService mService;// 播放服务aidl
	private static MyServiceConnection mConnection = null;
	/**
	 * Cache of play-state listeners keyed by tag; putting an existing tag replaces its listener.
	 * initForeService replays the cache on each connection.
	 */
	private static HashMap<String,IPlayStateListener> mListeners = new HashMap<String,IPlayStateListener>();

	/**
	 * 绑定服务并启动服务
	 * 
	 * @param context
	 * @return true or false
	 */
	public static boolean bindToService(Context context) {
		// Returns early, so repeated calls neither start nor bind the service again.
		if (mBound) {
			return mBound;
		}

		Intent intent = new Intent(context, InternalPlaybackService.class);
		// With flags 0 below, bindService does not create the service, so this startService is
		// what creates it; it also keeps the service running after an unbind.
		context.startService(intent);

		// One connection object is reused, so unbindService receives the same instance that was
		// passed to bindService.
		if( mConnection == null ){
			mConnection = new MyServiceConnection();
		}

		// Only reports whether the bind request was accepted; the service interface arrives later
		// in onServiceConnected.
		mBound = context.bindService(intent, mConnection, 0);
		return mBound;

	}

	public static void unbindFromService(Context context) {
		if( mConnection!=null )
			context.unbindService(mConnection);
		
		// State is cleared here because Android does not call onServiceDisconnected after an
		// explicit unbind.
		mBound = false;
		mService = null;
	}

	public static class MyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			// asInterface returns the local object when the service is in the same process, and a
			// binder proxy otherwise.
			mService = IInternalPlaybackService.Stub.asInterface(iservice);
			mBound = true;

			// Other processes can bind too, but only the main process exchanges preferences and
			// replays listeners.
			if (KugouFMApplication.isMainProcess()) {
				try {
					initForeService(iservice);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service process goes away; the next wrapper call finds mBound false
			// and asks for a new binding.
			mBound = false;
			mService = null;
		}

	}

	/**
	 * Puts the service's back-process preference into PreferenceCache as the primary remote, then
	 * sends this process's preference to the service. After that it re-registers every cached
	 * listener; a RemoteException for one tag is printed and the loop goes on to the next tag.
	 */
	private static void initForeService(IBinder iservice) throws RemoteException {
		if (mService != null) {
			PreferenceCache.setPrimaryRemote(mService.getPreferenceBack());
			mService.setPreferenceFore(KugouFMApplication.getProcessHelper().getPreference());

			if (mListeners != null) {
				Set<String> keys = mListeners.keySet();
				for (String key : keys) {
					try {
						VoiceLog.warn(TAG,"listener tag--->"+key);
						mService.addPlayStateListener(key,mListeners.get(key));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	/**
	 * Unlike isInitialized, this can be true while the service interface has not yet arrived.
	 */
	public static boolean isBind(){
		return mBound;
	}
	
	/**
	 * If not bound, this requests a new binding. True only once the connection has arrived:
	 * between bindService and onServiceConnected there is no service to call yet. Every wrapper
	 * below goes through it, so any call can start a rebind.
	 */
	private static boolean ensureBound() {
		if (!mBound) {
			VoiceLog.debug(TAG, "重新绑定Service");
			bindToService(KugouFMApplication.getAppContext());
		}
		return mBound && mService != null;
	}

	/**
	 * Clears only the local cache; listeners already registered in the service stay there.
	 */
	public static void clearListeners(){
		if( mListeners!=null ){
			mListeners.clear();
		}
	}
	
	/**
	 * The 0 fallback looks the same as a real position of 0, so callers can't tell "not connected"
	 * from "at the start".
	 */
	public static int getCurrentPosition() {
		int result = 0;
		if(ensureBound() ){
			try {
				result = mService.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * The remote duration is narrowed to int before it is returned.
	 */
	public static int getDuration() {
		int result = 0;
		if(ensureBound() ){
			try {
				result = (int) mService.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	

	/**
	 * Returns 0 when the service is missing or the remote call throws.
	 */
	public static long getCurrentBufSize() {
		long result = 0;
		if(ensureBound() ){
			try {
				result = (int) mService.getCurrentBufSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	public static long getBufferSize() {
		long result = 0;
		if( ensureBound() ){
			try {
				result = mService.getBufferedSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		return result;
	}
	public static long getTotalSize() {
		long result = 0;
		if( ensureBound() ){
			try {
				result = mService.getTotalSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Only checks for the interface and, unlike the wrappers, never triggers a rebind.
	 */
	public static boolean isInitialized(){
		return mService!=null;
	}
	
	/**
	 * Same path as playMusic(song, true).
	 */
	public static void playMusic(Song mSong) {
		if (ensureBound()) {
			try {
				//判断是否为忙碌状态（另一个播放器在播放时不应该播放本播放器)
				if( PlaybackServiceManager.isBuffering() || PlaybackServiceManager.isPlaying() ){
					PlaybackServiceManager.stop();
				}
				// Stored before the remote call, so the preference is already set to type 1 even
				// if playMusic then throws.
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.playMusic(mSong,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This follows the same order as playMusic: stop the other player, mark type 1, then seek and
	 * play.
	 */
	public static void SeekAndplayMusic(Song mSong,int staTime) {
		if (ensureBound()) {
			try {
				if( PlaybackServiceManager.isBuffering() || PlaybackServiceManager.isPlaying() ){
					PlaybackServiceManager.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.seekAndplayMusic(mSong, staTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only RemoteException is caught here; other runtime exceptions reach the caller.
	 */
	public static void setIsPreparing(boolean isPreparing) {
		if (ensureBound()) {
			try {
				mService.setIsPreparing(isPreparing);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setDownloadStatus(boolean downloadStatus) {
		if (ensureBound()) {
			try {
				mService.setDownloadStatus(downloadStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * The only playback wrapper that logs when the service is not ready.
	 */
	public static void playMusic(Song mSong,boolean isCache) {
		if (ensureBound()) {
			try {
				if( PlaybackServiceManager.isBuffering() || PlaybackServiceManager.isPlaying() ){
					PlaybackServiceManager.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.playMusic(mSong,isCache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			VoiceLog.error("play", "绑定失败");
		}
	}

	public static void startCache() {
		if (ensureBound()) {
			try {
				mService.startCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void pause() {
		if (ensureBound()) {
			try {
				mService.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public static void stop() {
		if (ensureBound()) {
			try {
				mService.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores player type 1 but, unlike playMusic, does not stop the other player.
	 */
	public static void pauseMusicAndDownload() {
		if (ensureBound()) {
			try {
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.pauseMusicAndDownload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	public static void setBufferSize(long bufferSize) {
		if (ensureBound()) {
			try {
				mService.setBufferSize(bufferSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setTotalSize(long totalSize) {
		if (ensureBound()) {
			try {
				mService.setTotalSize(totalSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The listener is cached after the remote add succeeds, or while the connection is still on its
	 * way, so that initForeService registers it then. When unbound or on failure it is neither
	 * registered nor cached, so it will not be replayed later.
	 */
	public static void addPlayStateListener(String tag,IPlayStateListener listener){
		if( ensureBound() ){
			try {
				mService.addPlayStateListener(tag,listener);
				mListeners.put(tag,listener);
				VoiceLog.debug(TAG,"加入Listner--->"+tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (mBound) {
			mListeners.put(tag,listener);
		}
	}
	
	/**
	 * Removes the tag locally even when unbound. If the remote removal throws, the cached entry
	 * stays and is re-registered on the next connection.
	 */
	public static void removePlayStateListener(String tag){
		if( ensureBound() ){
			try {
				mService.removePlayStateListener(tag);
				mListeners.remove(tag);
				VoiceLog.warn(TAG,"移除Listner--->"+tag);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			mListeners.remove(tag);
		}
	}

	/**
	 * Stores player type 1 without stopping the other player.
	 */
	public static void prev() {
		if (ensureBound()) {
			try {
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.prev();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void next() {
		if (ensureBound()) {
			try {
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.next();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void play() {
		// Cleared first, so the flag is reset even when the service is not bound.
		StateComponent.pausedByNetwork = false;
		if (ensureBound()) {
			try {
				if( PlaybackServiceManager.isBuffering() || PlaybackServiceManager.isPlaying() ){
					PlaybackServiceManager.stop();
				}
				AppPreferences.getInstance().setKugouPlayerType(1);
				mService.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setSelectedIndex(int index) {
		if( ensureBound() ){
			try {
				mService.setSelectedIndex(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * false here also covers "not connected" and a failed call.
	 */
	public static boolean isPlaying() {
		boolean result = false;
		if (ensureBound()) {
			try {
				result = mService.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public static boolean isPauseing() {
		boolean result = false;
		if (ensureBound()) {
			try {
				result = mService.isPauseing();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public static boolean isBuffering(){
		boolean result = false;
		if( ensureBound() ){
			try {
				result = mService.isBuffering();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns false when unbound or when the call throws, the same as a seek the service rejects.
	 */
	public static boolean seek(int ms) {
		boolean result = false;
		if (ensureBound()) {
			try {
				result = mService.seek(ms);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * null when unbound or when the call fails.
	 */
	public static Song getPlayerSong() {
		Song result = null;
		if (ensureBound()) {
			try {
				result = mService.getPlayerSong();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static Song getSong(int index) {
		Song result = null;
		if (ensureBound()) {
			try {
				result = mService.getSong(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean isNetSong() {
		boolean result = false;
		if (ensureBound()) {
			try {
				result = mService.isNetSong();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean startPlayer(String id, int blockIndex){
		boolean result = false;
		if (ensureBound()) {
			try {
				result = mService.startPlayer(id, blockIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static void startNetPlayer(Song song){
		if (ensureBound()) {
			try {
				mService.startNetPlayer(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void notifyNetPlayError(){
		if (ensureBound()) {
			try {
				mService.notifyNetPlayError();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns -1 when there is no service or the call throws.
	 */
	public static int getState(){
		int result = -1;
		if( ensureBound() ){
			try {
				result = mService.getState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 刷新播放列表界面
	 * @param action
	 */
	public static void notifyChanged(String action) {
		if (ensureBound()) {
			try {
				mService.notifyChanged(action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 数据源是否已准备好
	 */
	public static boolean isDataSourcePrepared() {
		boolean result = false;
		if( ensureBound() ){
			try {
				result = mService.isDataSourcePrepared();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * 获得播放列表
	 * @return
	 */
	public static Playlist getPlaylist() {
		Playlist result = null;
		if (ensureBound()) {
			try {
				result = mService.getPlaylist();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * 保存列表操作
	 */
	public static void savePlaylist() {
		if (ensureBound()) {
			try {
				mService.savePlaylist();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除歌曲
	 * @param isFile
	 * @param song
	 * @param type
	 */
	public static void deleteSong(boolean isFile, Song song, int type) {
		if (ensureBound()) {
			try {
				mService.deleteSong(isFile, song, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示通知栏
	 * @param song
	 */
	public static void showNotifcation(Song song) {
		// Two remote calls in a row; if showNotifcation throws, notifyChangedNotifcation is
		// skipped.
		if (ensureBound()) {
			try {
				mService.showNotifcation(song);
				mService.notifyChangedNotifcation(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void notifyChangedNotifcation(Song song) {
		if (ensureBound()) {
			try {
				mService.notifyChangedNotifcation(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从播放窗口点进来进入时反馈给Service有没有下一首
	 * @param isNext
	 */
	public static void setIsNext(boolean isNext) {
		if (ensureBound()) {
			try {
				mService.setIsNext(isNext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清除列表
	 */
	public static void clear(){
		if (ensureBound()) {
			try {
				mService.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清除随机列表
	 */
	public static void reorderClear(){
		if (ensureBound()) {
			try {
				mService.reorderClear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void notifyPlayError(){
		if (ensureBound()) {
			try {
				mService.notifyPlayError();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 改变播放模式
	 */
	public static void changPlayModel(){
		if (ensureBound()) {
			try {
				mService.changPlayModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清除播放器
	 */
	public static void clearPlayer(){
		if (ensureBound()) {
			try {
				mService.clearPlayer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置播放全部
	 * @param song
	 */
	public static void setPlayALL(Song song){
		if (ensureBound()) {
			try {
				mService.setPlayALL(song);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从播放列表中移除某首歌
	 * @param position
	 */
	public static void removeSong(int position) {
		if (ensureBound()) {
			try {
				mService.removeSong(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the remote stop throws, it kills the process whose pid is stored in AppPreferences, but
	 * only if that pid is positive.
	 */
	public static void stopBackProcess(){
		if( ensureBound() ){
			try {
				mService.stopBackProcess();
			} catch (Exception e) {
				e.printStackTrace();

				//杀掉获取Service的进程, 不太好的办法
				int pid = AppPreferences.getInstance().getBackProcessId();
				if( pid>0 ){
					VoiceLog.error("infox","后台进程:"+pid);
					VoiceLog.error("infox","杀死后台进程");
					Process.killProcess(pid);
				}
			}
			// State is reset without unbindService, so the next wrapper call starts and binds the
			// service again.
			mBound = false;
			mService = null;
		}
	}

	public static void onPlayMusic(int type){
		if( ensureBound() ){
			try {
				mService.onPlayMusic(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void getPlaylistNotify() {
		if (ensureBound()) {
			try {
				mService.getPlaylistNotify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setShowInfo(ShowInfo info){
		if( ensureBound() ){
			try {
				mService.setShowInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * null when unbound or when the call fails.
	 */
	public static ShowInfo getShowInfo(){
		if( ensureBound() ){
			try {
				return mService.getShowInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void setPeriodicalInfo(PeriodicalInfo info){
		if( ensureBound() ){
			try {
				mService.setPeriodicalInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static PeriodicalInfo getPeriodicalInfo(){
		if( ensureBound() ){
			try {
				return mService.getPeriodicalInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * false when unbound, when the call fails, or when the service reports no such key.
	 */
	public static boolean isContainsKey(String key){
		if (ensureBound()) {
			try {
				return mService.isContainsKey(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
