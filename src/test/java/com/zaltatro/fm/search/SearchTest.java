package com.zaltatro.fm.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The search icon opens the search screen; typing searches programmes and channels by name,
     * and the result tabs show their counts.
     */
    @Test
    public void typingShowsProgrammeAndChannelCounts() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            settle(500); // the application's service bindings connect, as they do behind the splash
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(1000);
            activity.findViewById(R.id.tab_view_search).performClick();
            settle(500);
            ((EditText) activity.findViewById(R.id.search_edit_text)).setText("音乐");
            TextView programTab = (TextView) activity.findViewById(R.id.search_radiogroup_program);
            TextView channelTab = (TextView) activity.findViewById(R.id.search_radiogroup_radio);
            for (int i = 0; i < 100 && !channelTab.getText().toString().contains("("); i++) {
                settle(100);
            }
            assertEquals("节目 ( 1 )", programTab.getText().toString());
            assertEquals("电台 ( 2 )", channelTab.getText().toString());
        } finally {
            server.stop();
        }
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
