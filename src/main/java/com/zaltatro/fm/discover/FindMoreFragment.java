/*
 * Shows an overlay listing all category names, where the user can pick a page or drag to reorder;
 * it then animates itself away and pops the back stack. DiscoverFragment creates it with the names
 * and current page. When the pop fires DiscoverFragment's back stack listener, it reads the result
 * through isSortMode, getCategoryNames and getSelectedIndex. A plain pick instead calls
 * DiscoverFragment.selectPage directly after the exit animation, and setRefreshPending on the
 * parent marks that a new order should be applied.
 */
package com.zaltatro.fm.discover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.KGFindMoreViewList;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.ArrayList;
import java.util.List;

public class FindMoreFragment extends BaseWorkerFragment implements View.OnClickListener {

	private List<String> categoryNames;
	private KGFindMoreViewList listView;
	private int selectedIndex;
	private TextView sortButton;
	private TextView titleView;
	private TextView moreTabSortButton;
	private ImageButton finishButton;
	private boolean sortMode; // 标志是否进入排序模式
	private boolean selectionChanged; // 标志是否改变tab定位
	private FrameLayout cancelLayout;
	private LinearLayout titleLayout;
	private FrameLayout allTitleLayout;
	private static final String TAG = FindMoreFragment.class.getSimpleName();
	/**
	 * Time of the last accepted finish or cancel tap, used to ignore repeats within one second.
	 */
	private long lastClickTime = 0l;
	private FragmentManager fragmentManager;
	private DiscoverFragment parentFragment;//FindMoreFragment的父fragment
	
	public static final FindMoreFragment newInstance(List<String> names, int selectedIndex) {
		FindMoreFragment fragment = new FindMoreFragment();
        Bundle bundle = new Bundle();
        // The cast requires an ArrayList; DiscoverFragment passes a fresh copy.
        bundle.putStringArrayList("data", (ArrayList<String>) names);
        bundle.putInt("index", selectedIndex);
        fragment.setArguments(bundle);
        VoiceLog.info(TAG, "newInstance");
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		if (bundle.containsKey("data")) {
			categoryNames = bundle.getStringArrayList("data");
		}
		if (bundle.containsKey("index")) {
			selectedIndex = bundle.getInt("index");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		VoiceLog.info(TAG, "start to onCreateView in " + FindMoreFragment.class.getSimpleName());
		View findMoreTabView = inflater.inflate(R.layout.fragment_discover_more_tab, container, false);
		finishButton = (ImageButton) findMoreTabView.findViewById(R.id.more_tab_finish_btn);
		sortButton = (TextView) findMoreTabView.findViewById(R.id.more_tab_sort_btn);
		titleView = (TextView) findMoreTabView.findViewById(R.id.more_tab_title);
		listView = (KGFindMoreViewList) findMoreTabView.findViewById(R.id.more_tab_list);
		// Same view id as sortButton, so both fields refer to one view.
		moreTabSortButton = (TextView) findMoreTabView.findViewById(R.id.more_tab_sort_btn);
		cancelLayout = (FrameLayout) findMoreTabView.findViewById(R.id.more_tab_cancel_fl);
		titleLayout = (LinearLayout) findMoreTabView.findViewById(R.id.more_tab_title_ll);
		allTitleLayout = (FrameLayout) findMoreTabView.findViewById(R.id.more_tab_all_title_fl);
		finishButton.setOnClickListener(this);
		moreTabSortButton.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		allTitleLayout.setOnClickListener(null);
		finishButton.setContentDescription(getActivity().getString(R.string.accessibility_tips_no_more_tips));
		listView.setItems(categoryNames, selectedIndex, null);
		listView.setOnItemActionListener(new KGFindMoreViewList.OnItemActionListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				
				// In sort mode the tap also sets the parent's refresh flag, so the pop applies the
				// new order and the tapped index through reorderCategories. Otherwise the page is
				// selected when the exit animation ends.
				selectionChanged = true;
				if (parentFragment != null && !sortMode) {
					selectedIndex = position;
					dismissFragment();
				} else if(parentFragment != null) {
					selectedIndex = position;
					parentFragment.setRefreshPending(true);
					dismissFragment();
				}
			}
			
			@Override
			public void onItemLongClick(View movingView) {
				// A long press starts dragging and switches to sort mode; the analytics event is
				// sent only on the first switch.
				sortButton.setText("完成");
				titleView.setText("拖动排序");
				if(!sortMode) {
					UmengEventReporter.getInstance().onEvent(hostActivity, "sort_findtab");
				}
				sortMode = true;
			}

		});
		return findMoreTabView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentManager = ((FmBaseWorkerFragmentActivity)getActivity()).getSupportFragmentManager();
		// The parent is looked up by its class-name tag in the activity's fragment manager, so
		// DiscoverFragment must have been added under that tag.
		if (null != fragmentManager.findFragmentByTag(DiscoverFragment.class.getName())) {
			parentFragment = (DiscoverFragment)fragmentManager.findFragmentByTag(DiscoverFragment.class.getName());
			VoiceLog.info(TAG, "------------>>>>>>>>mParent is exits>>>>>>>>>--------------");
		}
		
