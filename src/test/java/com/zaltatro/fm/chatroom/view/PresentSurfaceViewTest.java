/*
 * Plays one gift animation on a PresentSurfaceView whose surface is a Frames holder that records
 * every frame posted. The test waits until the gift's position reaches 55, checks that the drawing
 * thread then stops posting frames, and checks that an earlier frame has something drawn on it.
 * The frames list is shared between the view's drawing thread and the test thread, so every access
 * to it is synchronized on the list.
 */
package com.zaltatro.fm.chatroom.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zaltatro.fm.entry.chat.PresentAnimInfo;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** A gift's avatar slides along the diagonal, then its "+count" grows and fades, then it is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentSurfaceViewTest {

    /** A surface that keeps each posted frame. */
    private static class Frames implements SurfaceHolder {
        /**
         * Written by the drawing thread and read by the test, always under its own lock.
         */
        final List<Bitmap> posted = new ArrayList<Bitmap>();
        /**
         * Set by lockCanvas and posted by the next unlockCanvasAndPost, so one lock must be
         * followed by its post before the next lock.
         */
        private Bitmap current;

        @Override public Canvas lockCanvas() {
            // A new 1080x1920 bitmap for each frame, so frames already posted are never drawn
            // over.
            current = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            return new Canvas(current);
        }
        @Override public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (posted) {
                posted.add(current);
            }
        }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 1080, 1920); }
    }

    @Test
    public void aGiftPlaysOnceAndLeavesTheLayerClear() throws Exception {
        RadioApiServer server = StandIn.start();
        Frames frames = new Frames();
        PresentSurfaceView view = null;
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            view = new PresentSurfaceView(activity);
            // init comes before the gift is queued and before the surface is handed over.
            view.init();
            PresentAnimInfo gift = new PresentAnimInfo();
            gift.key = 7;
            // The avatar image is served from the running server's base URL.
            gift.imgUrl = server.getBaseUrl() + "/img/user/70007.png";
            gift.count = 3;
            view.addAnimation(gift);
            // Handing the view the holder lets it start drawing to Frames.
            view.surfaceCreated(frames);
            // Waits up to 400 × 25 ms, about ten seconds, for the view to move the gift's position
            // to 55. The main looper is idled between tries so that work posted to the main thread
            // can run.
            for (int i = 0; i < 400 && gift.position < 55; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(gift.position >= 55);
            // 200 ms for the last frames to be posted before they are counted.
            Thread.sleep(200);
            int count;
            synchronized (frames.posted) {
                count = frames.posted.size();
            }
            // with the gift done, the thread waits instead of drawing more frames
            Thread.sleep(300);
            synchronized (frames.posted) {
                // One more frame is allowed, for a frame that may have been drawing when the count
                // was taken.
                assertTrue(frames.posted.size() <= count + 1);
                // Takes the 56th frame from the end, or the first frame when fewer than 56 were
                // posted. For example, with 70 frames posted the index is 14.
                Bitmap first = frames.posted.get(frames.posted.size() - 56 < 0 ? 0 : frames.posted.size() - 56);
                boolean drawn = false;
                // Samples every 8th pixel in both directions and stops both loops at the first
                // pixel that is not 0. A pixel value of 0 is fully transparent in ARGB_8888.
                for (int x = 0; x < first.getWidth() && !drawn; x += 8) {
                    for (int y = 0; y < first.getHeight() && !drawn; y += 8) {
                        drawn = first.getPixel(x, y) != 0;
                    }
                }
                assertTrue(drawn);
            }
        } finally {
            if (view != null) {
                // The view is told the surface is gone even when an assertion fails, before the
                // server stops.
                view.surfaceDestroyed(frames);
            }
            server.stop();
        }
    }
}
