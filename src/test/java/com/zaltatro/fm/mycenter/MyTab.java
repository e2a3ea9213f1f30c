package com.zaltatro.fm.mycenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen opened on its My tab, with the stand-in server where the app's URL resources point. */
final class MyTab {

    private MyTab() {
    }

    /** Some URLs come from resources only (the program-update query, recent records): they name this port. */
    static RadioApiServer server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return StandIn.start(RadioApiServer.DEFAULT_PORT);
            } catch (java.net.BindException busy) {
                if (i > 150) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    static MainActivity open() throws InterruptedException {
        return open(null);
    }

    /** The main screen as this intent starts it (null: as the launcher's route does), on its My tab. */
    static MainActivity open(android.content.Intent intent) throws InterruptedException {
        // the player binding is static: one made by an earlier test's application is renewed
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            InternalPlaybackServiceUtil.unbindFromService(app);
        } catch (IllegalArgumentException notBound) {
        }
        InternalPlaybackServiceUtil.bindToService(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        settle(1500);
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        settle(1000);
        main.findViewById(R.id.mine).performClick();
        settle(1500);
        return main;
    }

    /** Ends the playback a test started, and its player, as the player service's onDestroy does. */
    static void endPlayback() throws InterruptedException {
        com.zaltatro.fm.vitamio.player.PlaybackServiceManager.startPlayback();
        InternalPlaybackServiceUtil.stop();
        settle(200);
        com.zaltatro.fm.media.FMediaPlayer.getInstance().reset();
        com.zaltatro.fm.media.FMediaPlayer.getInstance().release();
    }

    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of each row of a list's adapter, built as the list builds them, shown or not. */
    static List<List<String>> rows(android.widget.AdapterView<?> list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(((android.widget.Adapter) list.getAdapter()).getView(i, null, (ViewGroup) list)));
        }
        return rows;
    }

    /** The position of the first row of the list showing this text, or -1. */
    static int position(android.widget.AdapterView<?> list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The visible texts under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The view that takes the clicks of the shown view with this text. */
    static View clickable(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The shown view with this text, or null. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
