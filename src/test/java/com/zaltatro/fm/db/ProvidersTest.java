package com.zaltatro.fm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.contract.CategoryChannelContract;
import com.zaltatro.fm.db.contract.LocationChannelContract;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.ZipExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProvidersTest {

    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private static CachedSongEntry cached(String key, String path) {
        CachedSongEntry entry = new CachedSongEntry();
        entry.setKey(key);
        entry.setFilePath(path);
        entry.setState(1);
        return entry;
    }

    /**
     * The song-cache index through its DAO: a finished download is updated by key, and clearing the
     * cache while a song plays keeps only that song's row.
     */
    @Test
    public void songCacheIndexKeepsThePlayingSongOnClear() {
        Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");
        Application app = RuntimeEnvironment.getApplication();
        DownloadTaskDao.insert2(app, cached("101", "/cache/101"));
        DownloadTaskDao.insert2(app, cached("102", "/cache/102"));
        CachedSongEntry done = cached("101", "/cache/101.mp3");
        done.setState(5);
        assertTrue(DownloadTaskDao.update3(app, done));

        DownloadTaskDao.deleteOtherKeys(app, "101");

        List<CachedSongEntry> rows = DownloadTaskDao.queryAll(app);
        assertEquals(1, rows.size());
        assertEquals("101", rows.get(0).getKey());
        assertEquals(5, rows.get(0).getState());
        assertEquals("/cache/101.mp3", rows.get(0).getFilePath());
    }

    /**
     * Before the pack is unpacked the provider has only an empty file; once source.zip replaces it
     * (as the start-up check and the query recovery do) the provider reads the shipped channels.
     */
    @Test
    public void categoryProviderReadsChannelsOfTheShippedPack() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CategoryProvider.class, "resource");
        ContentResolver resolver = app.getContentResolver();
        try {
            resolver.query(LocationChannelContract.uri, null, null, null, null);
            fail("no channel table before the pack is unpacked");
        } catch (RuntimeException expected) {
        }

        FileUtils.delete(StorageUtils.getResourceDatabasePath(app));
        assertTrue(new ZipExtractor().unzip(StorageUtils.openAsset(app, "source.zip"),
                StorageUtils.getResourceDir(app) + "/", null));

        assertEquals(Arrays.asList("北京音乐广播", "北京新闻广播", "北京交通广播"),
                column(resolver.query(LocationChannelContract.uri, null, "location_key = ? ",
                        new String[] { "11" }, "weight asc "), "name"));
        assertEquals(Arrays.asList("北京新闻广播", "广东新闻广播", "中国之声"),
                column(resolver.query(CategoryChannelContract.uri, null, "category_key = ? ",
                        new String[] { "8" }, "channel_key asc"), "channel_name"));
    }
}
