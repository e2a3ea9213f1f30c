package com.zaltatro.fm.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fm.db.dao.ChannelDao;
import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel catalogue as the app starts with it: the shipped pack, read through the channel DAO. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackDatabaseTest {

    private static List<String> titles(List<RadioEntry> entries) {
        List<String> titles = new ArrayList<>();
        for (RadioEntry entry : entries) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    /**
     * A channel query that runs before the pack is unpacked (the provider meets an empty file)
     * restores source.zip through the query recovery and answers; province and category lists
     * (sorted by pinyin index letter) come from it, and the start-up check then finds it in place.
     */
    @Test
    public void queryBeforeThePackIsUnpackedRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("北京音乐广播", "北京新闻广播", "北京交通广播"),
                titles(RadioLocationDao.getInstance().queryByLocation(11)));
        List<RadioEntry> news = ChannelDao.getInstance().getChannelsByCategory(8);
        assertEquals(Arrays.asList("北京新闻广播", "广东新闻广播", "中国之声"), titles(news));
        assertEquals("100.6", news.get(0).getTag());

        assertTrue(new ResourcePackDatabase(app).checkResourcePack());
        assertTrue(FileUtils.exists(StorageUtils.getResourceDatabasePath(app)));
    }
}
