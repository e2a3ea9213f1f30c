package com.zaltatro.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import org.robolectric.RuntimeEnvironment;

import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a phone runs it: the launcher intent of the manifest opens the splash, which
 * routes to the main screen, whose Discover tab fills from the stand-in server. Run alone, it is
 * the start command: it prints the screen's texts and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreenWithDiscoverFilled() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // This is null when the manifest declares no launcher activity, which the next
            // assertion reports.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", launch);
            Activity entry = start(launch);
            Intent next = nextStarted(app);
            assertNotNull("the splash routed nowhere", next);
            Activity current = start(next);
            if (current.getClass().getSimpleName().equals("NewGuideActivity")) {
                // a first run: swipe to the guide's last page and tap its button
                ViewPager pager = current.findViewById(R.id.flash_viewpager);
                // Jumps straight to the last page, taking the page count from the pager's adapter.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(1000);
                Button button = findShownButton(current.getWindow().getDecorView());
                assertNotNull("no button on the guide's last page", button);
                button.performClick();
                assertTrue(current.isFinishing());
                // Hands the guide's result code and data back to the entry activity, as if the
                // started activity had returned, so the splash can go on and start the next
                // screen.
                shadowOf(entry).receiveResult(next, shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                next = nextStarted(app);
                assertNotNull("nothing started after the guide", next);
                current = start(next);
            }
            assertEquals("MainActivity", current.getClass().getSimpleName());
            View root = current.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            // the Discover tab fills as the stand-in server answers (a bounded wait)
            for (int i = 0; i < 75 && !texts.contains("夜色音乐"); i++) {
                settle(200);
                // Each pass collects afresh, so texts from an earlier, partly filled screen do not
                // linger; there are at most 75 passes of 200 ms.
                texts.clear();
                collectTexts(root, texts);
            }
            System.out.println("Visible texts of " + current.getClass().getSimpleName() + ": " + texts);
            File png = new File("target/start-screen.png");
            save(root, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
            // The three tab labels must be on screen.
            assertTrue(texts.containsAll(List.of("发现", "电台", "我的")));
            // a programme of the stand-in data, shown on the Discover tab
            assertTrue(texts.toString(), texts.contains("夜色音乐"));
        } finally {
            server.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Waits (a bounded while) until the app starts its next activity, as the splash does. */
    private static Intent nextStarted(android.app.Application app) throws InterruptedException {
        Intent next = null;
        // Tries up to 200 steps of 100 ms, about 20 simulated seconds, before giving up with null.
        for (int i = 0; i < 200 && next == null; i++) {
            settle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper and lets the app's background threads (network, workers) work. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            // idleFor advances the looper's clock by 100 ms and runs posted work due by then,
            // while the real 30 ms sleep gives other threads time. For example, settle(1000) is 10
            // such steps and 300 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static Button findShownButton(View view) {
        // Searches depth-first and returns the first shown button in child order.
        if (view instanceof Button && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findShownButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view skips its whole subtree, since its children are not shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // createBitmap rejects zero sizes, so a root that has not been laid out still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
