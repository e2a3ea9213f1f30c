/*
 * Supplies GuidePageFragment pages to a ViewPager from a list of maps, one map per page. It also
 * keeps a position-to-fragment map so the activity can start a page's animation by index. getItem
 * records each new fragment in that map, and instantiateItem records every fragment the manager
 * hands back, including restored ones. startGuideAnimation looks fragments up there.
 */
package com.zaltatro.fm.splash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    /**
     * Each map must hold Integer values under the four guide keys; getItem unboxes them, so a
     * missing key throws.
     */
    private List<HashMap<String, Object>> guideList;

    private Fragment currentFragment;

    /**
     * Entries are written in getItem and instantiateItem and overwritten on repeat; nothing here
     * removes them.
     */
    private Map<Integer, GuidePageFragment> fragments;

    public GuidePagerAdapter(FragmentManager fm, List<HashMap<String, Object>> guides) {
        super(fm);
        guideList = guides;
        fragments = new HashMap<Integer, GuidePageFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        HashMap<String, Object> map = guideList.get(position);
        GuidePageFragment fragment = GuidePageFragment
                .newInstance(((Integer) map.get("guide_phone_res")).intValue(),
                        ((Integer) map.get("guide_text_res")).intValue(),
                        ((Integer) map.get("guide_pop_res")).intValue(),
                        ((Integer) map.get("guide_btn_res")).intValue());
        fragment.position = position;
        // Restored fragments are recorded in instantiateItem. getFragment returns null for any
        // position not in the map.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        GuidePageFragment fragment = (GuidePageFragment) item;
        fragment.position = position;
        fragments.put(position, fragment);
        return item;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager.
        return guideList != null ? guideList.size() : 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the fragment the pager reports as current before delegating.
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public GuidePageFragment getFragment(int position) {
        if (fragments != null) {
            return fragments.get(position);
        }
        return null;

    }

    /**
     * Starts the intro animation of the page at the given position, if it has not run yet.
     */
    public void startGuideAnimation(int position) {
        GuidePageFragment fragment = getFragment(position);
        // Does nothing for positions not yet instantiated or for pages whose views are not built
        // yet, since isAnimationPending is false until onActivityCreated.
        if (fragment != null && fragment.isAnimationPending()) {
            fragment.startAnimations();
        }
    }
}
