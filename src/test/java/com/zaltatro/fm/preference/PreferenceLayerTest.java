/*
 * Checks the preference layer from two sides: writes that arrive over a binder from another
 * process must show up through AppPreferences, and writes made locally on a CachedPreference must
 * be handed to the remote set on PreferenceCache, while reads convert between stored types. Each
 * test sets up what it needs through an app config or the PreferenceCache setters. The
 * after-method clears both remotes so the next test starts without them.
 */
package com.zaltatro.fm.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.fm.app.DevAppConfig;
import com.zaltatro.fm.app.ProdAppConfig;
import com.zaltatro.fm.preference.provider.CachedPreference;
import com.zaltatro.fm.preference.provider.IPreference;
import com.zaltatro.fm.preference.provider.PreferenceCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceLayerTest {

    @After
    public void dropRemotes() {
        // The remotes are set through static setters, so without this reset one test's stub would
        // still receive another test's writes.
        PreferenceCache.setPrimaryRemote(null);
        PreferenceCache.setSecondaryRemote(null);
    }

    /** A value the player process writes reaches this process's AppPreferences through the binder. */
    @Test
    public void writeFromOtherProcessIsReadThroughAppPreferences() throws RemoteException {
        final IBinder fore = new DevAppConfig(RuntimeEnvironment.getApplication()).getPreference().asBinder();
        // What the other process holds: a proxy whose calls arrive as transactions.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return fore.transact(code, data, reply, flags);
            }
        };
        IPreference proxy = IPreference.IPreferenceStub.asInterface(remote);

        proxy.putValue("com.zaltatro.fmmessage", "is_login", true);
        proxy.putValue("com.zaltatro.fmmessage", "user_sessionid", "s-42");

        assertTrue(AppPreferences.getInstance().getIsLogin());
        assertEquals("s-42", AppPreferences.getInstance().getUserSessionId());
    }

    /** Each write is handed to the other process; a read of another stored type converts or falls back. */
    @Test
    public void writesAreForwardedAndReadsTolerateOtherTypes() {
        final List<List<Object>> forwarded = new ArrayList<>();
        // Built only for what its constructor sets up; the instance itself is dropped.
        new ProdAppConfig(RuntimeEnvironment.getApplication());
        PreferenceCache.setSecondaryRemote(new IPreference.IPreferenceStub() {
            @Override
            public void putValue(String storeName, String key, Object value) {
                forwarded.add(Arrays.asList(storeName, key, value));
            }
        });
        // Every put on this store is expected to reach the stub above, tagged with the store name
        // "test_store".
        CachedPreference store = new CachedPreference("test_store");

        store.putInt("count", 5);
        store.putString("number", "12");
        store.putString("word", "x");

        assertEquals(Arrays.asList("test_store", "count", 5), forwarded.get(0));
        // There is one forward per write, so the three puts above give three entries.
        assertEquals(3, forwarded.size());
        // "12" stored as text is parsed to 12, but "x" cannot be parsed, so the default 7 comes
        // back; the int 5 reads back as the string "5".
        assertEquals(12, store.getInt("number", 0));
        assertEquals(7, store.getInt("word", 7));
        assertEquals("5", store.getString("count", ""));
    }
}
