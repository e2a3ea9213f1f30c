/*
 * Builds the survey activity and checks which layout shows at each stage of the WebView load. The
 * test calls the WebViewClient's onPageFinished directly, so it decides when the page counts as
 * finished. With a network, the web layout shows and the loading layout is hidden. Without one,
 * the same callback shows the refresh layout, and a click on it brings loading back.
 */
package com.zaltatro.fm.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user survey page: loading, then the page, or the refresh notice when the network is gone. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Test
    public void pageShowsOnceLoadedAndOffersRefreshOffline() {
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        WebView web = survey.findViewById(R.id.webView);
        // The shadow records the URL the activity asked the WebView to load at creation; only its
        // from=mobile parameter is checked.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.contains("from=mobile"));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.find_psw_loading_layout).getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling the client's callback by hand stands for the page finishing; no real page load
        // happens here.
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, survey.findViewById(R.id.web_layout).getVisibility());
        assertEquals(View.INVISIBLE, survey.findViewById(R.id.find_psw_loading_layout).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) survey.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network info, the same onPageFinished must show the refresh layout, so
        // the activity's branch depends on connectivity at the moment the callback runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, survey.findViewById(R.id.find_psw_refresh_layout).getVisibility());
        survey.findViewById(R.id.find_psw_refresh_layout).performClick();
        // The refresh click must bring the loading layout back.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.find_psw_loading_layout).getVisibility());
        // Puts back the network info kept before going offline.
        shadowOf(cm).setActiveNetworkInfo(network);
    }
}
