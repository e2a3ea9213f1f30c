package com.zaltatro.fm.programinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {

    /** A Discover tile opens the program's page, filled from the server: its head and episodes, newest first. */
    @Test
    public void discoverTileOpensTheProgramWithItsEpisodes() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // the player binding is static: one made by an earlier test's application is renewed
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            try {
                com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.unbindFromService(app);
            } catch (IllegalArgumentException notBound) {
            }
            com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil.bindToService(app);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
            settle(1500);
            MainActivity main = controller.start().postCreate(null).resume().visible().get();
            settle(3000);
            View tile = clickable(find(main.getWindow().getDecorView(), "夜色音乐"));
            assertNotNull("no tile of the program on Discover", tile);
            tile.performClick();
            settle(3000);
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(ProgramInfoFragment.class.getSimpleName());
            assertTrue(String.valueOf(page), page instanceof ProgramInfoFragment);
            List<String> texts = new ArrayList<>();
            texts(page.getView(), texts);
            assertTrue(texts.toString(), texts.contains("夜色音乐"));
            ProgramInfoAdapter episodes = (ProgramInfoAdapter) ((android.widget.HeaderViewListAdapter)
                    ((android.widget.ListView) page.getView().findViewById(R.id.all_list)).getAdapter()).getWrappedAdapter();
            List<String> titles = new ArrayList<>();
            for (com.zaltatro.fm.internalplayer.player.PeriodicalInfo p : episodes.getPeriodicals()) {
                titles.add(p.getRecordName());
            }
            assertEquals(List.of("第三期 海风", "第二期 星空", "第一期 雨夜"), titles);
        } finally {
            server.stop();
        }
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
