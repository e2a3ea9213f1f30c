/*
 * Three screen-size constants, whose declaration order fixes their ordinals 0, 1 and 2.
 */
package com.zaltatro.fm.entry;

public enum ScreenSize {
	HSCREEN,
	MSCREEN,
	LSCREEN
}
