/*
 * Checks LazyFragment's thread hand-off through a small Loader subclass. A message sent with
 * sendWorkerEmptyMessage is handled on a worker thread, which answers with what + 1 through
 * sendEmptyMessage, and that answer is delivered to onHandleMessage on the main looper. The same
 * fragment then goes through stop and restart, and after that through destroy. This checks that
 * onReload fires on the return and that the worker thread has ended once the activity is gone.
 */
package com.zaltatro.framework.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseWorkerFragmentTest {

    /** Loads on the worker thread and hands the result back to the UI thread, as the screens do. */
    public static class Loader extends LazyFragment {
        /**
         * Lets the test thread block until the worker has handled its message, without depending
         * on the main looper.
         */
        final CountDownLatch loaded = new CountDownLatch(1);
        /**
         * Written only from onHandleMessage; the test reads it after idling the main looper.
         */
        final List<String> results = new ArrayList<>();
        /**
         * volatile because the worker writes it and the test thread reads it; the test also joins
         * this thread to prove it stopped.
         */
        volatile Thread workerSeen;
        int reloads;

        @Override
        protected void handleWorkerMessage(Message msg) {
            workerSeen = Thread.currentThread();
            // The reply is queued before the latch is released, so once await returns, a single
            // idle of the main looper is enough to deliver it.
            sendEmptyMessage(msg.what + 1);
            loaded.countDown();
        }

        @Override
        protected void onHandleMessage(Message msg) {
            // The entry records both the message number and the looper it arrived on, so
            // "ui8@main" proves the +1 and the hop back to the main thread.
            results.add("ui" + msg.what + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }

        @Override
        protected void onReload() {
            reloads++;
        }
    }

    @Test
    public void workerResultReachesTheUiAndTheWorkerStopsWithTheFragment() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Loader fragment = new Loader();
        // commitNow attaches the fragment synchronously, so it is added before the test sends
        // anything to it.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "loader").commitNow();

        // 7 goes to the worker, which replies with 8.
        fragment.sendWorkerEmptyMessage(7);
        assertTrue(fragment.loaded.await(5, TimeUnit.SECONDS));
        // Robolectric's main looper does not run posted messages on its own; idle() delivers the
        // reply the worker queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(Looper.getMainLooper().getThread(), fragment.workerSeen);
        assertEquals(List.of("ui8@main"), fragment.results);

        // leaving and coming back reloads once per return
        assertEquals(0, fragment.reloads);
        // A full leave-and-return cycle through the controller.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, fragment.reloads);

        controller.pause().stop().destroy();
        // Waits up to five seconds, so that a false isAlive shows destroy ended the worker rather
        // than the test looking too early.
        fragment.workerSeen.join(5000);
        assertFalse(fragment.workerSeen.isAlive());
    }
}
