/*
 * A binder-stub listener that ignores every player state change except buffer updates, which call
 * onRefresh on the given RefreshListener. A null listener drops those too.
 */
package com.zaltatro.fm.play;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;

/**
 * 播放状态监听，缓冲更新时通知页面刷新
 */
public class PlayerCallbackForwarder extends IPlayStateListener.Stub {

    private RefreshListener playPage;

    public PlayerCallbackForwarder(RefreshListener playPage) {
        this.playPage = playPage;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onComplete() {
    	
    }

	@Override
	public void onSeek(int what) {
		
	}

    @Override
    public void onBufferUpdate(int percent) {

        // The percent is discarded; the page refreshes from its own state.
        if (playPage != null) {
            playPage.onRefresh();
        }
    }

}
