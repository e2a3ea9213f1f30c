/*
 * Shows a looping, auto-advancing banner carousel with dot indicators and acts on banner taps
 * according to each banner's type. setBanners pads the list with a copy of the last entry in front
 * and a copy of the first entry at the end, hands it to BannerPagerAdapter and starts at index 1.
 * When a padding page is selected, the page listener jumps without animation to the real page it
 * copies, so swiping seems endless. Auto-play posts one delayed step, each step that ends in the
 * idle scroll state posts the next, and touches cancel the pending step.
 */
package com.zaltatro.fm.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import java.util.ArrayList;

/**
 * 推荐页的横幅轮播view
 */
public class BannerView extends LinearLayout {

    private View rootView;
    private ImageCycleViewPager viewPager;
    private ArrayList<BannerEntry> banners;
    private BannerPagerAdapter bannerAdapter;
    private Handler handler = new Handler();
    /**
     * Pager index of the selected page in the padded list; starts at 1 because index 0 holds the
     * padding copy.
     */
    private int currentPosition = 1;

    private ViewGroup indicatorGroup;
    private float density;

    private ImageView indicatorImage = null;
    private ImageView[] indicators = null;
    private int pageIndex = 0, pendingIndex = 0;
    private Toast toast;
    private int source;
    private ProgramListAdapter programAdapter;
    private Activity activity;

    public BannerView(Activity context,int source, ProgramListAdapter adapter) {
        super(context);
        this.activity=context;
        this.source = source;
        this.programAdapter = adapter;
        init(context);
    }

    public void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;

        this.rootView =
                LayoutInflater.from(context).inflate(R.layout.recommend_banner_viewpager, null);

        addView(rootView);
        viewPager = (ImageCycleViewPager) rootView.findViewById(R.id.hot_viewpager);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        int screenWidth = AppUtils.getScreenWidth(activity);
        params.width = screenWidth;
        // Keeps a 32:13 aspect ratio; e.g. a 1080 px wide screen gives (int)(1080 / 32.0 * 13.0) =
        // 438 px.
        params.height = (int) (screenWidth / 32.0 * 13.0);

