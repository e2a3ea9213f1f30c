/*
 * Puts ListFragmentPagerAdapter in a real ViewPager inside a Robolectric FragmentActivity and
 * gives it three distinct fragments. It checks that each page is registered under its full class
 * name as its fragment tag. Only the current page should report a true user-visible hint. A page
 * that has been scrolled away from must stay added.
 */
package com.zaltatro.framework.component.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListFragmentPagerAdapterTest {

    /**
     * Three separate empty classes, so that each page has its own class name to be found by.
     */
    public static class First extends Fragment {
    }

    public static class Second extends Fragment {
    }

    public static class Third extends Fragment {
    }

    /** The main screen's tab pager: pages are found again by class name and are never dropped. */
    @Test
    public void pagesStayUnderTheirClassNamesAndOnlyTheShownOneIsVisible() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id before its fragment pages can be hosted in it.
        pager.setId(0x7f0f0001);
        activity.setContentView(pager);
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new First());
        pages.add(new Second());
        pages.add(new Third());
        // A limit of 3 keeps all three pages created at once, so each is added and findable by tag
        // after the first layout.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new ListFragmentPagerAdapter(activity.getSupportFragmentManager(), pages));
        // The adapter's fragment transaction runs on the main looper; idling commits it.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(pages.get(0), activity.getSupportFragmentManager().findFragmentByTag(First.class.getName()));
        assertSame(pages.get(2), activity.getSupportFragmentManager().findFragmentByTag(Third.class.getName()));
        assertTrue(pages.get(0).getUserVisibleHint());
        assertFalse(pages.get(1).getUserVisibleHint());

        // No animation, so a single idle settles the pager on page 2.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.get(2).getUserVisibleHint());
        assertFalse(pages.get(0).getUserVisibleHint());
        // Page 0 lost its visible hint but is still added: leaving a page does not remove its
        // fragment.
        assertTrue(pages.get(0).isAdded());
    }
}
