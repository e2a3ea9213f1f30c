package com.zaltatro.fm.statistics;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reports the radio service sends while a channel plays reach the statistics servers; none does offline. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStatTest {

    @Test
    public void playTimeAndMonitorReportsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RadioApiServer server = StandIn.start();
        // The URL is set before the try, so both successful calls and the later failing call use
        // this same address.
        UrlPreference.getInstance().putString("bi_statistics_url", server.getBaseUrl() + "/v.gif");
        try {
            assertTrue(new PlayDurationReporter(app).reportPlayDuration("1006", 1800));
            assertTrue(new MonitorReporter(app).reportMonitor(1, 0));
        } finally {
            server.stop();
        }
        // This runs after server.stop() in the finally above, so nothing answers at the stored
        // URL. The empty catch is the passing path.
        try {
            new PlayDurationReporter(app).reportPlayDuration("1006", 1800);
            fail("sent with no server");
        } catch (ApiException expected) {
        }
    }
}
