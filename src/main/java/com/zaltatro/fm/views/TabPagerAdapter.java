/*
 * Pager adapter over a fragment list supplied by the caller. It returns the list's fragments by
 * position and uses the list size as the page count.
 */
package com.zaltatro.fm.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	 private  final FragmentManager fragmentManager;
	 private FragmentTransaction currentTransaction = null;
	 List<Fragment> fragments;
	List<String> titles;  
	  
	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {  
	        super(fm);
	        this.fragmentManager = fm;
	        this.fragments = fragments;  
	    } 
	
	@Override
	public int getItemPosition(Object object) {
		 // Reporting every item as no longer present makes the pager rebuild all pages on
		 // notifyDataSetChanged, so changes to the list appear.
		 return POSITION_NONE;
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
	        return titles.get(position);   
	    } 
	    
	    
	    @Override
	    public Object instantiateItem(View container, int position) {
	    	VoiceLog.debug("main", "instantiateItem");
	        return fragments.get(position);
	    }

}
