/*
 * Runs DownloadTaskDao against the app's content provider registered under the "kugoufmdb"
 * authority. It inserts two cached songs, updates one of them by key, then clears every other key
 * and reads the table back.
 */
package com.zaltatro.fm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.db.dao.DownloadTaskDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProvidersTest {

    /**
     * Builds a row with the given key and path and state 1. The test then changes one row to state
     * 5.
     */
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
        // Registers the provider so the DAO's calls through the application context reach it.
        Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");
        Application app = RuntimeEnvironment.getApplication();
        DownloadTaskDao.insert(app, cached("101", "/cache/101"));
        DownloadTaskDao.insert(app, cached("102", "/cache/102"));
        CachedSongEntry done = cached("101", "/cache/101.mp3");
        done.setState(5);
        // The update is matched by key "101" and replaces both the path and the state. It returns
        // true because the row exists.
        assertTrue(DownloadTaskDao.update(app, done));

        // Removes every row whose key is not "101", so the row with key "102" goes.
        DownloadTaskDao.deleteOtherKeys(app, "101");

        List<CachedSongEntry> rows = DownloadTaskDao.queryAll(app);
        assertEquals(1, rows.size());
        assertEquals("101", rows.get(0).getKey());
        assertEquals(5, rows.get(0).getState());
        assertEquals("/cache/101.mp3", rows.get(0).getFilePath());
    }
}
