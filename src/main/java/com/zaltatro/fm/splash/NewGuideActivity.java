/*
 * Hosts the three-page intro. onCreate marks the guide as shown, fills the pager from
 * buildGuideList, and wires the page listener that moves the indicator dots and starts each page's
 * animation. It also queues worker message 100, for which handleWorkerMessage fetches
 * recommendation data under the application's shared lock. The back key is swallowed, so the last
 * page's button, which finishes the activity, is the way out. The application's firstRun flag is
 * cleared in onCreate and set again in onStop.
 */
package com.zaltatro.fm.splash;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.discover.RecommendCache;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.fm.preference.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewGuideActivity extends BaseWorkerFragmentActivity {

    ViewPager viewPager;

    GuidePagerAdapter adapter;

    LinearLayout selectContainer;

    /**
     * Only indices 0 to 2 are assigned and read, one per page.
     */
    ImageView[] pointers = new ImageView[4];

    /**
     * Returning true for BACK consumes the key, so the user cannot leave the guide with it; other
     * keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                processed = true;
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_guide_activity);

        // Set before any page is shown, so the flag is cleared even if the guide is left early.
        AppPreferences.getInstance().setShowGuidePage31(false);

        viewPager = (ViewPager) this.findViewById(R.id.flash_viewpager);

        KugouFMApplication.firstRun = false;

        adapter = new GuidePagerAdapter(getSupportFragmentManager(), buildGuideList());
        viewPager.setAdapter(adapter);
        // With three pages and a limit of 2, all pages stay attached, so every fragment stays in
        // the adapter's map for startGuideAnimation.
        viewPager.setOffscreenPageLimit(2);

        selectContainer = (LinearLayout) findViewById(R.id.select_container);

        pointers[0] = (ImageView) findViewById(R.id.pointer_one);
        pointers[1] = (ImageView) findViewById(R.id.pointer_two);
        pointers[2] = (ImageView) findViewById(R.id.pointer_three);
        // The first dot starts selected to match page 0; the page listener updates it afterwards.
        pointers[0].setSelected(true);

        setupPageListener();
        // Selecting the page the pager is already on does not fire onPageSelected, so page 0's
        // animation is started from onResume instead.
        viewPager.setCurrentItem(0);
        // Handled by handleWorkerMessage under case 100.
        sendWorkerEmptyMessage(100);

    }

    /**
     * List order sets the page indices 0 to 2, and zero marks an absent pop or button. The third
     * page alone has no pop and carries the button. The two pop drawables used here are the ones
     * the fragment gives margin adjustments.
     */
    private List<HashMap<String, Object>> buildGuideList() {
        List<HashMap<String, Object>> guideList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("guide_phone_res", R.drawable.guide_first_phone);
        map1.put("guide_text_res", R.drawable.guide_first_text);
        map1.put("guide_pop_res", R.drawable.guide_first_pop);
        map1.put("guide_btn_res", 0);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("guide_phone_res", R.drawable.guide_second_phone);
        map2.put("guide_text_res", R.drawable.guide_second_text);
        map2.put("guide_pop_res", R.drawable.guide_second_pop);
        map2.put("guide_btn_res", 0);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("guide_phone_res", R.drawable.guide_third_phone);
        map3.put("guide_text_res", R.drawable.guide_third_text);
        map3.put("guide_pop_res", 0);
        map3.put("guide_btn_res", R.drawable.guide_third_btn);

        guideList.add(map1);
        guideList.add(map2);
        guideList.add(map3);
        return guideList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 100 ms delay gives the first fragment time to reach onActivityCreated; if it has
        // not, startGuideAnimation does nothing. Only page 0 is targeted, and once it has
        // animated, later resumes have no effect.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.startGuideAnimation(0);
            }
        }, 100);
    }

    public void updatePointers(int page) {
        // Selects the dot whose index equals page and clears the rest; the checks skip setSelected
        // when the state already matches.
        for (int i = 0; i < 3; i++) {
            if (i == page) {
                if (!pointers[i].isSelected()) {
                    pointers[i].setSelected(true);
                }
            } else {
                if (pointers[i].isSelected()) {
                    pointers[i].setSelected(false);
                }
            }
        }
    }

    public void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                updatePointers(pos);
                // the last page hides the page indicator
                if (pos == 2) {
                    selectContainer.setVisibility(View.GONE);
                } else {
                    selectContainer.setVisibility(View.VISIBLE);
                }
                // Runs a page's animation on its first selection; later visits do nothing because
                // the fragment's pending flag is cleared.
                adapter.startGuideAnimation(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Holds the application's shared lock for the whole fetch, so the flag changes and
                // both cache calls do not interleave with other holders of the lock. The
                // crash-report flag is set around the two calls; an ApiException2 from either is
                // printed, and the flag is still reset afterwards.
                synchronized (KugouFMApplication.lock) {
                    KugouFMApplication.crashReportEnabled = true;
                    try {
                        RecommendCache.getInstance().cacheCategoryTitleGuide();
                        RecommendCache.getInstance().fetchRecommendPage();
                    } catch (ApiException2 e) {
                        e.printStackTrace();
                    }
                    KugouFMApplication.crashReportEnabled = false;
                }
        }
    }

    @Override
    protected void onStop() {
        // Restores the flag that onCreate cleared.
        KugouFMApplication.firstRun = true;
        super.onStop();
    }

}
