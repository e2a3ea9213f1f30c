/*
 * Shows a banner carousel: a ViewPager sized to the screen width at a 640:180 ratio, a row of dot
 * indicators under it, and an auto-advance every 3000 ms. setBanners pads the list with a copy of
 * the last entry at the front and a copy of the first at the end. Swiping past either edge lands
 * on a copy, which onPageSelected then swaps for the real page without animation. Auto-advance
 * runs on one Handler: each settle into the idle scroll state re-arms a single delayed task, and
 * touches pause it. A click reads the entry at the pager's current position and, by its numeric
 * type, plays a channel or opens a programme fragment, web page, DJ space, DJ sign-up screen or
 * chat room.
 */
package com.zaltatro.fm.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.app.ScreenSize;
import com.zaltatro.fm.chatroom.helper.ChatRoomEnterHelper;
import com.zaltatro.fm.common.WebActivity;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.djspace.fragment.DjSpaceFragment;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.manager.PlayManager;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.registdj.RegistDJWelcomeActivity;
import com.zaltatro.fm.util.ModelManager;
import com.zaltatro.fm.util.NetTipDialogHelper;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.zaltatro.fm.preference.AppPreferences;
public class ImageCycleView extends LinearLayout {

    private Activity activity;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the view, normally
     * the UI thread. The auto-scroll task and the delayed page jumps therefore all run there and
     * may touch the pager.
     */
    private Handler handler = new Handler();

    /**
     * Adapter position of the shown page. It starts at 1 because position 0 holds the padding copy
     * of the last banner, and the indicator index is this value minus 1.
     */
    private int currentPosition = 1;
    private ImageCycleViewPager viewPager;
    private LinearLayout indicatorLayout;// 此viewgroup用来最底部的layout
    private ImageView[] indicators = null;// Viewpager里边的指示界面，每个对应viewpager里边的一个页面
    private int indicatorSize; // 底部小圆点图片的大小
    private float density;// 屏幕密度
    /**
     * Padded list the adapter shows. For n > 1 real entries it holds n + 2 items, with copies at
     * both ends; with one entry it holds only that entry.
     */
    private ArrayList<BannerEntry> banners;
    private BannerAdapter adapter;
    /**
     * One reused Toast, so a new message replaces the shown text instead of queueing another
     * toast.
     */
    private Toast toast;
    private View headerView;

    /**
     * Advances one page only when there are at least two items and the current one is not the
     * last. It does not repost itself; the next run is scheduled when the scroll settles into the
     * idle state.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (banners != null) {
                int pos = currentPosition;
                int count = banners.size() - 1;
                if (banners.size() > 1 && pos < count) {
                    if (viewPager.isFakeDragging()) {
                        viewPager.endFakeDrag();
                    }
                    viewPager.setCurrentItem(currentPosition + 1, true);
                }
            }
        }
    };

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Each time a scroll comes to rest, whether automatic or by hand, the 3000 ms wait
            // starts over; this is what keeps auto play going.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    restartAutoScroll();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Position 0 is the copy of the last real banner. With entries A,B,C the list is
            // [C,A,B,C,A], so landing on 0 sets currentPosition to 3 (the real C) and jumps there
            // without animation after 400 ms.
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
            // 更改指示器图片
            int index = currentPosition - 1;
            for (int i = 0; i < indicators.length; i++) {
                if (index == i) {
                    indicators[i].setBackgroundResource(R.drawable.point_focus);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.point_not_focus);
                }
            }

        }

    }

    public ImageCycleView(Activity activity) {
        super(activity);
        this.activity = activity;
        init(activity);
    }

    public ImageCycleView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        init(activity);
    }

    /**
     * Used when the view is inflated from XML. The context is cast to MainActivity, so this view
     * must be inflated with that activity as its context.
     */
    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (MainActivity) context;
        init(context);
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Dot size in pixels, from density: at density 2.0 it is 2*5+3 = 13 px square.
        indicatorSize = (int) (density * 5 + 3);
        // Inflated without a parent and then added, so the layout's root becomes a child of this
        // LinearLayout.
        this.headerView = LayoutInflater.from(context).inflate(R.layout.recommend_banner_viewpager, null);
        ImageCycleView.this.addView(headerView);

