/*
 * Calls the RecommendCache singleton's two fetch methods while the server runs, stops the server,
 * and then parses the files they wrote under PAGE_CACHE_DIR as JSON. The files are read straight
 * after the calls with no polling, so the test needs both writes to be done when the calls return.
 * Reading happens after server.stop(), so every assertion rests on the cached files alone.
 */
package com.zaltatro.fm.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.fm.app.MultiProcessApplication;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MultiProcessApplication.class)
public class RecommendCacheTest {

    /** The guide's pre-cache writes the recommend page and the category list where Discover reads them. */
    @Test
    public void guidePreCacheFillsTheDiscoverCacheFiles() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            RecommendCache.getInstance().fetchRecommendPage();
            RecommendCache.getInstance().cacheCategoryTitleGuide();
        } finally {
            server.stop();
        }
        // "recommendPage" is the same file name the front-tab test deletes to force a load from
        // the server.
        JSONObject page = new JSONObject(FileUtils.readString(StoragePaths.PAGE_CACHE_DIR + "recommendPage"));
        // The first banner's text and the first top entry's name are checked by their JSON keys.
        assertEquals("夜色音乐上新", page.getJSONArray("banner").getJSONObject(0).getString("banner_text"));
        assertEquals("音乐", page.getJSONArray("top").getJSONObject(0).getString("top_name"));
        JSONObject categories = new JSONObject(FileUtils.readString(StoragePaths.PAGE_CACHE_DIR + "categoryTitleCacheGuide"));
        // The key is spelled "categorys". Its four entries match the four Discover tabs that
        // FindMoreTest expects.
        assertEquals(4, categories.getJSONArray("categorys").length());
        // The search runs over the whole serialized object, so a match in any field counts.
        assertTrue(categories.toString().contains("资讯"));
    }
}