		sortMode = false;
		selectionChanged = false;
		// Clears any pending refresh so reorderCategories runs only for changes made in this
		// overlay.
		parentFragment.setRefreshPending(false);
		// The cancel area is dimmed while the overlay is shown and cleared again in
		// dismissFragment.
		cancelLayout.setBackgroundColor(Color.parseColor("#88000000"));
		Animation am = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_tab_more_bt_in);
		finishButton.startAnimation(am);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.moretab_transform_in);
		listView.startAnimation(animation);
		Animation showanim=AnimationUtils.loadAnimation(getActivity(), R.anim.moretab_show_in);
		titleLayout.startAnimation(showanim);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void handleWorkerMessage(Message msg) {
		
	}
	
	/**
	 * 获取排列后的分类titles
	 */
	public List<String> getCategoryNames() {
		return categoryNames;
	}
	
	/**
	 * 是否处于排序模式
	 */
	public boolean isSortMode() {
		return sortMode;
	}
	
	/**
	 * 获取选择的分类index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_tab_finish_btn:
		case R.id.more_tab_cancel_fl:
			// Taps within 1000 ms of the last accepted one are ignored; e.g. a second tap 400 ms
			// later does nothing, so dismissFragment runs once.
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				lastClickTime = System.currentTimeMillis();
				
				if(sortMode) {
					parentFragment.setRefreshPending(true);
				}
				// exitEditMode returns the index to report as selected, which reorderCategories
				// uses as the page to show.
				selectedIndex = listView.exitEditMode();
				dismissFragment();
			}
			break;
		case R.id.more_tab_sort_btn:
			// Toggles edit mode. Leaving it keeps sortMode true, so the order is still applied on
			// exit; entering it marks the parent for refresh.
			if(listView.isEditing()) {
				sortButton.setText("排序");
				titleView.setText("所有分类");
				listView.setEditMode(false);
				sortMode = true;
			} else {
				sortButton.setText("完成");
				titleView.setText("拖动排序");
				listView.setEditMode(true);
				if(!sortMode) {
					UmengEventReporter.getInstance().onEvent(hostActivity, "sort_findtab");
				}
				sortMode = true;
				parentFragment.setRefreshPending(true);
			}
			break;
		default:
			break;
		}
	}

	public void dismissFragment() {
		VoiceLog.info(TAG, "begin to finish this fragment");
		cancelLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
		Animation am = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_tab_more_bt_out);
		finishButton.startAnimation(am);
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.moretab_transform_out);
		listView.startAnimation(animation);
		Animation showanim = AnimationUtils.loadAnimation(getActivity(), R.anim.moretab_show_out);
		titleLayout.startAnimation(showanim);
		// The list is hidden as its exit animation starts; when the animation ends, a plain pick
		// selects that page on the parent.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				listView.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				allTitleLayout.setVisibility(View.GONE);
				if (!sortMode && selectionChanged) {
					parentFragment.selectPage(selectedIndex);
				}
			}
		});
		
		// The back stack is popped only after the title animation ends, so the overlay stays until
		// the animations finish. The pop fires DiscoverFragment's back stack listener, which then
		// reads this fragment's state.
		showanim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				fragmentManager.popBackStack();
				System.gc();
			}
		});
		
	}
}
