/*
 * Pager adapter over a caller-supplied list of fragments, with the page count and items read
 * directly from that list. It overrides makeFragmentName to return the bare class name, so pages
 * of the same class share one tag. destroyItem does nothing, so pages are never detached.
 */
package com.zaltatro.framework.component.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ListFragmentPagerAdapter extends BaseFragmentPagerAdapter {
	
	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	public ListFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> mfragments) {
		super(fm);
		fragments = mfragments;
	}


	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles == null ? null : titles.get(position);
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}
	
	@Override 
    protected String makeFragmentName(int viewId, long id,String name) { 
    	System.out.println("fragmentName=" + name);
    	return name; 
    } 


}
