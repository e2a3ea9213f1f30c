/*
 * Shows the discover page as a tabbed ViewPager of categories and lets the user reorder them in an
 * overlaid FindMoreFragment. After the activity is created, message 1 runs on the worker thread.
 * It loads the category list from a one-off guide file, the network, a file cache or a built-in
 * default, then posts message 2 to the UI thread. There the list is merged with the order saved in
 * JsonCache, saved back and bound to a new CategoryPagerAdapter. When the overlay is popped from
 * the back stack after sorting, reorderCategories rearranges the entries, saves them and posts
 * message 3 to rebind the pager.
 */
package com.zaltatro.fm.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.entry.CategoryTitleEntry;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.PagerSlidingTabStrip;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:发现页
 */
public class DiscoverFragment extends BaseWorkerFragment implements
		View.OnClickListener{
	private final String TAG = DiscoverFragment.class.getSimpleName();
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ImageButton moreButton;
	/**
	 * File holding the category JSON last fetched or taken from the guide file; loadCategories
	 * reads it when the network is unavailable.
	 */
	private String categoryTitleCacheKey = StoragePaths.PAGE_CACHE_DIR
			+ "categoryTitleCache";
	/**
	 * One-off category file; message 1 reads it, deletes it and copies its contents into
	 * categoryTitleCacheKey.
	 */
	private String categoryTitleCacheGuideKey = StoragePaths.PAGE_CACHE_DIR
			+ "categoryTitleCacheGuide";

	/**
	 * Built-in list used by loadCategories when the cache file is missing or empty; it has the
	 * shape parseCategories expects.
	 */
	private String defaultCategoryJson = "{\"categorys\": [" +
			"{\"category_key\": 1, \"category_name\": \"推荐\"}," +
			"{\"category_key\": 2, \"category_name\": \"娱乐\"}, " +
			"{\"category_key\": 3, \"category_name\": \"音乐\"}," +
			"{\"category_key\": 4, \"category_name\": \"资讯\"}, " +
			"{\"category_key\": 5, \"category_name\": \"情感\"},  " +
			"{\"category_key\": 6, \"category_name\": \"财经\"}, " +
			"{\"category_key\": 7, \"category_name\": \"故事\"}, " +
			"{\"category_key\": 8, \"category_name\": \"汽车\"}," +
			"{\"category_key\": 9, \"category_name\": \"生活\"}, " +
			"{\"category_key\": 10, \"category_name\": \"体育\"}, " +
			"{\"category_key\": 11, \"category_name\": \"文化\"}, " +
			"{\"category_key\": 12, \"category_name\": \"校园\"} " +
			"],\"length\": 12}";

	private CategoryPagerAdapter pagerAdapter;
	private ArrayList<CategoryTitleEntry> categoryEntries;
	private ArrayList<String> categoryNames;
	private FindMoreFragment findMoreFragment;
	/**
	 * Set by FindMoreFragment; reorderCategories does nothing unless it is true, and it clears the
	 * flag afterwards.
	 */
	private boolean refreshPending = false;
	/**
	 * True while FindMoreFragment is on the back stack, so backStackListener reacts only to the
	 * pop that removes it.
	 */
	private boolean findMoreShown = false;
	/**
	 * Page shown after the pager is rebound by message 2 or 3; reorderCategories sets it from the
	 * overlay's selection.
	 */
	private int selectedIndex = 0;
	private FmBaseWorkerFragmentActivity activity = null;
	private View loadingLayout;

	public DiscoverFragment() {
		super();
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container,
				false);

		initViews(view);
		return view;
	}

	private void initViews(View view) {
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.discover_tab);
		viewPager = (ViewPager) view.findViewById(R.id.discover_viewpager);
		moreButton = (ImageButton) view.findViewById(R.id.discover_tab_more);
		viewPager.setOffscreenPageLimit(1);
		loadingLayout = view.findViewById(R.id.loading_layout);
		moreButton.setOnClickListener(this);
		setupTabScroller();
	}

	/**
	 * 设置ViewPager的动画效果
	 */
	private void setupTabScroller() {
		try {
			Field mScroller = null;
			// Replaces the ViewPager's private mScroller field by reflection so page changes run
			// with ViewPagerScroller's fixed duration, and gives the same scroller to the tab
			// strip. If the field is missing or not writable, the stack trace is printed and the
			// default scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(
					viewPager.getContext());
			tabStrip.setScrollListener(scroller);
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (FmBaseWorkerFragmentActivity) getActivity();
		activity.getSupportFragmentManager()
				.addOnBackStackChangedListener(backStackListener);
		// Tapping the tab of the page already shown scrolls that page back to its top instead of
		// switching pages.
		tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.TabClickListener() {
			
			@Override
			public void onTabClick(View v, int position) {
				if(viewPager.getCurrentItem() == position){
					Log.i("mytest", "reseleted:"+position);
					Fragment fragment = pagerAdapter.getPrimaryFragment();
					if (fragment instanceof RecommendFragment) {
						((RecommendFragment) fragment).scrollToTop();
					} else if(fragment instanceof RecommendFragment2) {
						((RecommendFragment2) fragment).scrollToTop();
					}
				}
			}
		});
		// Starts the category load on the worker thread, in case 1 of handleWorkerMessage.
		sendWorkerEmptyMessage(1);
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		ArrayList<CategoryTitleEntry> entries = null;
		int length = 0;
		switch (msg.what) {
		case 1:
			try {
				// Waits while KugouFMApplication.crashReportEnabled is true, for at most three
				// rounds of 2 seconds (about 6 seconds), and holds KugouFMApplication.lock the
				// whole time.
				int count = 3;
				synchronized (KugouFMApplication.lock) {
					while (count-- > 0 && KugouFMApplication.crashReportEnabled) {
						VoiceLog.debug(TAG, "等待引导页线程结束--->");
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				ArrayList<CategoryTitleEntry> guideEntries = new ArrayList<CategoryTitleEntry>();
				if (FileUtils.exists(categoryTitleCacheGuideKey)) {
					// 读取引导页的缓存数据
					VoiceLog.debug(TAG, "取引导页数据--->");
					String json = FileUtils.readString(categoryTitleCacheGuideKey);
					// The guide file is deleted as soon as it is read, so its data feeds one load
					// only; it is then copied into the regular cache file.
					FileUtils.delete(categoryTitleCacheGuideKey);
					if (!TextUtils.isEmpty(json)) {
						Log.i("aaaa",json);
						guideEntries = parseCategories(json);
						FileUtils.writeBytes(categoryTitleCacheKey, json.getBytes());
						// length marks that guide data was found, so the network fetch below is
						// skipped.
						length = 1;
					}
				}

				boolean result = NetworkUtil
						.isNetworkAvailable(hostActivity);
				VoiceLog.debug(TAG, "isNetworkAvailable--->" + result);
				// With no network, the ApiException branch runs even when guide data was read.
				// That branch reloads categoryTitleCacheKey, which by then holds the guide JSON if
				// there was any.
				if (!result) {
					throw ApiException.networkError(null);
				}
				if (length == 0) {
					VoiceLog.warn(TAG, "引导页无数据，取网络数据--->");
					if (result) {
						HttpResponse2 response = HttpHelper.get(
								UrlPreference.getInstance().getCategoryListUrl(),
								RequestHeaders.buildHeaders(true, false, false));
						// Only a 200 response is parsed and cached. Any other status leaves
						// entries null, and message 2 then falls back to the saved order or to
						// loadCategories.
						if (response != null && response.getStatusCode() == 200) {
							String json = response.getBody();
							if (json != null) {
								entries = parseCategories(json);
								FileUtils.writeBytes(categoryTitleCacheKey, json.getBytes());
							}
						}
					}
				} else {
					entries = guideEntries;
				}
				
				Message message = new Message();
				message.obj = entries;
				message.what = 2;
				sendMessage(message);
			} catch (ApiException e) {
				e.printStackTrace();
				try {
					entries = loadCategories();
					Message message = new Message();
					message.obj = entries;
					message.what = 2;
					sendMessage(message);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				sendMessage(message);
			}	
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		String json = null;
		switch (msg.what) {
		case 2:
			loadingLayout.setVisibility(View.GONE);
			categoryEntries = (ArrayList<CategoryTitleEntry>) msg.obj;
			// Holds the order saved by earlier loads and by reorderCategories.
			json = JsonCache.getInstance().loadCache("json_object", "101");
			ArrayList<CategoryTitleEntry> list = null;
			if (json != null && json.length() > 0) {
				try {
					list = parseCategories(json);
				} catch (JSONException e) {
					e.printStackTrace();
					list = categoryEntries;
				} 
				// Titles in the saved order are updated to the fresh names by matching category
				// id, so a renamed category keeps its saved position.
				if (categoryEntries != null && list != null) {
					for (CategoryTitleEntry entry : list) {
						for (CategoryTitleEntry category : categoryEntries) {
							if (entry.getCategoryId() == category.getCategoryId()
									&& !entry.getTitle().equals(category.getTitle())) {
								entry.setTitle(category.getTitle());
								break;
							}
						}
					}
				}

				if(categoryEntries != null && list != null)
				{
					// Iterating backwards lets entries be removed by index without skipping any.
					// Saved entries missing from the fresh list are dropped, and fresh entries not
					// yet saved are appended at the end. Both checks use List.contains, so they
					// depend on CategoryTitleEntry's equals.
					for (int i = list.size() - 1; i >= 0; i--) {
						if (!categoryEntries.contains(list.get(i))) {
							list.remove(i);
						}
					}

					int size = categoryEntries.size();
					for(int i = 0; i < size; i++)
					{
						if(!list.contains(categoryEntries.get(i)))
						{
							list.add(categoryEntries.get(i));
						}
					}
				}
			} else if (categoryEntries != null) {
				list = categoryEntries;
			} else {
				try {
					categoryEntries = loadCategories();
					list = categoryEntries;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The merged list is written back even when it is null; in that case toJson stores an
			// empty category array.
			JsonCache.getInstance().saveCache("json_object", "101",
					toJson(list));
			if (list != null) {
				// Tab names start with 推荐 and then take every other title except the one with id
				// 1. Because parseCategories puts the 推荐 entry first, names line up with entries
				// when that entry has id 1; e.g. [推荐(1), 娱乐(2), 音乐(3)] gives [推荐, 娱乐, 音乐].
				categoryNames = new ArrayList<String>();
				categoryNames.add("推荐");
				int size = list.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						CategoryTitleEntry entry = list.get(i);
						if (entry.getCategoryId() != 1) {
							categoryNames.add(entry.getTitle());
						}
					}
				}
			}
			categoryEntries = list;
			// A new adapter is built on the child fragment manager each time, and the tab strip is
			// reattached so its tabs follow the new titles.
			pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(),
					categoryEntries, categoryNames);
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(selectedIndex);
			break;
		// Rebinds the pager after reorderCategories has reordered categoryEntries in place;
		// categoryNames already holds the new order.
		case 3:
			pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(),
					categoryEntries, categoryNames);
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			viewPager.setCurrentItem(selectedIndex);
			break;

		default:
			break;
		}
	}

	private ArrayList<CategoryTitleEntry> parseCategories(String json)
			throws JSONException {
		JSONObject res_content = new JSONObject(json);
		ArrayList<CategoryTitleEntry> list = new ArrayList<CategoryTitleEntry>();
		// Expects a categorys array whose items carry category_key and category_name; a missing
		// key throws JSONException to the caller.
		JSONArray categorys = (JSONArray) res_content.get("categorys");
		CategoryTitleEntry entry = null;
		int size = categorys.length();
		for (int i = 0; i < size; i++) {
			entry = new CategoryTitleEntry();
			JSONObject categoryObj = (JSONObject) categorys.get(i);
			entry.setCategoryId(categoryObj.getInt("category_key"));
			entry.setTitle(categoryObj.getString("category_name"));
			list.add(entry);
		}
		// The result always starts with a 推荐 entry, which is added with id 1 if the JSON had none.
		ensureRecommendFirst(list);
		return list;
	}

	private String toJson(List<CategoryTitleEntry> list) {
		if (list != null) {
			StringBuilder builder = new StringBuilder("{\"categorys\": [");
			for (CategoryTitleEntry entry : list) {
				// Each entry is followed by a comma and a space, and the last two characters are
				// cut afterwards so the array ends without a separator.
				builder.append("{\"category_key\": " + entry.getCategoryId());
				builder.append(", \"category_name\": \"" + entry.getTitle() + "\"}, ");
			}
			StringBuilder builder2 = new StringBuilder(builder.subSequence(0,
					builder.length() - 2));
			builder2.append("], \"length\": " + list.size() + "}");
			VoiceLog.debug("mytest", builder2.toString());
			return builder2.toString();
		} else {
			// A null list is stored as an empty array with length 0.
			return "{\"categorys\": [], \"length\": 0}";
		}
	}

	private ArrayList<CategoryTitleEntry> loadCategories() throws JSONException {
		ArrayList<CategoryTitleEntry> list = new ArrayList<CategoryTitleEntry>();
		// Falls back to defaultCategoryJson when the cache file is missing or empty; a corrupt
		// file throws JSONException to the caller.
		if (FileUtils.exists(categoryTitleCacheKey)) {
			String json = FileUtils.readString(categoryTitleCacheKey);
			if (!TextUtils.isEmpty(json)) {
				list = parseCategories(json);
			} else {
				list = parseCategories(defaultCategoryJson);
			}
		} else {
			list = parseCategories(defaultCategoryJson);
		}
		return list;
	}
	
	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}
	
	public boolean isFindMoreShown() {
		return findMoreShown;
	}

	public void selectPage(int index) {
		viewPager.setCurrentItem(index);
	}

	public void reorderCategories(FindMoreFragment fragment, int selectedIndex) {
		// Runs only when FindMoreFragment flagged a change; the flag is cleared before the pager
		// is rebound.
		if (refreshPending) {
			Log.i("mytest", ">>>>>>>>>>>>开始刷新viewpager的内容");
			this.selectedIndex = selectedIndex;
			if(fragment != null) {
				categoryNames = (ArrayList<String>) fragment.getCategoryNames();
			}
			int size = categoryNames.size();
			// Moves entries into the order of categoryNames: for each position i, the first entry
			// at or after i with the matching title is moved to i. For example, names [推荐, 音乐, 娱乐]
			// and entries [推荐, 娱乐, 音乐]: at i = 1, j = 2 matches 音乐, which is moved to 1, giving
			// [推荐, 音乐, 娱乐]. The inner loop reads entries up to the names' size, so entries must be
			// at least as long.
			for (int i = 0; i< size; i++) {
				String name = categoryNames.get(i);
				for (int j = i; j <size; j++) {
					CategoryTitleEntry entry = categoryEntries.get(j);
					if (entry.getTitle().equals(name)) {
						categoryEntries.remove(entry);
						categoryEntries.add(i,entry);
						break;
					}
				}
			}
			refreshPending = false;
			Message message = new Message();
			message.obj = categoryEntries;
			// Message 3 rebuilds the adapter on the UI thread from the reordered list and opens
			// selectedIndex.
			message.what = 3;
			sendMessage(message);
			VoiceLog.debug("mytest", categoryNames + "发现页的标题");
			saveCategories(categoryNames);
		}
	}
	
	/**
	 * Persists categoryEntries, not the given names, under the JsonCache keys that message 2 reads
	 * on the next load.
	 */
	private void saveCategories(ArrayList<String> list) {
		JsonCache.getInstance().saveCache("json_object", "101",
				toJson(categoryEntries));
	}

	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			if (findMoreFragment != null && findMoreShown) { // 此时说明是退出了findMoreFragment
				// Only an exit from sort mode reorders; a plain pick is handled by
				// FindMoreFragment calling selectPage itself.
				if(findMoreFragment.isSortMode())
				{
					//更新界面排序情况
					reorderCategories(findMoreFragment, findMoreFragment.getSelectedIndex());
				}
				findMoreShown = false;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.discover_tab_more:
			// The overlay cannot open until message 2 has produced tab names.
			if (categoryNames != null) {
				// 添加findMoreFragment
				VoiceLog.info("devuser", "onClick : start fragment to show the more tab");
				// The overlay gets a copy of the names and the current page, so categoryNames
				// stays unchanged until reorderCategories takes the overlay's list.
				findMoreFragment = FindMoreFragment.newInstance(
						new ArrayList<String>(categoryNames), viewPager.getCurrentItem());
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.discover_find_more_tab_fl,
						findMoreFragment, FindMoreFragment.class.getSimpleName())
						.addToBackStack((String) null).commit();
				// Runs the transaction at once, while findMoreShown is still false, so the
				// listener ignores the back-stack change from this add and reacts only to the
				// later pop.
				activity.getSupportFragmentManager().executePendingTransactions();

				UmengEventReporter.getInstance().onEvent(hostActivity, "open_findtab");
				findMoreShown = true;
			}
			break;

		}
	}
    
    /**
     * 确保推荐类放在第一个位置
     */
    public void ensureRecommendFirst(ArrayList<CategoryTitleEntry> list) {
    	boolean flag = false;
    	// Moves the first entry titled 推荐 to the front. The loop breaks right after changing the
    	// list, because continuing a for-each over a modified ArrayList would throw
    	// ConcurrentModificationException.
    	for (CategoryTitleEntry entry : list) {
    		if ("推荐".equals(entry.getTitle())) {
    			list.remove(entry);
    			list.add(0, entry);
    			flag = true;
    			break;
    		}
    	}
    	
    	// With no such entry, a new 推荐 entry with id 1 is inserted at the front.
    	if (!flag) {
    		CategoryTitleEntry entry = new CategoryTitleEntry();
    		entry.setTitle("推荐");
    		entry.setCategoryId(1);
    		list.add(0, entry);
    	}
    }
}
