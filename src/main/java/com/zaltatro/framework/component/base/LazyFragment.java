package com.zaltatro.framework.component.base;

import android.os.Bundle;

public abstract class LazyFragment
		extends BaseWorkerFragment {
	
	/**
	 * Reset in e() and set after p(). Once set it is never cleared, so every later m() reloads.
	 */
	private boolean reloadOnResume = false;

	@Override
	public void e(Bundle bundle) {
		reloadOnResume = false;
		super.e(bundle);
	}

	@Override
	public void m() {
		if (reloadOnResume) {
			onReload();
		}
		super.m();
	}

	protected void onReload() {
	};

	@Override
	public void p() {
		super.p();
		reloadOnResume = true;
	}

}
