package com.zaltatro.fm.play;

/**
 * What the play page does on the player broadcasts that KuFMPlayActivityReceiver turns into
 * calls: next or previous channel or program, replay (vod) or live playback started, and new
 * poll data (current song and program).
 */
public interface PlayActivityListener
{
	public void onNext();

	public void onPrevious();

	public void onVodPlay();

	public void onLivePlay();

	public void onDataUpdated();
}
