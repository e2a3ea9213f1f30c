/*
 * Defines the abstract player that the rest of the player package drives, in the shape of
 * android.media.MediaPlayer's calls. Subclasses supply the playback work. This base class holds
 * the current Song and one listener, through which a subclass reports buffering, completion,
 * errors, preparation and seek completion.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public abstract class KGPlayer {
    /**
     * Public and never set by this class; whoever drives the player assigns the song being played.
     */
    public Song song; 
    
    public abstract int getCurrentPosition();
    
    public abstract int getDuration();
    
    public abstract boolean isLooping();
    
    public abstract boolean isPlaying();
    
    public abstract void pause();
    
    public abstract void prepare() throws IOException;
    
    public abstract void prepareAsync();
    
    public abstract void release();
    
    public abstract void reset();
    
    public abstract void seekTo(int msec);
    
    public abstract void setAudioStreamType(int streamtype);
    
    public abstract void setDataSource(Context context, Uri uri) throws IOException;
    
    public abstract void setDataSource(String path) throws IOException;
    
    public abstract void setDataSource(String path, String extraHeader) throws IOException;
    
    public abstract void setLooping(boolean looping);
    
    public abstract void setVolume(float leftVolume, float rightVolume);
    
    public abstract void setWakeMode(Context context, int mode);
    
    public abstract void start();
    
    /**
     * The base version always answers false; a subclass that tracks its prepared state must
     * override it.
     */
    public boolean isPrepared(){
        return false;
    }
    
    /**
     * 播放器回调函数
     */
    protected IKGPlayerListener mKGPlayerListener;
    
    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null leaves
     * subclasses with no listener to call.
     */
    public void setPlayerListener(IKGPlayerListener kgPlayerListener){
        mKGPlayerListener = kgPlayerListener;
    }
    
    /**
     * Does nothing here, so on a subclass that does not override it, calling it neither starts
     * playback nor fades in.
     */
    public void startAndFadeIn() {
        
    }
    
    public abstract void stop();
    
    /**
     * 播放器缓冲更新等回调函数
     */
    public interface IKGPlayerListener{
        public void onBufferingUpdate(KGPlayer kgPlayer, int percent);
        public void onCompletion(KGPlayer kgPlayer);
        public boolean onError(KGPlayer kgPlayer, int what, int extra);
        public void onPrepared(KGPlayer kgPlayer);
        public void onSeekComplete(KGPlayer kgPlayer);
    }
}
