/*
 * Declares a two-method listener, onStart and onStop, with no arguments or results.
 */
package com.zaltatro.fm.play;

public interface PlayCallback {
	public void onStart();

	public void onStop();
}
