package com.zaltatro.framework.component.base;

import android.os.Bundle;

public abstract class LazyFragment
		extends BaseWorkerFragment {
	
	/**
	 * Reset in onActivityCreated() and set after onStop(). Once set it is never cleared, so every later onStart() reloads.
	 */
	private boolean reloadOnResume = false;

	@Override
	public void onActivityCreated(Bundle bundle) {
		reloadOnResume = false;
		super.onActivityCreated(bundle);
	}

	@Override
	public void onStart() {
		if (reloadOnResume) {
			onReload();
		}
		super.onStart();
	}

	protected void onReload() {
	};

	@Override
	public void onStop() {
		super.onStop();
		reloadOnResume = true;
	}

}
