package com.zaltatro.fm.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;

/**
 * Opens a page of the main screen over the current one: the fragment, with its arguments, replaces
 * the main screen's third fragment layer and goes on the back stack, tagged by its class.
 */
public class ModelManager {

	private static ModelManager instance;

	public static synchronized ModelManager getInstance() {
		if (instance == null) {
			instance = new ModelManager();
		}
		return instance;
	}

	public void startFragment(Fragment fragment, Class<? extends Fragment> type, Bundle args) {
		MainActivity main = MainActivity.instance;
		if (main == null) {
			return;
		}
		fragment.setArguments(args);
		main.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.activity_r2m_slide, R.anim.activity_m2r_slide,
						R.anim.activity_r2m_slide, R.anim.activity_m2r_slide)
				.replace(R.id.third_fragment_root, fragment, type.getSimpleName())
				.addToBackStack(null).commitAllowingStateLoss();
	}
}
