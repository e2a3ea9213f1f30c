package com.zaltatro.fm.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.setting.SettingFragmentTest;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The first start's activation report waits offline in its cache and goes out at a start with network. */
@RunWith(RobolectricTestRunner.class)
public class ActivationStatTest {

    @Test
    public void offlineActivationIsCachedThenSent() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            UrlPreference.getInstance().putString("bi_statistics_url", server.getBaseUrl() + "/v.gif");
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Keeps the original network info so the second start can put it back after the
            // offline start.
            NetworkInfo network = cm.getActiveNetworkInfo();
            File cache = new File(MainActivity.statsCacheKey);
            // Removes a cache left by an earlier run; otherwise the first wait loop would end at
            // once and the content check would read stale data.
            cache.delete();
            AppPreferences.getInstance().setFirstIn(true);

            shadowOf(cm).setActiveNetworkInfo(null);
            SettingFragmentTest.openMain();
            // Polls at most 50 times with a 100 ms settle each, about five seconds, and stops as
            // soon as the file exists.
            for (int i = 0; i < 50 && !cache.exists(); i++) {
                SettingFragmentTest.settle(100);
            }
            assertEquals("1 ", FileUtils.readString(cache.getPath()));
            assertFalse(AppPreferences.getInstance().getFirstIn());

            shadowOf(cm).setActiveNetworkInfo(network);
            SettingFragmentTest.openMain();
            // The reverse wait: the file being removed is what the final assertion takes as the
            // cached report having gone out.
            for (int i = 0; i < 50 && cache.exists(); i++) {
                SettingFragmentTest.settle(100);
            }
            assertFalse(cache.exists());
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running for
            // later tests.
            server.stop();
        }
    }
}
