package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.setting.RecentListenFragment;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.standin.RadioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentListenTest {

    /**
     * My → 最近收听: the channel and the episode last heard, newest first; the episode plays on
     * with its program's list from the server; a long press and select-all delete them.
     */
    @Test
    public void historyPlaysAndDeletes() throws Exception {
        RadioApiServer server = MyTab.server();
        try {
            MainActivity main = MyTab.open();
            // heard as the player records them
            RadioEntry channel = new RadioEntry();
            channel.setId(1001);
            channel.setTitle("北京音乐广播");
            channel.setTag("97.4");
            RadioHistoryDao.getInstance().saveRecent(channel);
            Thread.sleep(5);
            PeriodicalInfo episode = new PeriodicalInfo();
            episode.setRecordKey(3012);
            episode.setRecordPlayKey(201);
            episode.setRecordPlayName("夜色音乐");
            episode.setRecordName("第二期 星空");
            episode.setRecordFileUrl(server.getBaseUrl() + "/audio/3012.mp3");
            PeriodicalDao.saveRecent(main, episode);
            View my = MainActivity.myCenterFragment.getView();
            MainActivity.myCenterFragment.updateRecentListeningText();
            assertEquals("夜色音乐 第二期 星空", MyTab.text(my, R.id.radio_or_program));

            my.findViewById(R.id.recent_ll).performClick();
            MyTab.settle(1500);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            assertTrue(String.valueOf(page), page instanceof RecentListenFragment);
            ListView list = page.getView().findViewById(R.id.recent_list);
            List<List<String>> rows = MyTab.rows(list);
            assertEquals(List.of("今天", "夜色音乐", "第二期 星空"), rows.get(0));
            assertEquals(List.of("北京音乐广播", "FM 97.4"), rows.get(1));

            // the episode plays on within its program's episodes, newest first
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent selected = null;
            for (int i = 0; i < 50 && selected == null; i++) {
                MyTab.settle(100);
                for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
                    if ("PLAYLIST_SEL_UPDATE_ACTION".equals(sent.getAction())) {
                        selected = sent;
                    }
                }
            }
            assertEquals(1, selected.getIntExtra("index", -1));

            // a long press deletes the channel
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
            MyTab.settle(500);
            assertEquals(-1, MyTab.position(list, "北京音乐广播"));
            assertTrue(RadioHistoryDao.getInstance().queryByType(2).isEmpty());

            // select all and delete
            page.getView().findViewById(R.id.common_title_change_image).performClick();
            page.getView().findViewById(R.id.commen_right_text).performClick();
            page.getView().findViewById(R.id.btn_delete).performClick();
            MyTab.settle(500);
            assertEquals(View.VISIBLE, page.getView().findViewById(R.id.emtpy_view).getVisibility());
            assertTrue(PeriodicalDao.query(main, "mType= ?", new String[] {"2"}, null).isEmpty());

            // back on the My tab
            page.getView().findViewById(R.id.common_title_back_image).performClick();
            MyTab.settle(500);
            assertEquals("暂无最近收听记录", MyTab.text(my, R.id.radio_or_program));
        } finally {
            server.stop();
        }
    }
}
