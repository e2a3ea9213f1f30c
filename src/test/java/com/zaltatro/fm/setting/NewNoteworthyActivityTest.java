package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/** The featured-apps list: the server's apps, one fetched from its row and offered to install next time. */
@RunWith(RobolectricTestRunner.class)
public class NewNoteworthyActivityTest {

    /**
     * Waits up to 100 rounds of settle(100) for the adapter to hold at least four rows, the header
     * plus the server's apps; a timeout does not fail here, the later asserts do.
     */
    private static ListView openList() throws InterruptedException {
        NewNoteworthyActivity activity = Robolectric.buildActivity(NewNoteworthyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.fragment_newnoteworthy_listview);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 4); i++) {
            SettingFragmentTest.settle(100);
        }
        assertEquals("精品应用", ((TextView) activity.findViewById(R.id.common_title_txt)).getText().toString());
        return list;
    }

    /** The action button of the app's row (the list's own header row comes first). */
    private static Button action(ListView list, int app) {
        ListAdapter adapter = list.getAdapter();
        // getView with no recycled view inflates a fresh row, so its button reflects the adapter's
        // current state; the +1 skips the header at position 0.
        View row = adapter.getView(app + 1, null, list);
        return row.findViewById(R.id.noteworthy_item_action);
    }

    @Test
    public void listFetchThenInstall() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            UrlPreference.getInstance().putString("noteworthy_url", server.getBaseUrl() + "/fm_jingpin/apps");
            // Removed first so the row starts in its download state rather than its install state.
            new File(StoragePaths.MARKET_DIR + "听书.apk").delete();
            ListView list = openList();
            View first = list.getAdapter().getView(1, null, list);
            assertEquals("听书", ((TextView) first.findViewById(R.id.noteworthy_item_name)).getText().toString());
            assertEquals("下载", action(list, 0).getText().toString());

            action(list, 0).performClick();
            // The label switches to the progress text at once, before any bytes arrive.
            assertEquals("下载中 0%", action(list, 0).getText().toString());
            File apk = new File(StoragePaths.MARKET_DIR + "听书.apk");
            // Waits until the file has content, then settles half a second more so the download
            // can finish writing.
            for (int i = 0; i < 100 && apk.length() == 0; i++) {
                SettingFragmentTest.settle(100);
            }
            SettingFragmentTest.settle(500);

            // A new activity picks the label from the file on disk, so the row now reads 安装.
            list = openList();
            Button install = action(list, 0);
            assertEquals("安装", install.getText().toString());
            install.performClick();
            Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(installer);
            // The installer intent points at the downloaded file itself.
            assertEquals(apk.getPath(), installer.getData().getPath());
            assertTrue(apk.length() > 0);
        } finally {
            server.stop();
        }
    }
}
