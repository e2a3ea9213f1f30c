/*
 * Builds MainActivity against the API server from StandIn.start and taps three banners on the
 * recommend pager in turn. The first opens a program fragment. The second, with mobile data
 * active, first shows a data warning and starts the player only once it is confirmed. The third
 * starts a browser intent for its link. settle moves the main looper forward while also giving
 * background threads real time, and tap produces a down and up touch at one point.
 */
package com.zaltatro.fm.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.programinfo.ProgramInfoFragment;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * The recommend page's banners: one opens its program, one plays its channel (on mobile data
     * only after the data warning is confirmed), one opens its link in the browser.
     */
    @Test
    public void eachKindOfBannerDoesItsAction() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // the channel's stream plays as a one-minute source
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            settle(500);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Gives the banner data time to load before the pager is read.
            settle(1500);
            ImageCycleViewPager banners = (ImageCycleViewPager) activity.findViewById(R.id.hot_viewpager);
            assertEquals(5, banners.getAdapter().getCount()); // three banners between copies of the last and the first

            // Position 1 is the first real banner, because position 0 holds a copy of the last
            // one.
            tap(banners, 1); // 夜色音乐上新
            settle(500);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.second_fragment_root);
            // The fragment's string form is used as the message, so a failure shows what was found
            // instead.
            assertTrue(String.valueOf(page), page instanceof ProgramInfoFragment);
            assertEquals(201, page.getArguments().getInt("key"));

            AppPreferences.getInstance().setWifiFlowOnPlay(true); // as installed: warn before playing on mobile data
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Makes mobile data the active network, so playing needs the warning to be confirmed
            // first.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            tap(banners, 2); // 收听中国之声
            Dialog warning = ShadowDialog.getLatestDialog();
            assertEquals("流量提醒", ((TextView) warning.findViewById(R.id.dialog_title)).getText().toString());
            assertTrue(warning.isShowing());
            // Nothing has started while the warning is still open.
            assertNull(shadowOf(activity).getNextStartedActivity());
            warning.findViewById(R.id.sureBtn).performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayFragmentNewActivity.class.getName(), play.getComponent().getClassName());
            // The banner's channel, id 1006, is now first in the player's list.
            assertEquals(1006, PlaybackServiceManager.getRadioList().get(0).getId());
            // Confirming the warning turns the setting off, so later plays on mobile data are not
            // warned.
            assertFalse(AppPreferences.getInstance().getWifiFlowOnPlay());

            tap(banners, 3); // 城市故事官网
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://city.radio.example/", link.getDataString());
        } finally {
            PlaybackServiceManager.startPlayback();
            server.stop();
        }
    }

    /** Shows the banner at the position and taps it. */
    private static void tap(ImageCycleViewPager banners, int position) {
        // Jumps to the banner without smooth scrolling, so the touch lands on it at once.
        banners.setCurrentItem(position, false);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 80 ms apart, make a tap and not a drag.
        banners.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        banners.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    /**
     * Advances main-looper time in 50 ms steps and sleeps 20 ms of real time after each, so
     * background threads can deliver work. For example, 500 gives ten steps and about 200 ms of
     * real waiting.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
