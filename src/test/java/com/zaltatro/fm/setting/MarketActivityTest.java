package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The featured-apps store: its page asks the app (bridge "android") to fetch, install and delete an app. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    @Test
    public void storePageDownloadsInstallsAndDeletesAnApp() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            String page = server.getBaseUrl() + "/fm_jingpin/front/html/index.html";
            // Stored before the activity is built, since the test expects the web view to have
            // loaded this page during setup.
            UrlPreference.getInstance().putString("market_url", page);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
            WebView web = market.findViewById(R.id.market_webview);
            // The activity loads the configured page with "#&tab=0" appended, which selects the
            // first tab.
            assertEquals(page + "#&tab=0", shadowOf(web).getLastLoadedUrl());
            MarketActivity.AndroidMethodProvider android =
                    (MarketActivity.AndroidMethodProvider) shadowOf(web).getJavascriptInterface("android");

            // the page's first button, as its script calls the bridge
            String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The offset 23 is the length of "android.startDownload('", so the substring starts
            // right after the opening quote and runs to the first "')". The attribute holds
            // HTML-escaped JSON, so &quot; is turned back into quotes before the string is passed
            // on.
            String call = html.substring(html.indexOf("android.startDownload('") + 23, html.indexOf("')"))
                    .replace("&quot;", "\"");
            String url = server.getBaseUrl() + "/fm_jingpin/apk/tingshu.apk";
            assertTrue(call.contains(url));
            // The bridge calls below are given only a url field, so this small JSON object stands
            // for the app in every later getState, installApk and deleteFile call.
            String one = "{\"url\":\"" + url + "\"}";
            assertEquals(0, android.getState(one));
            // A return of 1 means the download was accepted; the fetch itself goes on in the
            // background.
            assertEquals(1, android.startDownload(call));
            // The file is named after the app's display name and sits in the market folder.
            File apk = new File(StoragePaths.MARKET_DIR + "听书.apk");
            // Polls at most 100 times; each settle(100) advances the main looper by 100 ms and
            // sleeps 30 ms so the download thread can progress, about three seconds of real time
            // in all.
            for (int i = 0; i < 100 && android.getState(one) == 0; i++) {
                SettingFragmentTest.settle(100);
            }
            assertEquals(1, android.getState(one));
            assertTrue(apk.length() > 0);

            // installApk starts an activity rather than returning a value, so the intent shows up
            // in the application's started-activity queue.
            android.installApk(one);
            Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(installer);
            assertEquals("application/vnd.android.package-archive", installer.getType());

            // Deleting removes the file and resets the state to 0, the same as before the
            // download.
            android.deleteFile(one);
            assertFalse(apk.exists());
            assertEquals(0, android.getState(one));
            assertEquals("1", android.getChannelId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        WebView web = market.findViewById(R.id.market_webview);
        String page = UrlPreference.getInstance().getMarketUrl();
        String other = "http://www.example.com/app.html";
        // Returning true means the web view does not load the link itself: the last loaded URL
        // stays the store page and the link goes out as a started activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals(page + "#&tab=0", shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.parse(other), shadowOf(market).getNextStartedActivity().getData());

        // A URL on the store page itself is loaded in the web view, here switching to the second
        // tab.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "#&tab=1");
        assertEquals(page + "#&tab=1", shadowOf(web).getLastLoadedUrl());
    }
}
