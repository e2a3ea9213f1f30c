package com.zaltatro.fm.common;

import com.zaltatro.framework.component.base.BaseWorkerFragment;

import java.util.ArrayList;

public abstract class TrackedComponent extends BaseWorkerFragment {
	/**
	 * Shared static list of fragments between onActive and onInactive. It is unsynchronized and
	 * holds strong references until onInactive runs.
	 */
	public static ArrayList<TrackedComponent> instances = new ArrayList<TrackedComponent>();

	@Override
	public void onActive() {
		super.onActive();
		instances.add(this);
	}

	@Override
	public void onInactive() {
		super.onInactive();
		instances.remove(this);
	}

}
