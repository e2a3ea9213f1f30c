/*
 * Sets the user's province and city in the preferences, runs the recommended-channel preload while
 * the API server from StandIn.start is up, then parses the stored answer and checks the channels
 * in order. It also checks that a string that is not JSON parses to a list of eight entries.
 */
package com.zaltatro.fm.channelfetch;

import static org.junit.Assert.assertEquals;

import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MultiProcessApplication.class)
public class ChannelListLoaderTest {

    /**
     * The recommended-channel preload asks for the user's province and city, keeps the answer,
     * and the player reads it back as channels; an unreadable answer gives the built-in list.
     */
    @Test
    public void recommendedChannelsFollowTheUsersProvince() throws Exception {
        AppPreferences.getInstance().setProvince("广东省");
        AppPreferences.getInstance().setCity("广州市");
        RadioApiServer server = StandIn.start();
        // The server is stopped in finally, so a loader that throws still leaves no server
        // running.
        try {
            ChannelListLoader.getInstance().loadChannels();
        } finally {
            server.stop();
        }
        List<String> names = new ArrayList<>();
        // The check reads the string that getRecommend kept in the preferences, not anything
        // loadChannels returns, so it proves the answer was saved and can be read back.
        for (RadioEntry e : ChannelListLoader.parseResponse(AppPreferences.getInstance().getRecommend()).getEntries()) {
            // Each entry becomes one "title tag type" string, so a single list comparison checks
            // all three fields and the order of the entries.
            names.add(e.getTitle() + " " + e.getTag() + " " + e.getType());
        }
        assertEquals(List.of("广东音乐之声 99.3 2800", "广东新闻广播 91.4 1900", "中国之声 106.1 8800"), names);

        assertEquals(8, ChannelListLoader.parseResponse("not json").getEntries().size());
    }
}
