package com.zaltatro.fm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.fm.db.contract.CategoryChannelContract;
import com.zaltatro.fm.db.contract.LocationChannelContract;
import com.zaltatro.fm.db.contract.MyChannelContract;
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

    /** A favourite saved through the user-data provider is read back (schema created on first open). */
    @Test
    public void userDataProviderKeepsARow() {
        Robolectric.setupContentProvider(KugouFMProvider.class, "kugoufmdb");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("key", 2001);
        values.put("name", "北京新闻广播");
        values.put("type", 1);
        resolver.insert(MyChannelContract.uri, values);

        Cursor cursor = resolver.query(MyChannelContract.uri, null, "type = ?", new String[] { "1" }, null);
        assertEquals(Arrays.asList("北京新闻广播"), column(cursor, "name"));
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

        assertEquals(Arrays.asList("北京新闻广播", "北京交通广播", "北京音乐广播"),
                column(resolver.query(LocationChannelContract.uri, null, "location_key = ? ",
                        new String[] { "4" }, "weight asc "), "name"));
        assertEquals(Arrays.asList("中国之声", "北京新闻广播", "上海新闻广播", "经济之声"),
                column(resolver.query(CategoryChannelContract.uri, null, "category_key = ? ",
                        new String[] { "103" }, "weight asc, channel_key asc"), "channel_name"));
    }
}
