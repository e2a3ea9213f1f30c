package com.zaltatro.fm.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.fm.app.MultiProcessApplication;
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
public class HotChannelFetcherTest {

    /** The Radio tab's hot list: each channel with its live programme and listener count. */
    @Test
    public void hotListFromTheServer() throws Exception {
        RadioApiServer server = StandIn.start();
        ChannelResult result;
        try {
            result = new HotChannelFetcher(RuntimeEnvironment.getApplication()).fetchHotChannels(0, 1);
        } finally {
            server.stop();
        }
        List<String> rows = new ArrayList<>();
        for (RadioEntry e : result.getEntries()) {
            rows.add(e.getId() + " " + e.getTitle() + " 《" + e.getDescription() + "》 " + e.getType() + "人在听 L" + e.getLevel());
        }
        assertEquals(List.of("1001 北京音乐广播 《音乐早班车》 5210人在听 L2", "1002 北京新闻广播 《新闻早报》 3300人在听 L2",
                "1004 广东音乐之声 《午间音乐》 2800人在听 L2", "1006 中国之声 《新闻和报纸摘要》 8800人在听 L3"), rows);
        assertTrue(result.getEntries().get(0).getExtra().endsWith("/img/channel/1001.png"));
    }
}
