/*
 * Supplies a ViewPager with one fragment per category entry and labels each page from a parallel
 * title list. The owner passes both lists in, and the page count follows the entries, so the
 * titles list must hold at least as many items. Each time the pager sets its current page,
 * setPrimaryItem records that fragment so the owner can reach the visible page through
 * getPrimaryFragment.
 */
package com.zaltatro.fm.discover;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.zaltatro.fm.entry.CategoryTitleEntry;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<CategoryTitleEntry> entries;
	private List<String> titles;
	private FragmentManager fragmentManager;
	private List<String> fragmentTags;
	private Fragment primaryFragment;
	private Fragment previousFragment;
	
	public CategoryPagerAdapter(FragmentManager fm, ArrayList<CategoryTitleEntry> titleEntries, List<String> titles) {
		super(fm);
		this.entries = titleEntries;
		this.titles = titles;
		this.fragmentManager = fm;
		fragmentTags = new ArrayList<String>();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		
		// Called by the pager whenever it sets the current page; the fragment shown before is kept
		// in previousFragment.
		previousFragment = primaryFragment;
		primaryFragment = (Fragment) object;
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}
	@Override
	public int getCount() {
		// A null or empty entries list yields zero pages, so the pager shows nothing.
		return (entries != null && entries.size() > 0) ? entries.size() : 0;
	}
	
	public Fragment getFragment(int position) {
		Fragment fragment = null;
		// The first page uses RecommendFragment2 and every later page uses RecommendFragment, each
		// built from the entry at the same position.
		if (position == 0) {
			fragment = RecommendFragment2.newInstance(entries.get(position));
		} else {
			fragment = RecommendFragment.newInstance(entries.get(position));
		}
		
		if (!fragmentTags.contains(fragment.getTag())) {
			fragmentTags.add(fragment.getTag());
		}
		return fragment;
	}
	public Fragment getPrimaryFragment() {
		return primaryFragment;
	}
}
