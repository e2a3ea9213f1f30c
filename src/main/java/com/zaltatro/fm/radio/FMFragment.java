/*
 * Shows two grids of radio categories. A tap opens a ChannelFragment in second_fragment_root with
 * slide animations and a back-stack entry, except primary position 5, which opens
 * ProvincesFragment; each tap also logs analytics events. onActivityCreated loads both category
 * lists, puts the user's province category into primary slot 3, and registers a receiver that
 * repeats that swap on each location-change broadcast. openChannel uses a per-label timestamp and
 * the application's cached entry list to decide whether the channel loads from the database. Taps
 * less than a second after the last accepted one are ignored.
 */
package com.zaltatro.fm.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.db.dao.CategoryDao;
import com.zaltatro.fm.db.dao.CategoryDao2;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FMFragment extends BaseWorkerFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {
	private View rootView2;
	private ArrayList<Category> categories;
	private GridView categoryGrid1;
	private GridView categoryGrid2;
	
	private PrimaryCategoryAdapter primaryAdapter;
	private SecondaryCategoryAdapter secondaryAdapter;

	private String dataKey;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The grids get their item-click listener here but receive adapters only in
		// onActivityCreated.
		rootView2 = inflater.inflate(R.layout.fragment_fm, container, false);
			categoryGrid1=(GridView) rootView2.findViewById(R.id.gridview_category1);
			categoryGrid2=(GridView)rootView2.findViewById(R.id.gridview_category2);
			categoryGrid1.setOnItemClickListener(this);
			categoryGrid2.setOnItemClickListener(this);
		return rootView2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dataKey = String.valueOf(RadioLocationDao.getInstance().count());
		categories = CategoryDao.getInstance().getPrimaryCategories();
		String currentProvince = AppPreferences.getInstance().getUserProvince();
		// A saved province replaces primary slot 3 and becomes the current page province.
		if(!TextUtils.isEmpty(currentProvince)){
			updateLocationCategory(currentProvince,categories);
			AppPreferences.getInstance().setCurrentPageProvince(currentProvince);
		}else {
			// With no saved province, both preferences default to "北京" and the primary categories
			// are left as loaded.
			AppPreferences.getInstance().setUserProvince("北京");
			AppPreferences.getInstance().setCurrentPageProvince("北京");
		}
		
	    primaryAdapter=new PrimaryCategoryAdapter(hostActivity, categories);
	    secondaryAdapter=new SecondaryCategoryAdapter(hostActivity, CategoryDao.getInstance().getSecondaryCategories());
	    categoryGrid1.setAdapter(primaryAdapter);
	    categoryGrid2.setAdapter(secondaryAdapter);
	    // Registered here; any earlier receiver is unregistered first, and the last one in onDestroy.
	    if(locationReceiver!=null){
	    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
	    	// registered; that is swallowed here.
	    	try {
	    		hostActivity.unregisterReceiver(locationReceiver);
	    	} catch (Exception e) {
	    	}
	    }
	    locationReceiver=new Receiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.zaltatro.fm.locatinchange");
		hostActivity.registerReceiver(locationReceiver, filter);
		
	}
	
	/**
	 * Looks the province up by name. If a match is found, it replaces the category at index 3,
	 * marked type 1, given the location background and with "台" appended to its name. If there is
	 * no match, the list is unchanged.
	 */
	private void updateLocationCategory(String currentProvincee, ArrayList<Category> categoryList) {
		Category  lastCategory = CategoryDao2.getInstance().queryByName(currentProvincee);
		if(lastCategory!=null){
			int lastIndex = 3;
			// The list must hold at least four categories, or remove throws
			// IndexOutOfBoundsException.
			categoryList.remove(lastIndex);
			lastCategory.setBackgroundResId(R.drawable.category_location_bg);
			lastCategory.setCategoryName(lastCategory.getCategoryName()+"台");
			lastCategory.setType(1);
			categoryList.add(lastIndex, lastCategory);
		}
	}
	
	private Receiver locationReceiver;
	public class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		      String action = intent.getAction();
		      if("com.zaltatro.fm.locatinchange".equals(action)){
		    	  String currentProvince = AppPreferences.getInstance().getUserProvince();
		    	  if(TextUtils.isEmpty(currentProvince)){
		    		  // Same fallback province as onActivityCreated, but the preferences are not
		    		  // written here.
		    		  currentProvince = "北京";
		    	  }
		    	  updateLocationCategory(currentProvince,categories);
		    	  // The adapter holds this same list, so the in-place swap only needs a redraw.
		    	  primaryAdapter.notifyDataSetChanged();
		      }
		}
		
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private long lastClickTime;
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,long arg3) {
		// Debounce: with a tap accepted at 0 ms, a tap at 600 ms is dropped and one at 1200 ms is
		// accepted. lastClickTime moves only on accepted taps.
		if((System.currentTimeMillis()-lastClickTime)<1000){
			return;
		}
		lastClickTime=System.currentTimeMillis();
		Category category=null;
		
		//点击地方台，打开省份列表
		if(adapterView.getAdapter().equals(primaryAdapter)&&position==5){
			ProvincesFragment fragment=new ProvincesFragment();
			FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.activity_r2m_slide,R.anim.activity_m2r_slide,R.anim.activity_r2m_slide,R.anim.activity_m2r_slide);
			transaction.replace(R.id.second_fragment_root, fragment, ChannelFragment.class.getSimpleName())
			.addToBackStack((String) null).commit();
			//友盟地方台统计
			MobclickAgent.onEvent(hostActivity, "radiotype", "地方台");
			MobclickAgent.onEvent(hostActivity, "channel_province_click_count");
			return;
		}else {
			if(adapterView.getAdapter().equals(primaryAdapter)){
				category=primaryAdapter.getCategory(position);
			}else {
				category=secondaryAdapter.getCategory(position);
			}
		}
		// The fragment is built before logging so that setSwitchVisible and setHotMode below are
		// applied before the transaction at the end commits it.
		ChannelFragment channelFragment = openChannel(category);
		
		if(adapterView.getAdapter().equals(primaryAdapter)){
			if(position==1){//音乐
				MobclickAgent.onEvent(hostActivity, "channel_music_click_count");
			}else if(position==2){
				MobclickAgent.onEvent(hostActivity, "channel_new_click_count");
			}else if(position==4){
				MobclickAgent.onEvent(hostActivity, "channel_country_click_count");
			}else if(position==3){
				//点击地方台显示切换条
				channelFragment.setSwitchVisible(true);
				//友盟地方台统计
				MobclickAgent.onEvent(hostActivity, "radiotype","定位省份");
				MobclickAgent.onEvent(hostActivity, "channel_difang_click_count");
			}else if(position == 0){
				//热门
				channelFragment.setHotMode(true);
				MobclickAgent.onEvent(hostActivity, "channel_hot_click_count");
			}else {
				//其他频道统计
				MobclickAgent.onEvent(hostActivity, "radiotype", category.getCategoryName());
				}
		}else {
			//其他频道统计
			MobclickAgent.onEvent(hostActivity, "radiotype", category.getCategoryName());
			// Secondary taps always log the category name; positions 0 to 7 also log a fixed
			// event, later positions nothing more.
			if(position==0){
				MobclickAgent.onEvent(hostActivity, "channel_yule_click_count");
			}else if(position==1){
				MobclickAgent.onEvent(hostActivity, "channel_emotion_click_count");
			}else if(position==2){
				MobclickAgent.onEvent(hostActivity, "channel_live_click_count");
			}else if(position==4){
				MobclickAgent.onEvent(hostActivity, "channel_foreign_click_count");
			}else if(position==3){
				MobclickAgent.onEvent(hostActivity, "channel_traffic_click_count");
			}else if(position==5){
				MobclickAgent.onEvent(hostActivity, "channel_network_click_count");
			}else if(position==6){
				MobclickAgent.onEvent(hostActivity, "channel_financial_click_count");
			}else if(position==7){
				MobclickAgent.onEvent(hostActivity, "channel_sport_click_count");
			}
		}
		
		// Replaces whatever is in second_fragment_root, with the same animations and back-stack
		// entry as the province list.
		FragmentTransaction transaction2=getActivity().getSupportFragmentManager().beginTransaction();
		transaction2.setCustomAnimations(R.anim.activity_r2m_slide,R.anim.activity_m2r_slide,R.anim.activity_r2m_slide,R.anim.activity_m2r_slide);
		transaction2.replace(R.id.second_fragment_root, channelFragment, ChannelFragment.class.getSimpleName())
		.addToBackStack((String) null).commit();
	}
	
    /**
     * Passes the category as a Parcelable argument and sets the load flags. The time is looked up
     * by label but the cache by full key. When the cache is empty or older than 15 minutes, now is
     * stored as the new time and the fragment loads from the database; otherwise it uses the
     * cached list.
     */
    private ChannelFragment openChannel(Category category){
	     ChannelFragment  channelFragment = new ChannelFragment();
	     Bundle args=new Bundle();
	     args.putParcelable("category", category);
		 channelFragment.setArguments(args);
		long currentTime = System.currentTimeMillis();
		long hotListTime = KugouFMApplication.getInstance2().getLastTime(category.getLabel());
		ArrayList<RadioEntry> cachedList = KugouFMApplication.getInstance2().getRadioEntries(category.getFullKey());
		// 15*60*1000 = 900000 ms. Example: a list cached 10 minutes ago with entries gives fromDb
		// false; one cached 20 minutes ago gives fromDb true.
		if(cachedList==null||cachedList.size()==0||(currentTime-hotListTime)>15*60*1000){
			KugouFMApplication.getInstance2().putLastTime(category.getLabel(),currentTime);
			channelFragment.setFromDb(true);
			channelFragment.setHotListCached(false);
		}else {
			//检测是不是需要图片
			int nullCount=0;
			if(cachedList!=null){
				for(RadioEntry entry:cachedList){
					if(TextUtils.isEmpty(entry.getExtra())){
						nullCount++;
					}
				}
			}
			// Example: four or more entries with empty extra ask for images; three or fewer leave
			// the flag unset.
			if(nullCount>3){
				channelFragment.setNeedImages(true);
			}
			channelFragment.setFromDb(false);
			channelFragment.setHotListCached(true);
		}
		return channelFragment;
	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy unregisters the receiver registered in onActivityCreated; an error from an
		// already unregistered receiver is swallowed.
		if(locationReceiver!=null){
			try {
				hostActivity.unregisterReceiver(locationReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FMFragment");
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FMFragment");
	}
}
