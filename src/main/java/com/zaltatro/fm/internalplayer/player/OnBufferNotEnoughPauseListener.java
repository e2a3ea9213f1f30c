/*
 * Callback interface with one method, onPause, which takes no arguments.
 */
package com.zaltatro.fm.internalplayer.player;

public interface OnBufferNotEnoughPauseListener {
	void onPause();
}
