/*
 * Callback that TimingDialog runs after it stores or clears a timer choice.
 */
package com.zaltatro.fm.views;

public interface TimerSetListener {

	void onTimerSet();
}
