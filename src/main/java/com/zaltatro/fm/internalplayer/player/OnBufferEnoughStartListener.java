/*
 * Callback interface with one method, onStart, which takes no arguments.
 */
package com.zaltatro.fm.internalplayer.player;

public interface OnBufferEnoughStartListener {
	void onStart();
}
