/*
 * Shows a four-page bill screen (recharge, purchase, income and withdraw) in a ViewPager, kept in
 * step with four clickable tab labels and a sliding underline a quarter of the screen wide.
 * onCreate must run initViews before initFragments, because initFragments uses the title and pager
 * found there. The tab index is shared through its own AppPreferences key: tab clicks and
 * onDestroy write it, and initFragments reads it back to reopen the last page. Page order, tab
 * array order and the indices in onClick all run 0 to 3 in the same sequence and must stay
 * aligned.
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
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;

import java.util.ArrayList;

import com.zaltatro.fm.preference.AppPreferences;
/**
 * @Description :dj的财富账单页面
 */
public class DjBillActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ImageView backImage;
	private TextView titleText;
	private ViewPager viewPager;
	private ListFragmentPagerAdapter pagerAdapter;
	/**
	 * Kept as a field because onPageSelected uses its size as the number of tabs to restyle.
	 */
	private ArrayList<Fragment> fragments = null;
	
	private TextView rechargeTab;
	private TextView purchaseTab;
	private TextView incomeTab;
	private TextView withdrawTab;
	
	private TextView[] tabs;
	
	//充值、消费、收入、提现四个标签页
	private RechargeFragment rechargeFragment; 
	private PurchaseFragment purchaseFragment;
	private IncomeFragment incomeFragment;
	private WithdrawFragment withdrawFragment;
	
	private View indicator;
	private int indicatorOffset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.djbill_fragment_layout);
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
		// A limit of 3 keeps all three other pages alive beside the current one, so no fragment of
		// the four is torn down while switching tabs.
		viewPager.setOffscreenPageLimit(3);
		
		rechargeTab = (TextView)findViewById(R.id.recharge_tab);
		purchaseTab = (TextView)findViewById(R.id.purchase_tab);
		incomeTab = (TextView)findViewById(R.id.income_tab);
		withdrawTab = (TextView)findViewById(R.id.withdraw_tab);
		
		rechargeTab.setOnClickListener(this);
		purchaseTab.setOnClickListener(this);
		incomeTab.setOnClickListener(this);
		withdrawTab.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}




	private void initFragments() {
		titleText.setText("账单");
		FragmentManager manager = getSupportFragmentManager();
		// Each lookup reuses an instance the fragment manager still holds under the class-name
		// tag, such as after recreation, and creates a new fragment only when none is found.
		rechargeFragment = (RechargeFragment)manager.findFragmentByTag(RechargeFragment.class.getName());
		if(rechargeFragment ==null){
			rechargeFragment = new RechargeFragment();
		}
		purchaseFragment = (PurchaseFragment)manager.findFragmentByTag(PurchaseFragment.class.getName());
		if(purchaseFragment ==null){
			purchaseFragment = new PurchaseFragment();
		}
		incomeFragment = (IncomeFragment)manager.findFragmentByTag(IncomeFragment.class.getName());
		if(incomeFragment ==null){
			incomeFragment = new IncomeFragment();
		}
		withdrawFragment = (WithdrawFragment)manager.findFragmentByTag(WithdrawFragment.class.getName());
		if(withdrawFragment ==null){
			withdrawFragment = new WithdrawFragment();
		}
		fragments = new ArrayList<Fragment>();
		fragments.add(rechargeFragment);
		fragments.add(purchaseFragment);
		fragments.add(incomeFragment);
		fragments.add(withdrawFragment);
		
		pagerAdapter = new ListFragmentPagerAdapter(manager, fragments);
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setOnPageChangeListener(this);
		
		indicator = findViewById(R.id.indecator);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// A quarter of the screen width, so the underline covers exactly one of the four tabs.
		params.width = ScreenSize.width/4;
		indicator.setLayoutParams(params);
		
		tabs = new TextView[4];
		tabs[0] = rechargeTab;
		tabs[1] = purchaseTab;
		tabs[2] = incomeTab;
		tabs[3] = withdrawTab;
		// Reads the index that onClick and onDestroy store; the line below logs it for debugging.
		viewPager.setCurrentItem(AppPreferences.getInstance().getDjBillTabIndex());//恢复上次停留的标签页
		VoiceLog.debug("mytest", "最后一次停留的界面-->"+AppPreferences.getInstance().getDjBillTabIndex());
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
		case R.id.recharge_tab:viewPager.setCurrentItem(0);AppPreferences.getInstance().setDjBillTabIndex(0);break;
		case R.id.purchase_tab:viewPager.setCurrentItem(1);AppPreferences.getInstance().setDjBillTabIndex(1);break;
		case R.id.income_tab:viewPager.setCurrentItem(2);AppPreferences.getInstance().setDjBillTabIndex(2);break;
		case R.id.withdraw_tab:viewPager.setCurrentItem(3);AppPreferences.getInstance().setDjBillTabIndex(3);break;
		}
	}

	//滚动
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}
	@Override
	public void onPageScrolled(int i, float arg1, int arg2) {
		// With a 1080 px screen each tab is 270 px; on page 1 scrolled a quarter of the way toward
		// page 2 (i=1, arg1=0.25) the underline moves 270 × 1.25 = 337.5, cast to 337 px.
		indicatorOffset = (int) (ScreenSize.width/4f * ( i + arg1));
		com.nineoldandroids.view.ViewHelper.setTranslationX(indicator, indicatorOffset);
	}
	//选中
	@Override
	public void onPageSelected(int pos) {
		// Each tab is reset to the unselected style and the tab at pos is set to selected. The
		// loop runs once per fragment, so tabs and fragments must stay the same length or the
		// index goes out of range.
		for(int i=0;i<fragments.size();i++){
			tabs[i].setTextAppearance(this, R.style.tab_unselect);
			tabs[pos].setTextAppearance(this, R.style.tab_selected);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also saves a page reached by swiping, which onClick alone would not record.
		AppPreferences.getInstance().setDjBillTabIndex(viewPager.getCurrentItem());
	}

	 
}
