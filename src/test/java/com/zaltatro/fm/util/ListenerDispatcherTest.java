/*
 * Checks ListenerDispatcher against a map of IPlayStateListener values by key. A Recorder stub
 * logs each callback as a string, or throws RemoteException when built as dead. One test sends
 * event codes 100 to 105 through dispatch and code 106 through dispatchWithArgs, then asserts the
 * order of the callbacks. The other test checks that a throwing listener is removed from the map
 * and that the listener after it still receives the event.
 */
package com.zaltatro.fm.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.RemoteException;

import com.zaltatro.fm.vitamio.player.IPlayStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * application = Application.class runs these tests with the plain framework Application instead of
 * the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListenerDispatcherTest {

    /** Records each callback; a remote listener that died throws from every call. */
    static class Recorder extends IPlayStateListener.Stub {
        /**
         * Records callbacks in arrival order, so one list equality checks both which methods ran
         * and their sequence.
         */
        final List<String> calls = new ArrayList<>();
        final boolean dead;
        Recorder(boolean dead) { this.dead = dead; }
        private void rec(String s) throws RemoteException {
            // A dead recorder throws before it records, so its own list stays empty.
            if (dead) throw new RemoteException("dead");
            calls.add(s);
        }
        public void onPlay() throws RemoteException { rec("play"); }
        public void onPause() throws RemoteException { rec("pause"); }
        public void onStop() throws RemoteException { rec("stop"); }
        public void onPrepared() throws RemoteException { rec("prepared"); }
        public void onComplete() throws RemoteException { rec("complete"); }
        public void onSeek(int s) throws RemoteException { rec("seek" + s); }
        public void onBufferUpdate(int p) throws RemoteException { rec("buffer" + p); }
    }

    @Test
    public void eventCodesReachTheirCallbacksThroughTheBinder() {
        Recorder local = new Recorder(false);
        HashMap<String, IPlayStateListener> map = new HashMap<>();
        // through the binder proxy, as a listener from the other process arrives
        map.put("a", IPlayStateListener.Stub.asInterface(local.asBinder()));
        // Each code from 100 to 105 is sent with the argument 7. The expected list maps them in
        // turn to prepared, play, pause, stop, complete and seek, and only seek shows the
        // argument, as "seek7".
        for (int event = 100; event <= 105; event++) {
            ListenerDispatcher.dispatch(map, event, 7);
        }
        // Code 106 goes through dispatchWithArgs; only the last argument, 50, appears, as
        // "buffer50".
        ListenerDispatcher.dispatchWithArgs(map, 106, 0, 50);
        assertEquals(List.of("prepared", "play", "pause", "stop", "complete", "seek7", "buffer50"), local.calls);
    }

    /** A listener whose process died is dropped, and the listeners after it still hear the event. */
    @Test
    public void deadListenerIsDroppedWithoutSilencingTheOthers() {
        Recorder alive = new Recorder(false);
        HashMap<String, IPlayStateListener> map = new HashMap<>();
        // With these one-letter keys a default HashMap iterates "a" before "b": their hashes 97
        // and 98 fall in buckets 1 and 2 of 16. So the dead listener is met first.
        map.put("a", new Recorder(true));
        map.put("b", alive);
        ListenerDispatcher.dispatch(map, 101, 0);
        assertEquals(List.of("play"), alive.calls);
        // The dispatcher changes the caller's map itself: only the live key "b" remains.
        assertEquals(List.of("b"), new ArrayList<>(map.keySet()));
    }
}
