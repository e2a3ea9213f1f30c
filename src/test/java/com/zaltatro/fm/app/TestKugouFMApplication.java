package com.zaltatro.fm.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.songdownload.SongDownloadUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The application as the host starts it under test. The host also does the system's part of
 * binding: each service of the manifest answers bindService with its own binder. A service of
 * another process is created on first use, after the application's start, as the system starts it.
 */
public class TestKugouFMApplication extends KugouFMApplication {

    @Override
    public void onCreate() {
        // each test starts the application anew, as a new process would, but the JVM keeps the
        // statics of the previous one: clear the bindings they remember
        InternalPlaybackServiceUtil.unbindFromService(this);
        try {
            java.lang.reflect.Field bound = SongDownloadUtils.class.getDeclaredField("bound");
            bound.setAccessible(true);
            bound.set(null, false);
            // the previous process's one player, with the listeners of its services, ends
            java.lang.reflect.Field player = com.zaltatro.fm.media.FMediaPlayer.class.getDeclaredField("mPlayer");
            player.setAccessible(true);
            com.zaltatro.fm.media.FMediaPlayer previous = (com.zaltatro.fm.media.FMediaPlayer) player.get(null);
            if (previous != null) {
                previous.reset();
                previous.release();
                player.set(null, null);
            }
            // its preference stores start empty, as on a new install
            java.lang.reflect.Field stores = com.zaltatro.fm.preference.provider.PreferenceCache.class.getDeclaredField("stores");
            stores.setAccessible(true);
            java.util.Map<?, ?> open = (java.util.Map<?, ?>) stores.get(null);
            for (Object store : open.values()) {
                ((android.content.SharedPreferences) store).edit().clear().commit();
            }
            open.clear();
            for (Class<?> preference : new Class<?>[] {com.zaltatro.fm.preference.AppPreferences.class,
                    com.zaltatro.fm.preference.UrlPreference.class}) {
                java.lang.reflect.Field instance = preference.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // and the player process's playlist, what the radio service's client remembers of the
            // last process's service, and the alarm service of the last process
            for (String[] single : new String[][] {{"com.zaltatro.fm.play.playback.PlaylistState$InstanceHolder", "INSTANCE"},
                    {"com.zaltatro.fm.vitamio.player.PlaybackServiceManager", "service"},
                    {"com.zaltatro.fm.vitamio.player.PlaybackServiceManager", "currentChannel"},
                    {"com.zaltatro.fm.vitamio.player.PlaybackServiceManager", "currentRecord"},
                    {"com.zaltatro.fm.vitamio.player.PlaybackServiceManager", "playRequested"},
                    {"com.zaltatro.fm.setting.LiveAppointAlarmHelper", "am"},
                    {"com.zaltatro.framework.component.user.UserSession", "currentUser"}}) {
                java.lang.reflect.Field field = Class.forName(single[0]).getDeclaredField(single[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
            com.zaltatro.fm.vitamio.player.PlaybackServiceManager.clearListeners();
            // and the data access objects the previous application's context
            for (String dao : new String[] {"CategoryDao", "CategoryDao2", "ChannelDao", "LiveAppointmentDao",
                    "RadioHistoryDao", "RadioLocationDao", "ShowInfoDao", "UserDao"}) {
                java.lang.reflect.Field instance = Class.forName("com.zaltatro.fm.db.dao." + dao).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            ServiceInfo[] services = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
                // a service in the app's own process hands out its binder object itself, which
                // callers cast; one in another process is reached through its interface
                boolean local = info.processName.equals(getApplicationInfo().processName);
                ServiceBinder binder = new ServiceBinder(cls);
                IBinder answer = local ? binder.binder() : binder;
                // the app binds by class, and the poll service also with its filter's action
                for (String action : new String[] {null, "com.zaltatro.fm.service.PollingService"}) {
                    Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(this, cls).setAction(action), new ComponentName(this, cls), answer);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        // the app's crash handler ends its process; here that would be the whole test run, so a
        // crash in a background thread is left to the JVM's handler (it prints it)
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * The host ends the application after each test, as the process would end: the cloud
     * favourites' worker ends with it, and no message it posted reaches the next test's looper.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            java.lang.reflect.Field instance = com.zaltatro.fm.api.CloudCollection.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object cloud = instance.get(null);
            if (cloud != null) {
                java.lang.reflect.Field executor = cloud.getClass().getDeclaredField("executor");
                java.lang.reflect.Field handler = cloud.getClass().getDeclaredField("messageHandler");
                executor.setAccessible(true);
                handler.setAccessible(true);
                java.util.concurrent.ExecutorService worker = (java.util.concurrent.ExecutorService) executor.get(cloud);
                worker.shutdownNow();
                worker.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
                ((android.os.Handler) handler.get(cloud)).removeCallbacksAndMessages(null);
                instance.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands calls on to the binder of the service, which it creates when first asked. */
    private class ServiceBinder extends Binder {
        private final Class<? extends Service> cls;
        private IBinder binder;

        ServiceBinder(Class<? extends Service> cls) {
            this.cls = cls;
        }

        private synchronized IBinder binder() {
            if (binder == null) {
                Intent intent = new Intent(TestKugouFMApplication.this, cls);
                // created without ServiceController.create, whose closing idle of the main looper
                // would run queued connections that ask for this binder again: one service each
                Service service = Robolectric.buildService(cls, intent).get();
                service.onCreate();
                binder = service.onBind(intent);
            }
            return binder;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return binder().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder().transact(code, data, reply, flags);
        }
    }
}
