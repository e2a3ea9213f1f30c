package com.zaltatro.fm.common;

import com.zaltatro.framework.component.base.BaseWorkerFragment;

import java.util.ArrayList;

public abstract class TrackedComponent extends BaseWorkerFragment {
	/**
	 * Shared static list of fragments between onResume and onPause. It is unsynchronized and
	 * holds strong references until onPause runs.
	 */
	public static ArrayList<TrackedComponent> instances = new ArrayList<TrackedComponent>();

	@Override
	public void onResume() {
		super.onResume();
		instances.add(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		instances.remove(this);
	}

}
