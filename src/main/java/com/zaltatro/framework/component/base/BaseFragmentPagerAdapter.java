package com.zaltatro.framework.component.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.f;
import android.support.v4.app.j;
import android.support.v4.view.k;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps one pending transaction across a() calls until b(ViewGroup) clears it.
 */
public abstract class BaseFragmentPagerAdapter extends k {
	private final f fragmentManager;
	private j currentTransaction = null;
	private Fragment currentFragment = null;
	
	public BaseFragmentPagerAdapter(f fm) {
        fragmentManager = fm;
    }

	@Override
	public void a(ViewGroup container) {
		
	}
	
	public abstract Fragment getItem(int position);
	
	/**
	 * Defaults to the position, so a page's name changes if it moves.
	 */
	public long getItemId(int position) {
        return position;
    }

	@Override
	public Object a(ViewGroup container, int position) {
		// getItem is used here only for the class name. When no fragment is found, a second
		// getItem call supplies the instance.
		String tag = getItem(position).getClass().getName();
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.a();
		}
		final long itemId = getItemId(position);

		// Do we already have this fragment?
		String name = makeFragmentName(container.getId(), itemId, tag);
		Fragment fragment = fragmentManager.a(name);
		if (fragment != null) {
			currentTransaction.e(fragment);
			currentTransaction.c(fragment);

		} else {
			fragment = getItem(position);

			currentTransaction.a(container.getId(), fragment,
					makeFragmentName(container.getId(), itemId, tag));
		}
		if (fragment != currentFragment) {
			if (currentFragment != null
					&& currentFragment.b() != null) {
				// This takes the fourth colon-separated field, which is the id in
				// makeFragmentName's default format, and reads it as a number.
				int positionTmp = Integer.parseInt(currentFragment
						.b().split(":")[3]);
				if (positionTmp == position)
					currentTransaction.b(currentFragment);
			}

			fragment.b(false);
			fragment.c(false);

		}
		return fragment;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.a();
		}
		currentTransaction.d((Fragment) object);
	}

	@Override
	public void b(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.b(false);
				currentFragment.c(false);
			}
			if (fragment != null) {
				fragment.b(true);
				fragment.c(true);
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void b(ViewGroup container) {
		if (currentTransaction != null) {
			currentTransaction.b();
			// The next page operation then starts a fresh transaction from fragmentManager.a().
			currentTransaction = null;
			fragmentManager.b();
		}
	}

	@Override
	public boolean a(View view, Object object) {
		return ((Fragment) object).l() == view;
	}
	
	/** 
     * Builds the tag under which the fragment of a page is stored.
     */ 
    protected String makeFragmentName(int viewId, long id,String name) { 
    	return "android:switcher:" + viewId + ":" + id+":"+name; 
    }

	@Override
	public Parcelable a() {
		return null;
	}

	@Override
	public void a(Parcelable state, ClassLoader loader) {
		
		
	}

}
