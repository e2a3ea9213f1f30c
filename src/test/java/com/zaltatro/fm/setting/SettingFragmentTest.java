package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** My tab → 设置: the toggles, clearing the cache and the stream-quality page. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Builds the main screen as the launcher leaves it and opens 设置 from the my tab. */
    public static MainActivity openSettings() throws InterruptedException {
        MainActivity main = openMain();
        // myCenterFragment is static on MainActivity, so here it refers to the fragment of the
        // main screen just built.
        MainActivity.myCenterFragment.getView().findViewById(R.id.setting_ll).performClick();
        // Gives the fragment change started by the click time to run before the settings views are
        // looked up.
        settle(500);
        return main;
    }

    /** The controller of the main screen openMain built last. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    public static MainActivity openMain() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            // Unbinding first means each call ends with a single fresh binding; the exception
            // thrown when nothing was bound yet is ignored.
            InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        InternalPlaybackServiceUtil.bindToService(app);
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create();
        // The pause between create and start lets the tasks posted during create run before the
        // remaining lifecycle steps.
        settle(1500);
        mainController = controller;
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        settle(1000);
        return main;
    }

    /**
     * Works in 100 ms steps: each advances the main looper clock by 100 ms, running what falls
     * due, then sleeps 30 ms of real time so other threads progress. For example, settle(250) runs
     * three steps and settle(0) runs none.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * Makes the parent folders, then writes the given number of zero bytes, replacing any file
     * already there.
     */
    private static void write(String path, int bytes) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void togglesClearCacheAndStreamQuality() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            AppPreferences prefs = AppPreferences.getInstance();
            // Seeded so each control starts in a known state: wifi reminder on, push off, low
            // stream quality.
            prefs.setWifiFlowOnSetting(true);
            prefs.setPushSetting(false);
            prefs.setStreamModel(Keys.lowStreamKey);
            // The 3 MiB file gives the cache size label more than 0M to show, as the assertion
            // after opening settings expects.
            write(StoragePaths.PROGRAM_CACHE_DIR + "a.mp3", 3 * 1024 * 1024);
            write(StoragePaths.BLUR_CACHE_DIR + "b.png", 1024);
            MainActivity main = openSettings();
            View settings = main.findViewById(R.id.second_fragment_root);
            TextView cacheSize = settings.findViewById(R.id.cache_size);
            assertNotEquals("0M", cacheSize.getText().toString());
            assertTrue(((TextView) settings.findViewById(R.id.stream_tip)).getText().toString().startsWith("省流量模式"));

            // the data-flow reminder goes off only after the confirm dialog
            ToggleButton wifi = settings.findViewById(R.id.setting_av_wifi_btn);
            assertTrue(wifi.isChecked());
            // Clicking the row only opens the confirm dialog; the preference stays on until sure
            // is pressed.
            settings.findViewById(R.id.setting_av_wifi_layout).performClick();
            assertTrue(prefs.getWifiFlowOnSetting());
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_button_sure).performClick();
            assertFalse(wifi.isChecked());
            // Confirming also turns off the play-time flag, not only the setting flag.
            assertFalse(prefs.getWifiFlowOnSetting());
            assertFalse(prefs.getWifiFlowOnPlay());
            // push goes on at once
            settings.findViewById(R.id.push_layout).performClick();
            assertTrue(((ToggleButton) settings.findViewById(R.id.push_btn)).isChecked());
            assertTrue(prefs.getPushSetting());

            // clear cache: the files go, the label reads 0M, and a second clear finds nothing
            settings.findViewById(R.id.delete_cache_ll).performClick();
            // Clearing runs in the background; waits up to 50 settle(100) rounds for the label to
            // read 0M.
            for (int i = 0; i < 50 && !"0M".contentEquals(cacheSize.getText()); i++) {
                settle(100);
            }
            assertEquals("0M", cacheSize.getText().toString());
            assertFalse(new File(StoragePaths.PROGRAM_CACHE_DIR + "a.mp3").exists());
            assertFalse(new File(StoragePaths.BLUR_CACHE_DIR + "b.png").exists());
            // With nothing left, a second click shows a toast instead of clearing again.
            settings.findViewById(R.id.delete_cache_ll).performClick();
            assertEquals("没有缓存需要清除！", ShadowToast.getTextOfLatestToast());

            // stream quality page: high quality is kept and the settings row follows
            settings.findViewById(R.id.play_model_ll).performClick();
            settle(500);
            View quality = main.findViewById(R.id.third_fragment_root);
            // The quality page is another fragment of the main screen; selecting high stream saves
            // it and shows its check icon.
            quality.findViewById(R.id.sharesdk_high_stream).performClick();
            settle(200);
            assertEquals(Keys.highStreamKey, prefs.getStreamModel());
            assertEquals(View.VISIBLE, quality.findViewById(R.id.sharesdk_high_stream_icon).getVisibility());
            // The settings fragment is still in memory, and its stream label follows the new mode.
            assertTrue(((TextView) settings.findViewById(R.id.stream_tip)).getText().toString().startsWith("高音质模式"));
        } finally {
            server.stop();
        }
    }
    /** 关于 shows the version and swaps in the user protocol; the copyright and complaint pages offer their document. */
    @Test
    public void aboutCopyrightAndGuidancePages() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            MainActivity main = openSettings();
            View settings = main.findViewById(R.id.second_fragment_root);
            settings.findViewById(R.id.aboutfm_ll).performClick();
            // The about row starts AboutActivity, which the test then builds itself from the same
            // intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
            assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
            // The protocol opens in the same activity: the title changes and its web view loads
            // the protocol page.
            about.findViewById(R.id.user_protocol).performClick();
            assertEquals("用户协议", ((TextView) about.findViewById(R.id.common_title_txt)).getText().toString());
            assertEquals("http://radio-site.example/protocol.html",
                    shadowOf((WebView) about.findViewById(R.id.id_webView)).getLastLoadedUrl());
            // back returns to the about view instead of closing
            about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(about.isFinishing());
            assertEquals(View.VISIBLE, about.findViewById(R.id.about_fragment_scrollView).getVisibility());
            // a double tap on the page swaps the QQ group entry for the team's
            assertEquals(View.GONE, about.findViewById(R.id.project_team).getVisibility());
            View aboutPage = about.findViewById(R.id.about_fragment_scrollView);
            // Four events at t, t+60, t+120 and t+180 ms alternate down and up at the same point,
            // giving two taps close enough together to count as a double tap.
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                aboutPage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 60,
                        i % 2 == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, 50, 50, 0));
            }
            assertEquals(View.GONE, about.findViewById(R.id.qq_group).getVisibility());
            assertEquals(View.VISIBLE, about.findViewById(R.id.project_team).getVisibility());

            // the rows that open pages take one tap per two seconds
            Class<?>[] pages = {CopyrightActivity.class, GuidanceActivity.class};
            int[] rows = {R.id.setting_copyright_statement, R.id.setting_complaint_guidance};
            String[] docs = {"copyright", "complaint"};
            for (int i = 0; i < pages.length; i++) {
                // The two-second wait before each first click clears the row's tap throttle; the
                // immediate second click falls inside it and starts nothing.
                Thread.sleep(2000);
                settings.findViewById(rows[i]).performClick();
                started = shadowOf(main).getNextStartedActivity();
                assertEquals(pages[i].getName(), started.getComponent().getClassName());
                settings.findViewById(rows[i]).performClick();
                assertEquals(null, shadowOf(main).getNextStartedActivity());
                @SuppressWarnings("unchecked")
                android.app.Activity page = Robolectric.buildActivity((Class<android.app.Activity>) pages[i], started).setup().get();
                assertEquals("http://radio-site.example/" + docs[i] + ".html",
                        shadowOf((WebView) page.findViewById(R.id.id_webView)).getLastLoadedUrl());
                // The title bar's right text opens the downloadable .docx version of the document
                // in a viewing activity.
                page.findViewById(R.id.commen_right_text).performClick();
                Intent doc = shadowOf(page).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, doc.getAction());
                assertEquals("http://radio-site.example/download/" + docs[i] + ".docx", doc.getData().toString());
            }
        } finally {
            server.stop();
        }
    }
}
