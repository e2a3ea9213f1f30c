package com.zaltatro.fm.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fm.db.dao.RadioLocationDao;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A newer channel pack is fetched and checked; the next start unpacks it in place of the database. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackDownloadTest {

    @Test
    public void newerPackIsFetchedThenUnpackedAtNextStart() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setBackupVersion(StorageUtils.getVersionCode(app));
            prefs.setSourceVersion("1");
            File pack = new File(StorageUtils.getResourcePackagePath(app));
            pack.delete();

            // as the main screen asks at its start, the shipped pack in place
            assertTrue(new ResourcePackDatabase(app).checkResourcePack());
            new ResourcePackDownloader(app).requestVersion();
            assertEquals("2", prefs.getSourceVersion());
            assertTrue(pack.length() > 0);
            assertTrue(prefs.getSessionKey().length() > 0);

            // the next start unpacks it over the old database and drops the download
            File db = new File(StorageUtils.getResourceDatabasePath(app));
            db.delete();
            assertTrue(new ResourcePackDatabase(app).checkResourcePack());
            assertFalse(pack.exists());
            assertTrue(db.length() > 0);
            assertEquals(3, RadioLocationDao.getInstance().queryByLocation(11).size());

            // the server has nothing newer for version 2
            new ResourcePackDownloader(app).requestVersion();
            assertFalse(pack.exists());
            assertEquals("2", prefs.getSourceVersion());
        } finally {
            server.stop();
        }
    }
}
