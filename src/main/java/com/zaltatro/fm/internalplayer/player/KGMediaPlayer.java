/*
 * Adapts android.media.MediaPlayer to the KGPlayer interface. Each control method forwards to one
 * MediaPlayer created in the constructor, so the usual MediaPlayer order applies: set a data
 * source, prepare or prepareAsync, then start. The constructor attaches listener objects that pass
 * prepared, completion, seek, error and buffering events on to the mKGPlayerListener from
 * KGPlayer, handing over this wrapper instead of the raw MediaPlayer. Buffering start and end info
 * events go to two separate listeners set through setOnPauseListener and
 * setOnBufferEnoughStartListener.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.IOException;
import java.lang.reflect.Method;

public class KGMediaPlayer extends KGPlayer {

	private MediaPlayer mPlayer = null;
	
	private OnBufferNotEnoughPauseListener mOnBufferNotEnoughPauseListener;
	
	private OnBufferEnoughStartListener mOnBufferEnoughStartListener;
	
	public KGMediaPlayer(Context context) {
		// The wrapped player is never recreated, so after release() this wrapper can't be reused.
		mPlayer = new MediaPlayer();
		
		mContext = context;
		try {
			// Any failure of this reflective lookup or call is swallowed, so it can never stop
			// construction.
			Method get = MediaPlayer.class.getDeclaredMethod("getAudioSessionId");
			if (!get.isAccessible()) {
				get.setAccessible(true);
			}
			Object obj = get.invoke(mPlayer);
			int id = (Integer) obj;
		} catch (Exception e) {
		}

		// The listener fields below are initialized before this constructor body runs, so none of
		// them is null here.
		mPlayer.setOnBufferingUpdateListener(sOnBufferingUpdateListener);
		mPlayer.setOnCompletionListener(sOnCompletionListener);
		mPlayer.setOnErrorListener(sOnErrorListener);
		mPlayer.setOnPreparedListener(sOnPreparedListener);
		mPlayer.setOnSeekCompleteListener(sOnSeekCompleteListener);
		mPlayer.setOnInfoListener(infoListener);
	}
	
	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public boolean isLooping() {
		return mPlayer.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public void prepare() throws IOException {
		mPlayer.prepare();
	}

	@Override
	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void reset() {
		mPlayer.reset();
	}

	@Override
	public void seekTo(int msec) {
		mPlayer.seekTo(msec);
	}

	@Override
	public void setAudioStreamType(int type) {
		mPlayer.setAudioStreamType(type);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		mPlayer.setDataSource(context, uri);
	}

	
	@Override
	public void setDataSource(String path, String dump) throws IOException {
		mPlayer.setDataSource(path);
	}

	@Override
	public void setLooping(boolean looping) {
		mPlayer.setLooping(looping);
	}

	@Override
	public void setVolume(float left, float right) {
		mPlayer.setVolume(left, right);
	}

	@Override
	public void setWakeMode(Context context, int flag) {
		mPlayer.setWakeMode(context, flag);
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void stop() {
		mPlayer.stop();
	}
	
	/**
	 * mKGPlayerListener is read when each event fires, so a listener set after construction still
	 * gets events.
	 */
	MediaPlayer.OnPreparedListener sOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if( mKGPlayerListener!=null ){
				mKGPlayerListener.onPrepared(KGMediaPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnCompletionListener sOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if( mKGPlayerListener!=null ){
				mKGPlayerListener.onCompletion(KGMediaPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnSeekCompleteListener sOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if( mKGPlayerListener!=null ){
				mKGPlayerListener.onSeekComplete(KGMediaPlayer.this);
			}
		}
	};
	
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Every code returns false. BUFFERING_START calls the pause listener, BUFFERING_END
			// calls the start listener, and all other codes are only logged.
			VoiceLog.debug("infox", "info:"+what);
			switch ( what ) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if( mOnBufferNotEnoughPauseListener!=null ){
						mOnBufferNotEnoughPauseListener.onPause();
					}
					return false;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if( mOnBufferEnoughStartListener!=null ){
						mOnBufferEnoughStartListener.onStart();
					}
					return false;
			}
			return false;
		}
	};
	
	MediaPlayer.OnErrorListener sOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// With no listener it returns true, which tells MediaPlayer the error was handled, so
			// the completion callback is not called after the error.
			return mKGPlayerListener!=null?mKGPlayerListener.onError(KGMediaPlayer.this,what,extra):true;
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener sOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if( mKGPlayerListener!=null ){
				mKGPlayerListener.onBufferingUpdate(KGMediaPlayer.this, percent);
			}
		}
	};
	
	
	private Context mContext;

	/**
	 * Replaces any earlier listener; passing null turns off buffering-start notices.
	 */
	public void setOnPauseListener(OnBufferNotEnoughPauseListener listener){
		mOnBufferNotEnoughPauseListener = listener;
	}
	public void setOnBufferEnoughStartListener(OnBufferEnoughStartListener listener){
		mOnBufferEnoughStartListener = listener;
	}
}
