/*
 * Shows a two-page bill screen (recharge and purchase) in a ViewPager, kept in step with two
 * clickable tab labels and a sliding underline. onCreate must run initViews before initFragments,
 * because initFragments uses the title and pager that initViews looks up. The selected tab index
 * is shared through AppPreferences: a tab click and onDestroy write it, and initFragments reads it
 * to reopen the last page.
 */
package com.zaltatro.fm.mycenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.ScreenSize;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.framework.component.base.ListFragmentPagerAdapter;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;

import java.util.ArrayList;

import com.zaltatro.fm.preference.AppPreferences;
/**
 * @Description :账单页面，包含充值和消费两个标签页
 */
public class BillActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ImageView backImage;
	private TextView titleText;
	private ViewPager viewPager;
	private ListFragmentPagerAdapter pagerAdapter;
	
	private TextView rechargeTab;
	private TextView purchaseTab;
	
	private TextView[] tabs;
	
	private RechargeFragment rechargeFragment;
	private PurchaseFragment purchaseFragment;
	private View indicator;
	private int indicatorOffset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_fragment_layout);
		initViews();
		initFragments();
		initData();
		// Limits the swipe-back gesture to a 30 dp strip along the screen edge.
		getSwipeBackLayout().setEdgeSize(DisplayUtil.dpToPx(30.0F));
	}

	
	private void initViews() {
		backImage = (ImageView)findViewById(R.id.common_title_back_image);
		titleText = (TextView)findViewById(R.id.common_title_txt);
		viewPager = (ViewPager)findViewById(R.id.content);
		
		rechargeTab = (TextView)findViewById(R.id.recharge_tab);
		purchaseTab = (TextView)findViewById(R.id.purchase_tab);
		
		rechargeTab.setOnClickListener(this);
		purchaseTab.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}




	private void initFragments() {
		titleText.setText("账单");
		FragmentManager manager = getSupportFragmentManager();
		// Reuses an instance the fragment manager still holds under the class-name tag, such as
		// after the activity is recreated, and creates a new one only when none is found.
		rechargeFragment = (RechargeFragment)manager.findFragmentByTag(RechargeFragment.class.getName());
		if(rechargeFragment ==null){
			rechargeFragment = new RechargeFragment();
		}
		purchaseFragment = (PurchaseFragment)manager.findFragmentByTag(PurchaseFragment.class.getName());
		if(purchaseFragment ==null){
			purchaseFragment = new PurchaseFragment();
		}
		// List order fixes page order: index 0 is recharge and 1 is purchase, matching tabs[0],
		// tabs[1] and the ids handled in onClick.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(rechargeFragment);
		fragments.add(purchaseFragment);
		pagerAdapter = new ListFragmentPagerAdapter(manager, fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		indicator = findViewById(R.id.indecator);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// Half the screen width, so the underline covers exactly one of the two tabs.
		params.width = ScreenSize.width/2;
		indicator.setLayoutParams(params);
		
		tabs = new TextView[2];
		tabs[0] = rechargeTab;
		tabs[1] = purchaseTab;
		
		viewPager.setCurrentItem(AppPreferences.getInstance().getBillTabIndex(), false);//恢复上次停留的标签页
	}

	private void initData() {
		
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.common_title_back_image: this.finish();break;
		case R.id.recharge_tab:viewPager.setCurrentItem(0, false);AppPreferences.getInstance().setBillTabIndex(0);break;
		case R.id.purchase_tab:viewPager.setCurrentItem(1, false);AppPreferences.getInstance().setBillTabIndex(1);break;
		}
	}

	//滚动
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}
	@Override
	public void onPageScrolled(int i, float arg1, int arg2) {
		// Position plus offset fraction gives a continuous page value; on a 1080 px screen,
		// halfway from page 0 to 1 (i=0, arg1=0.5) gives 540 × 0.5 = 270 px.
		indicatorOffset = (int) (ScreenSize.width/2f * ( i + arg1));
		com.nineoldandroids.view.ViewHelper.setTranslationX(indicator, indicatorOffset);
	}
	//选中
	@Override
	public void onPageSelected(int pos) {
		// Any position other than 0 is treated as the purchase page, which holds only while the
		// adapter has two fragments.
		if(pos == 0){
			tabs[0].setTextAppearance(this, R.style.tab_selected);
			tabs[1].setTextAppearance(this, R.style.tab_unselect);
		}else {
			tabs[0].setTextAppearance(this, R.style.tab_unselect);
			tabs[1].setTextAppearance(this, R.style.tab_selected);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also saves a page reached by swiping, which onClick alone would not record.
		AppPreferences.getInstance().setBillTabIndex(viewPager.getCurrentItem());
	}

	 
}
