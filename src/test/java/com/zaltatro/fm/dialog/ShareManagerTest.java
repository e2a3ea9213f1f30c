/*
 * Opens the share dialog for a channel with id 42 and taps one item in its grid, then reads the
 * toast the outcome produces. Item 1 with nothing installed to take it reports that the client is
 * missing. For item 3, an activity is first registered for a plain-text ACTION_SEND, and the tap
 * gives a success toast and a chooser wrapping the send intent.
 */
package com.zaltatro.fm.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.vitamio.player.RadioEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Sharing a channel: the platform's outcome comes back to the listener the share dialog sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareManagerTest {
    private Activity activity;
    private RadioEntry channel;

    @Before
    public void setUp() {
        // Each test gets a new activity and channel from setUp.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new RadioEntry();
        channel.setId(42);
        channel.setTitle("音乐台");
        channel.setDescription("早间节目");
        // The image address is stored through setExtra.
        channel.setExtra("http://img.example/42.png");
    }

    private void tapShareItem(int position) {
        // Shows a new dialog on each call and taps the item at that position in its share grid.
        MenuDialog dialog = ShareManager.getInstance().showShareDialog(activity, channel);
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridview);
        grid.performItemClick(null, position, position);
        // Idling runs work posted by the click, so the toast is there when it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutAnAppToTakeItWeChatShareReportsNoClient() {
        // Nothing is registered to handle the share here, so this tap finds no app.
        tapShareItem(1);
        assertEquals(activity.getString(R.string.weixin_client_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqShareHandsTheLinkOnAndReportsSuccess() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.share";
        app.activityInfo.name = "ShareActivity";
        // Without this match, the send intent resolves to no activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);

        tapShareItem(3);
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The chooser is read from the application's record of started activities, and the send
        // intent it wraps comes out of EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the channel's link with id 42 and the source for this share item.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/s/c/42/?source=qq"));
    }
}