        viewPager.setLayoutParams(params);
        indicatorGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);

        banners = new ArrayList<BannerEntry>();

        viewPager.setOffscreenPageLimit(10);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any action other than ACTION_UP cancels the pending auto-step, and lifting the
                // finger schedules a new one. Returning false leaves the event to the pager, so
                // swipes still work.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startAutoPlay();
                        break;
                    default:
                        stopAutoPlay();
                        break;
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setListener(new ImageCycleViewPager.OnItemClickListener() {

            @Override
            public void onClick() {
                com.umeng.analytics.MobclickAgent.onEvent(getContext(), "discover_banner");
                int position = viewPager.getCurrentItem();
                final BannerEntry entry = banners.get(position);
                VoiceLog.debug("marlow","type="+entry.getType());
                // The type is the banner type as a decimal string. 0 plays the channel
                // whose key is channelKey, 1 opens program info for recordPlayKey, 2 opens the
                // link URL. Other values do nothing.
                int type = Integer.parseInt(entry.getType());
                switch(type) {
                    case 0:
                        VoiceLog.debug("marlow","channelkey="+entry.getChannelKey());
                        final int channelKey = entry.getChannelKey();
                        // The data-use warning appears only when that preference is on, the
                        // network is connected and its type is not "wifi". Confirming turns the
                        // preference off before playing, so later taps play at once.
                        if (AppPreferences.getInstance().getWifiFlowOnPlay() &&
                                !NetworkUtil.getNetworkType(activity).equals("wifi") && NetworkUtil.isNetworkConnected(activity)) {
                            try {
                                DialogHelper.showDataFlowWarning(activity, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 播放
                                        AppPreferences.getInstance().setWifiFlowOnPlay(false);
                                        playChannel(channelKey);
                                    }
                                });
                            } catch (Exception e) {
                                // If the dialog cannot be shown, the exception is printed and
                                // nothing plays.
                                e.printStackTrace();
                            }

                        } else {
                            playChannel(channelKey);
                        }

                        break;
                    case 1:
						// The debounce time lives in the program list adapter, so a banner tap and
						// a list tap within 1000 ms of each other count as one. Without an adapter
						// there is no debounce.
						if (programAdapter != null) {
							if(System.currentTimeMillis()-programAdapter.lastClickTime<1000){
								return;
							}
							programAdapter.lastClickTime = System.currentTimeMillis();						
						}
                        int key = entry.getRecordPlayKey();
                        ProgramInfoFragment fragment = new ProgramInfoFragment();
                        Bundle b = new Bundle();
                        b.putInt("key", key);
                        VoiceLog.debug("marlow","key="+key);
                        fragment.setArguments(b);
                        // Replaces the secondary fragment container and adds the transaction to
                        // the back stack, so Back returns to this page.
                        MainActivity.instance.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.second_fragment_root, fragment, ProgramInfoFragment.class.getSimpleName())
                                .addToBackStack(null)
                                .commit();
                        break;
                    case 2:
                        Intent it = new Intent();
                        it.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(entry.getLinkUrl());
                        it.setData(uri);
                        activity.startActivity(it);
                        break;
                }
            }
        });
    }

    public void setVisible(boolean visible) {
        if(visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void playChannel(long channelKey) {
        // Looks up the channel by key in the local radio table, passing the key as a string
        // argument. The first match is played, and a null or empty result shows a toast instead.
        ArrayList<RadioEntry> entries = (ArrayList<RadioEntry>) RadioLocationDao.getInstance().query("key= ?", new String[]{"" + channelKey}, null);
        if (entries != null && entries.size() > 0) {
            RadioPlaybackManager
                    .getInstance()
                    .startPlayActivity(activity, entries, 0, entries.get(0).getCount(), channelKey);


        } else {
            // 频道不存在
            showToast(R.string.channel_not_exist);
        }
    }

    /**
     * One Toast is created lazily and reused, so repeated calls change the text of that one toast.
     * Nothing shows when there is no activity.
     */
    public void showToast(int resourceId) {
        if (activity != null) {
            if (toast == null)
                toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

            toast.setText(resourceId);
            toast.show();
        }
    }

    public void resumeAutoPlay() {
        startAutoPlay();
    }

    public void pauseAutoPlay() {
        stopAutoPlay();
    }

    private void startAutoPlay() {
        // Removing first keeps at most one auto-step pending, however often this is called.
        stopAutoPlay();
        // Auto-play is a single step after 3000 ms, not a repeating timer. The next step is posted
        // when the pager returns to the idle scroll state.
        handler.postDelayed(autoScrollRunnable, 3000);
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    private Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if(banners != null) {
                int count = banners.size();
                // Steps only while a later page exists. With the padded list [C, A, B, C, A] and
                // currentPosition 3, it moves to 4, the copy of A, and onPageSelected then jumps
                // back to 1.
                if(count > 1 && currentPosition < (count - 1)) {
                    // 暂时把默认的scroller设置成自己定义的，这样可以控制动画的速度
                    if(viewPager.isUseDefaultScroller()) {
                        viewPager.useCustomScroller();
                    }
                    viewPager.setCurrentItem(currentPosition + 1, true);
                }
            }
        }
    };

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Reaching the idle state after a swipe or an auto-step schedules the next step, which
            // keeps auto-play running.
            switch(state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    startAutoPlay();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Example with the padded list [C, A, B, C, A]: selecting 0 records 3 and, after 400
            // ms, jumps to the real C. Selecting 4 records 1 and jumps to the real A. The delay
            // lets the smooth scroll onto the copy finish first.
            currentPosition = position;
            // 循环滚动， position == 0这个图片是adapter最后一张图，静默切换
            if (position == 0) {
                currentPosition = banners.size() - 2;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentPosition, false);
                    }
                }, 400);
            } else if (position == banners.size() - 1) {
                currentPosition = 1;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentPosition, false);
                    }
                }, 400);
            }

            // The dots count only real banners, so pager index 1 maps to dot 0; in the example
            // above, index 3 lights dot 2.
            pageIndex = currentPosition - 1;
            for (int i = 0; i < indicators.length; i++) {

                if (pageIndex == i) {
                    indicators[i]
                            .setBackgroundResource(R.drawable.piont_focus);
                } else {
                    indicators[i]
                            .setBackgroundResource(R.drawable.piont_not_focus);
                }
            }
        }

    }

    /**
     * Expects the padded list, so it builds size - 2 dots, one per real banner, and marks the
     * first dot to match the start at index 1.
     */
    public void setIndicators(ArrayList<BannerEntry> banners) {
        indicatorGroup.removeAllViews();
        int count = banners.size() - 2;
        // 小圆点
        if (indicators != null) {
            indicators = null;
        }

        indicators = new ImageView[count];

        for (int i = 0; i < count; i++) {
            indicatorImage = new ImageView(activity);

            // 设置圆点的属性，及显示的内容
            int margin = 3;
            // Dot side is 3 px plus 5 dp; at density 2.0 that is (int)(3 + 10.0) = 13 px. The
            // margins are raw pixels.
            int widthAndHeight = (int) (margin + (density * 5));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(widthAndHeight,
                            widthAndHeight);
            params.setMargins(5, 20, 5, 10);
            indicatorImage.setLayoutParams(params);

            indicators[i] = indicatorImage;
            if (i == 0) { // 初始默认选择第一个
                indicators[i].setBackgroundResource(R.drawable.piont_focus);
            } else {
                indicators[i]
                        .setBackgroundResource(R.drawable.piont_not_focus);
            }

            indicatorGroup.addView(indicators[i]);
        }
    }

    /**
     * The list must not be empty, because get(size - 1) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public void setBanners(ArrayList<BannerEntry> banners) {
        if(this.banners == null) {
            this.banners = new ArrayList<BannerEntry>();
        } else {
            this.banners.clear();
        }

        BannerEntry last = banners.get(banners.size() - 1);
        BannerEntry first = banners.get(0);

        this.banners.addAll(banners);
        // Builds [last, all entries, first]; e.g. [A, B, C] becomes [C, A, B, C, A]. After the
        // insert at 0 the list holds size + 1 elements, so index size + 1 is its end.
        this.banners.add(0, last);
        this.banners.add(banners.size() + 1, first);

        setIndicators(this.banners);

        // The first call creates the adapter and attaches it to the pager. Later calls only
        // refresh the adapter's own copy.
        if(bannerAdapter != null) {
            bannerAdapter.updateBanners(this.banners);
        } else {
    		bannerAdapter = new BannerPagerAdapter(activity, this.banners);
    		bannerAdapter.setLoop(true);
    		viewPager.setAdapter(bannerAdapter);
        }

		// Starts on the first real banner, index 1, without animation.
		viewPager.setCurrentItem(1, false);

		startAutoPlay();

    }

    /**
     * Drops the padded list and the adapter's copy. A later setBanners rebuilds both, since each
     * handles a null list.
     */
    public void release() {
        if(banners != null) {
            banners.clear();
            banners = null;
        }

        if(bannerAdapter != null) {
            bannerAdapter.recycle();
        }

        if(indicators != null) {
            indicators = null;
        }
    }
}
