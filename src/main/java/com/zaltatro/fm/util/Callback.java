package com.zaltatro.fm.util;

/**
 * A piece of work handed on to be run later, e.g. when a countdown or an extraction ends.
 */
public interface Callback {
	void call();
}
