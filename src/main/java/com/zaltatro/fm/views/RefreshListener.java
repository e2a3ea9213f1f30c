/*
 * Callback with one parameterless method, used to request a refresh.
 */
package com.zaltatro.fm.views;

public interface RefreshListener {

	void onRefresh();
}
