/*
 * PagerAdapter that keeps page fragments in the FragmentManager under tags from makeFragmentName.
 * It reattaches a fragment found by tag, or adds a new one from getItem. instantiateItem and
 * destroyItem queue their changes on one shared transaction, and finishUpdate commits it, allowing
 * state loss, and runs it at once. setPrimaryItem moves menu visibility and the user-visible hint
 * to the current page, and no adapter state is saved or restored.
 */
package com.zaltatro.framework.component.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps one pending transaction across page calls until finishUpdate clears it.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction currentTransaction = null;
	private Fragment currentFragment = null;
	
	public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

	@Override
	public void startUpdate(ViewGroup container) {
		
	}
	
	public abstract Fragment getItem(int position);
	
	public long getItemId(int position) {
        return position;
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getItem is called here only for the class name in the tag; it is called again below only
		// when no stored fragment has that tag.
		String tag = getItem(position).getClass().getName();
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		final long itemId = getItemId(position);

		// Do we already have this fragment?
		String name = makeFragmentName(container.getId(), itemId, tag);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			currentTransaction.attach(fragment);
			currentTransaction.show(fragment);

		} else {
			fragment = getItem(position);

			currentTransaction.add(container.getId(), fragment,
					makeFragmentName(container.getId(), itemId, tag));
		}
		if (fragment != currentFragment) {
			if (currentFragment != null
					&& currentFragment.getTag() != null) {
				// This takes the fourth colon-separated field, when present, which is the id in
				// makeFragmentName's default format, and reads it as a number.
				String[] tagFields = currentFragment.getTag().split(":");
				// The current fragment is hidden only when the id in its tag equals this position;
				// tags in another format, such as a bare class name, have fewer than four fields
				// and are skipped.
				if (tagFields.length > 3
						&& Integer.parseInt(tagFields[3]) == position)
					currentTransaction.hide(currentFragment);
			}

			// New and reattached pages start with menu and user hint off, and setPrimaryItem turns
			// them on for the current page.
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);

		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (currentTransaction == null) {
			currentTransaction = fragmentManager.beginTransaction();
		}
		// Detach keeps the fragment in the manager, so a later instantiateItem finds it by tag and
		// reattaches it.
		currentTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (currentTransaction != null) {
			currentTransaction.commitAllowingStateLoss();
			// The next page operation then starts a fresh transaction from fragmentManager.beginTransaction().
			currentTransaction = null;
			// Runs the commit immediately, so fragments added in this pass can be found by tag on
			// the next instantiateItem.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
	
	/** 
     * Builds the tag under which the fragment of a page is stored.
     */ 
    protected String makeFragmentName(int viewId, long id,String name) { 
    	// For container id 5, item id 2 and class com.x.PageA, this gives
    	// android:switcher:5:2:com.x.PageA.
    	return "android:switcher:" + viewId + ":" + id+":"+name; 
    }

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
		
	}

}
