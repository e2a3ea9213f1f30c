/*
 * Tests the My tab's collection page. Radios collected through CloudCollection show in a strip
 * beside the list of collected programs, which MyHubTest.collect stores. Each test collects its
 * items first, opens the main screen, clicks the collection entry and finds CollectFragment in the
 * second fragment container. It then reads each list row back as its texts. The tests cover the
 * news mark on a program and its clearing when the program is opened, playing a radio,
 * uncollecting with a long press (both through the listener and with real touch events) and paging
 * of the program list.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.standin.RadioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    /**
     * My → 收藏: the collected radios head the list and the collected programs follow, the one
     * with news marked with its newest episode and count; opening it clears the mark, a radio
     * plays, and a long press uncollects a program.
     */
    @Test
    public void collectedRadiosAndProgramsWithTheirNews() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            // Everything is collected before the main screen opens, so the page shows it on its
            // first load.
            collectRadio(1001, "北京音乐广播");
            collectRadio(1006, "中国之声");
            MyHubTest.collect(203, "民谣时光", "2026-12-01 00:00:00");
            MyHubTest.collect(201, "夜色音乐", "2026-11-05 00:00:00");
            MainActivity main = MyTab.open();
            MainActivity.myCenterFragment.getView().findViewById(R.id.collect_ll).performClick();
            MyTab.settle(2000);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            assertTrue(String.valueOf(page), page instanceof CollectFragment);
            // The radio strip is looked up from the list's root view, not from the fragment's
            // view, so it is found wherever it sits in that view tree.
            View guess = page.getView().findViewById(R.id.mine_all_list).getRootView().findViewById(R.id.mine_guess_container);
            List<String> radios = MyTab.texts(guess);
            assertTrue(radios.toString(), radios.contains("北京音乐广播") && radios.contains("中国之声"));
            ListView list = page.getView().findViewById(R.id.mine_all_list);
            List<List<String>> rows = MyTab.rows(list);
            // The program with news shows its newest episode title and a count mark; 民谣时光 has no
            // news and shows its name alone.
            assertEquals(List.of("夜色音乐", "第三期 海风", "  +2"), rows.get(MyTab.position(list, "夜色音乐")));
            assertEquals(List.of("民谣时光"), rows.get(MyTab.position(list, "民谣时光")));

            // opening the program clears its mark
            int position = MyTab.position(list, "夜色音乐");
            // The view argument is null; only the position and id reach the item click listener.
            list.performItemClick(null, position, position);
            MyTab.settle(1500);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root)
                    instanceof ProgramInfoFragment);
            // Opening the program stores a newer last-update time; a plain string comparison works
            // because the stored time runs year, month, day, so a later day sorts later.
            assertTrue(ShowInfoDao.getInstance().queryFirst("key = ?", new String[] {"201"})
                    .getLastUpdateTime().compareTo("2026-12-16") > 0);
            main.getSupportFragmentManager().popBackStack();
            MyTab.settle(1000);
            // After coming back, the count mark is gone but the newest episode title stays.
            assertEquals(List.of("夜色音乐", "第三期 海风"), MyTab.rows(list).get(MyTab.position(list, "夜色音乐")));

            // a radio plays
            MyTab.clickable(guess, "中国之声").performClick();
            MyTab.settle(1000);
            Intent play = shadowOf(main).getNextStartedActivity();
            assertEquals(PlayFragmentNewActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(1006, RadioPlaybackManager.getInstance().getCurrentEntry().getId());

            // a long press uncollects a program
            position = MyTab.position(list, "民谣时光");
            // The long-click listener is called directly, with no touch timing involved; the
            // confirm dialog it opens is then the latest dialog.
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.sureBtn).performClick();
            MyTab.settle(1000);
            assertEquals(-1, MyTab.position(list, "民谣时光"));
            // The uncollect reaches the database as well as the list: no stored program has key
            // 203.
            for (ShowInfo s : ShowInfoDao.getInstance().queryByAddTime()) {
                assertTrue(s.getKey() != 203);
            }
        } finally {
            MyTab.endPlayback();
            server.stop();
        }
    }

    /** A long press on a collected program only asks to uncollect it: the program page does not also open. */
    @Test
    public void aLongPressOnAProgramOnlyAsksToUncollectIt() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MyHubTest.collect(203, "民谣时光", "2026-12-01 00:00:00");
            MainActivity main = MyTab.open();
            MainActivity.myCenterFragment.getView().findViewById(R.id.collect_ll).performClick();
            MyTab.settle(2000);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            ListView list = page.getView().findViewById(R.id.mine_all_list);
            // ListView children are only the rows on screen, so the adapter position is offset by
            // the first visible position to find the row view.
            View row = list.getChildAt(MyTab.position(list, "民谣时光") - list.getFirstVisiblePosition());
            // Aims at the row's vertical middle, 20 px from its left edge, so both touch events
            // land inside that row.
            float y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down, about a second of waiting, then an up with the same down time makes a long
            // press; the test then checks that the release did not also count as a tap that opens
            // the program page.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
            MyTab.settle(1000);
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, y, 0));
            MyTab.settle(1000);
            // The confirm dialog's decor view must contain the uncollect prompt.
            assertTrue(MyTab.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否取消收藏的节目") != null);
            // No program page opened in the third container.
            assertNull(main.getSupportFragmentManager().findFragmentById(R.id.third_fragment_root));
        } finally {
            server.stop();
        }
    }

    /** The collected programs come seven at first, the rest as the list is scrolled to its end. */
    @Test
    public void programsComeSevenAtFirstThenTheRest() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            // Nine programs, keys 901 to 909, named 节目901 to 节目909.
            for (int key = 901; key <= 909; key++) {
                MyHubTest.collect(key, "节目" + key, "2026-12-01 00:00:00");
            }
            MainActivity main = MyTab.open();
            MainActivity.myCenterFragment.getView().findViewById(R.id.collect_ll).performClick();
            MyTab.settle(2000);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            com.zaltatro.fm.views.PullRefreshListViewTwo list = page.getView().findViewById(R.id.mine_all_list);
            // Seven show at first; autoLoadMore fetches the next page, which brings the remaining
            // two.
            assertEquals(7, programRows(list));
            list.autoLoadMore();
            MyTab.settle(1500);
            assertEquals(9, programRows(list));
        } finally {
            server.stop();
        }
    }

    /**
     * Counts only rows whose first text starts with 节目9, so rows of any other kind are left out;
     * an empty row is skipped before get(0).
     */
    private static int programRows(ListView list) {
        int count = 0;
        for (List<String> row : MyTab.rows(list)) {
            count += row.size() > 0 && row.get(0).startsWith("节目9") ? 1 : 0;
        }
        return count;
    }

    /**
     * Marks a radio as collected through CloudCollection, giving it only an id and a title.
     */
    static void collectRadio(long key, String name) {
        RadioEntry entry = new RadioEntry();
        entry.setId(key);
        entry.setTitle(name);
        CloudCollection.getInstance().updateCollection(entry, true);
    }
}