        viewPager = (ImageCycleViewPager) headerView.findViewById(R.id.hot_viewpager);
        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.cycle_linearlayout);

        // The cast needs the pager's parent in the layout to be a RelativeLayout. Height keeps
        // 640:180 to the screen width: 1080 px wide gives 1080/640*180 = 303.75, cut to 303 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager
                .getLayoutParams();
        layoutParams.width = ScreenSize.width;
        layoutParams.height = (int) (layoutParams.width / 640f * 180);
        viewPager.setLayoutParams(layoutParams);

        // Starts empty so banners is not null before setBanners, which refills this same list.
        banners = new ArrayList<BannerEntry>();

        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch other than a release or cancel pauses auto scroll so the page cannot
                // move under the finger. Release or cancel restarts the 3000 ms wait.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        restartAutoScroll();
                        break;
                    default:
                        cancelAutoScroll();
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnPageClickListener(new ImageCycleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick() {
                MobclickAgent.onEvent(getContext(), "radio_banner_click_count");
                // The current item indexes the padded list, the same list the adapter shows, so no
                // offset is applied.
                int pos = viewPager.getCurrentItem();
                BannerEntry entry = banners.get(pos);
                VoiceLog.debug("quinn", "type=" + entry.getType());
                // The type is a string parsed to int. A value with no case here, such as 5, does
                // nothing beyond the analytics event, and a non-numeric type throws
                // NumberFormatException.
                switch (Integer.parseInt(entry.getType())) {
                    case 0:// 播放对应电台
                        VoiceLog.debug("quinn", "channelkey=" + entry.getChannelKey());
                        final int channelKey = entry.getChannelKey();
                        // When getWifiFlowOnPlay() is true and the network is available but its
                        // type is not "wifi", playback waits on NetTipDialogHelper's dialog. Its
                        // click handler turns that preference off, then plays or shows the
                        // no-network toast.
                        if (AppPreferences.getInstance().getWifiFlowOnPlay()
                                && !NetworkUtil.getNetworkType(activity).equals("wifi")
                                && NetworkUtil.isNetworkAvailable(activity)) {
                            try {
                                NetTipDialogHelper.show(activity, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppPreferences.getInstance().setWifiFlowOnPlay(false);
                                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                                            showToast(R.string.no_network);
                                        } else {
                                            playChannel(channelKey);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returns whether or not the dialog could be shown; if show throws,
                            // nothing plays.
                            return;
                        }
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            showToast(R.string.no_network);
                            return;
                        }
                        playChannel(channelKey);
                        break;
                    case 1:// 跳转到节目单
                        ProgramInfoFragment fragment = new ProgramInfoFragment();
                        Bundle b = new Bundle();
                        b.putInt("key", entry.getKey());
                        VoiceLog.debug("quinn", "key=" + entry.getKey());
                        ModelManager.getInstance().startFragment(fragment, ProgramInfoFragment.class, b);
                        break;
                    case 2:// 跳转到相应Web界面
                        Intent intent = new Intent(activity, WebActivity.class);
                        // The URL goes through Uri.parse and back to a string before it is put
                        // under the "url" extra.
                        Uri uri = Uri.parse(entry.getUrl());
                        intent.putExtra("url", uri.toString());
                        activity.startActivity(intent);
                        break;
                    case 3:// 跳转到dj空间
                        DjSpaceFragment fragment2 = new DjSpaceFragment();
                        Bundle b2 = new Bundle();
                        b2.putString("DJ_ID", entry.getDjId());
                        // DJ_NAME is passed empty; only the id comes from the banner.
                        b2.putString("DJ_NAME", "");
                        ModelManager.getInstance().startFragment(fragment2, DjSpaceFragment.class, b2);
                        MobclickAgent.onEvent(activity,"V410_dj_tab_click_banner");
                        break;
                    case 4://跳转到成为dj界面
                        activity.startActivity(new Intent(KugouFMApplication.getAppContext(),
                                RegistDJWelcomeActivity.class));
                        break;
                    case 6:// 跳转到聊天室
                        ChatRoomEnterHelper.enterChatRoom(entry.getRoomId(), entry.getDjId());
                        break;
                }
            }
        });
    }

    /**
     * Looks up rows whose key column equals channelKey and starts playback at index 0 of the
     * result, passing the first row's count. A null or empty result only shows the
     * channel-not-exist toast.
     */
    private void playChannel(long channelKey) {
        ArrayList<RadioEntry> list = (ArrayList<RadioEntry>) RadioLocationDao.getInstance().query(
                "key= ?",
                new String[] {
                    "" + channelKey
                }, null);
        if (list != null && list.size() > 0) {
            PlayManager.getInstance().play(activity, list, 0, list.get(0).getCount(), channelKey);
        } else {
            showToast(R.string.channel_not_exist);
        }
    }

    /**
     * Does nothing while activity is null. The Toast is built once with empty text and then
     * reused.
     */
    public void showToast(int res) {
        if (activity != null) {
            if (toast == null) {
                toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
            }
            toast.setText(res);
            toast.show();
        }
    }

    /**
     * 开始自动滚动
     */
    public void startAutoPlay() {
        restartAutoScroll();
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoPlay() {
        cancelAutoScroll();
    }

    /**
     * Removing first keeps at most one pending auto-scroll task, so repeated calls (a touch
     * release plus an idle state) cannot stack posts and speed up the rotation.
     */
    private void restartAutoScroll() {
        cancelAutoScroll();
        handler.postDelayed(autoScrollTask, 3000);
    }

    private void cancelAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    private void initIndicators(ArrayList<BannerEntry> entries) {
        indicatorLayout.removeAllViews();
        // Leaves out the two padding copies: a padded list of 5 gives 3 dots, and a single banner
        // (list size 1) gives none.
        int count = (entries.size() - 2) > 0 ? (entries.size() - 2) : 0;
        if (indicators != null) {
            for (ImageView imageView : indicators) {
            }
            indicators = null;
        }

        indicators = new ImageView[count];

        for (int i = 0; i < count; i++) {
            indicators[i] = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    indicatorSize, indicatorSize);
            // These margins are raw pixels, not scaled by density.
            layoutParams.setMargins(5, 0, 5, 0);
            indicators[i].setLayoutParams(layoutParams);

            // The first dot starts focused to match setCurrentItem(1) at the end of setBanners.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.drawable.point_focus);
            } else {
                indicators[i].setBackgroundResource(R.drawable.point_not_focus);
            }
            indicatorLayout.addView(indicators[i]);
        }
    }

    public void setBanners(ArrayList<BannerEntry> entries) {
        if (banners == null) {
            banners = new ArrayList<BannerEntry>();
        } else {
            banners.clear();
        }
       
        banners.addAll(entries);
        // Pads in place. For entries [A,B,C], addAll gives [A,B,C]; inserting C at 0 gives
        // [C,A,B,C]; inserting A at entries.size()+1 = 4 gives [C,A,B,C,A].
        if (entries.size() > 1) {
            BannerEntry entry1 = entries.get(entries.size() - 1);
            BannerEntry entry2 = entries.get(0);
            banners.add(0, entry1);
            
            banners.add(entries.size() + 1, entry2);
        }
        // Dots are rebuilt before the pager moves, since onPageSelected indexes into them.
        initIndicators(banners);
        // The first call creates the adapter with the padded list; later calls hand it the same
        // list through setData.
        if (adapter == null) {
            adapter = new BannerAdapter(activity, banners);
            adapter.setInfiniteLoop(true);
            viewPager.setAdapter(adapter);
        } else {
            adapter.setData(banners);
        }
        // Keeps half the padded list plus one alive off screen: 5 items give 5/2+1 = 3.
        viewPager.setOffscreenPageLimit(banners.size() / 2 + 1);
        // Shows the first real banner without animation, matching the focused first dot.
        viewPager.setCurrentItem(1, false);
    }

}
