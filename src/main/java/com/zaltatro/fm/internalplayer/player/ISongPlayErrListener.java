package com.zaltatro.fm.internalplayer.player;

/**
 * Told when the player fails on a song.
 */
public interface ISongPlayErrListener {
	void OnPlayerErr(int arg1, Song song, Exception e);
}
