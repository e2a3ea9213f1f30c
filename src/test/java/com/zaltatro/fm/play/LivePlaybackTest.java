/*
 * Plays live radio through the app's own playback path under Robolectric and checks what the user
 * sees and what streams the device opens. setUp starts the API server, reports Wi-Fi, and installs
 * a ShadowMediaPlayer provider that records each requested URL in opened and derives a duration
 * from the WAV header the server returns; tearDown stops playback before stopping the server. Most
 * tests start with startPlayPage or playChannelOnItsPage, which queue two channels and open the
 * play page. They then press buttons, send broadcasts, advance the looper clock or change the
 * network, and wait with awaitTrue for the player or the UI to follow.
 */
package com.zaltatro.fm.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.entry.ProgramEntry;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackService;
import com.zaltatro.fm.lockscreen.LockScreenActivity;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.vitamio.player.SongEntry;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.RecordIntelliEntity;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Live radio as a user plays it: a channel tapped in the Radio tab's list plays through the
 * bound playback service on the device's media player (Robolectric's, which fetches each stream
 * from the stand-in server), and the play page and the main screen's play bar follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlaybackTest {

    /**
     * A fresh server for each test: started in setUp and stopped in tearDown.
     */
    private RadioApiServer server;
    /** Each stream the device was asked to open. */
    private final List<String> opened = new ArrayList<>();

    /**
     * The server is started first because the media info provider installed below fetches each
     * stream from it.
     */
    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // the user is on Wi-Fi
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // the device opens a stream by fetching it: a WAV answer plays for its length, any
        // other answer fails to open
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The URL is recorded before it is fetched, so failed opens are counted too; the
            // backup tests rely on this.
            String url = url(source);
            // lastOpened and the assertions read opened from the test thread, so adding to it and
            // reading from it both lock the list.
            synchronized (opened) {
                opened.add(url);
            }
            try {
                // The provider fetches the stream itself; returning null means ShadowMediaPlayer
                // has no media info for the source, so opening it fails.
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                if (c.getResponseCode() != 200) {
                    return null;
                }
                // 44 bytes is the size of the canonical PCM WAV header; in that layout bytes 28 to
                // 31 hold the byte rate and bytes 40 to 43 the size of the data chunk.
                byte[] header = new byte[44];
                try (InputStream in = c.getInputStream()) {
                    new DataInputStream(in).readFully(header);
                }
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                // Duration in ms is the data size times 1000 divided by the byte rate; for
                // example, 96000 bytes at 16000 bytes/s gives 6000 ms. The 1000L keeps the product
                // in long arithmetic so it does not overflow int; the preparation delay is 0.
                return new ShadowMediaPlayer.MediaInfo((int) (h.getInt(40) * 1000L / h.getInt(28)), 0);
            } catch (Exception e) {
                // A network error or a short body also leaves the source without media info, so
                // opening it fails.
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        // Playback is stopped before the server, so the service does not keep fetching from a
        // closed port.
        PlaybackServiceManager.stop();
        // Lets the stop request reach the playback service before the server goes away.
        settle(200);
        server.stop();
    }

    private static String url(DataSource source) {
        try {
            // Robolectric's DataSource keeps its URL in a private field named dataSource, which is
            // read here by reflection.
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, every URL assertion would be meaningless, so the test
            // fails at once.
            throw new IllegalStateException(e);
        }
    }

    private String lastOpened() {
        synchronized (opened) {
            // An empty string when nothing has been opened yet, so the contains, startsWith and
            // matches checks simply return false.
            return opened.isEmpty() ? "" : opened.get(opened.size() - 1);
        }
    }

    @Test
    public void tappedChannelPlaysLiveAndThePlayBarFollows() throws Exception {
        // Lets work left by setUp finish on the main looper before the main screen is built.
        settle(500);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        settle(1000);
        // Opens the Radio tab's first category and returns its channel list, already laid out.
        ListView list = openHotList(activity);

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Robolectric records the started activity but does not launch it, so the test pauses the
        // main screen and builds the play page itself from the same intent.
        Intent pageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayFragmentNewActivity.class.getName(), pageIntent.getComponent().getClassName());
        main.pause().stop();
        ActivityController<PlayFragmentNewActivity> page = Robolectric.buildActivity(PlayFragmentNewActivity.class, pageIntent).setup();
        awaitTrue(PlaybackServiceManager::isPlaying);
        // Either bit rate is accepted here; streamRateFollowsTheNetworkAndTheQualitySetting checks
        // which rate is chosen.
        assertTrue(lastOpened(), lastOpened().matches(server.getBaseUrl() + "/play/channel2/1001/(48|24)"));
        assertEquals("北京音乐广播", ((TextView) page.get().findViewById(R.id.common_title_txt)).getText().toString());

        // pause and play again from the page's button
        page.get().findViewById(R.id.pause_btn).performClick();
        awaitTrue(() -> !PlaybackServiceManager.isPlaying());
        page.get().findViewById(R.id.pause_btn).performClick();
        awaitTrue(PlaybackServiceManager::isPlaying);

        // next and previous channel of the list
        page.get().findViewById(R.id.next_btn).performClick();
        // Channel 1002 follows 1001 in the list; the previous button then returns to 1001.
        awaitTrue(() -> lastOpened().contains("/play/channel2/1002/") && PlaybackServiceManager.isPlaying());
        page.get().findViewById(R.id.front_btn).performClick();
        awaitTrue(() -> lastOpened().contains("/play/channel2/1001/") && PlaybackServiceManager.isPlaying());

        // back on the main screen the bar shows the channel, its program on air and the state
        page.pause().stop().destroy();
        main.restart().resume();
        // The programme name reaches the play bar after playback has started, so the test waits
        // for it before checking the other fields.
        awaitTrue(() -> !text(activity, R.id.play_bar_program_name).isEmpty());
        assertEquals("北京音乐广播", text(activity, R.id.play_bar_radio_name));
        // the live program's progress within today's schedule
        assertTrue(((android.widget.ProgressBar) activity.findViewById(R.id.play_bar_progress)).getMax() > 1);
        // playing: the state button offers pause
        assertEquals(R.drawable.playbar_onpause_selector, shadowOf(
                ((android.widget.ImageView) activity.findViewById(R.id.play_bar_state)).getDrawable()).getCreatedFromResId());

        // Tapping the bar's text part opens the play page again.
        activity.findViewById(R.id.play_bar_text_part).performClick();
        assertEquals(PlayFragmentNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
    }

    /** When the main stream server fails, the service plays the channel from the backup server. */
    @Test
    public void failedStreamIsPlayedFromTheBackupServer() {
        settle(500);
        // Points the main stream URL at a path that the server does not answer with 200, so the
        // provider fails the first open.
        UrlPreference.getInstance().putString("play_url", server.getBaseUrl() + "/down");
        RadioEntry channel = new RadioEntry();
        channel.setId(1004);
        channel.setTitle("广东音乐之声");
        ArrayList<RadioEntry> list = new ArrayList<>(List.of(channel));
        RadioPlaybackManager.getInstance().playAt(list, 0, 1, 1004L);
        // Starts playback directly through the service manager; no page is opened.
        PlaybackServiceManager.startPlayback();
        awaitTrue(PlaybackServiceManager::isPlaying);
        // The exact list fixes both the order and the count: one failed try on the main server,
        // then one try on the backup server with the same channel path and rate 48.
        assertEquals(List.of(server.getBaseUrl() + "/down/channel2/1004/48", server.getBaseUrl() + "/backup/channel2/1004/48"),
                opened);
    }

    /**
     * The play page's schedule: five day tabs; a past program replays from the replay server and
     * the channel plays live again at its end; a program of tomorrow is booked, and its alarm
     * posts the reminder.
     */
    @Test
    public void scheduleReplaysAPastProgramAndBooksATomorrowOne() {
        // The channel is already playing, with its page open.
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        PlayFragmentNewActivity activity = page.get();
        View schedule = openSchedule(activity);
        // The fourth tab shows today, so the third tab is yesterday and the fifth is tomorrow, as
        // the clicks below rely on.
        assertEquals("今天", ((TextView) schedule.findViewById(R.id.four_day_btn)).getText().toString());

        // yesterday's midday program (12:00, two hours) replays
        schedule.findViewById(R.id.three_day_btn).performClick();
        settle(300);
        // The day's page is found by the date of its first programme, not by tab position.
        ListView yesterday = dayList(schedule, day(-1));
        // Row 3 is the 12:00 programme; the row is built from the adapter, so it exists without
        // layout.
        View row = yesterday.getAdapter().getView(3, null, yesterday);
        assertEquals("回听", ((TextView) row.findViewById(R.id.play_status_txt)).getText().toString());
        yesterday.performItemClick(row, 3, 3);
        // A replay opens an m3u8 URL on the vod path with a start query, instead of the live
        // channel path.
        awaitTrue(() -> lastOpened().startsWith(server.getBaseUrl() + "/vod/m3u8/1001?start=") && PlaybackServiceManager.isPlaying());
        settle(300);
        assertEquals("回听:午间休息", ((TextView) activity.findViewById(R.id.play_name)).getText().toString());
        // the songs recognised in that program, for the play bar to name as the replay goes
        awaitTrue(() -> PlaybackServiceManager.getIntelliEntries() != null && PlaybackServiceManager.getIntelliEntries().size() > 30);
        RecordIntelliEntity first = PlaybackServiceManager.getIntelliEntries().get(0);
        // Builds yesterday at 12:00:00.000 local time; the first recognised song must span that
        // instant, starting at or before it and ending after it.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        assertTrue(first.startTime <= noon.getTimeInMillis() && first.endTime > noon.getTimeInMillis());

        // at the replay's end the channel plays live again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        awaitTrue(() -> lastOpened().contains("/channel2/1001/") && PlaybackServiceManager.isPlaying());
        // Playback has left the replay state and is back to live.
        assertFalse(PlaybackServiceManager.isRecordPlayMode());

        // tomorrow's first program is booked; its alarm posts the reminder
        schedule = openSchedule(activity);
        schedule.findViewById(R.id.five_day_btn).performClick();
        settle(300);
        ListView tomorrow = dayList(schedule, day(1));
        row = tomorrow.getAdapter().getView(0, null, tomorrow);
        // The status on the same row view changes from "预约" to "已预约" when the row is clicked, so
        // the row passed to the click is the one updated.
        assertEquals("预约", ((TextView) row.findViewById(R.id.play_status_txt)).getText().toString());
        tomorrow.performItemClick(row, 0, 0);
        assertEquals("已预约", ((TextView) row.findViewById(R.id.play_status_txt)).getText().toString());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The booking's alarm is taken to be the next scheduled alarm; sending its PendingIntent
        // by hand stands for the alarm going off.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        try {
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // A cancelled PendingIntent means the booking was not kept, so the test fails.
            throw new AssertionError(e);
        }
        settle(100);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected under notification id 1000.
        assertTrue(shadowOf(notifications).getNotification(1000) != null);
        page.pause().stop().destroy();
    }

    /** The poll recognises the song on air; the page shows it, and its lyric opens from there. */
    @Test
    public void recognisedSongShowsOnThePageAndItsLyricOpens() throws Exception {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        PlayFragmentNewActivity activity = page.get();
        TextView song = (TextView) activity.findViewById(R.id.song_title);
        // Requests poll data now, so the recognised song does not have to wait for a later poll.
        PollDataManager.getInstance().requestPollData();
        awaitTrue(() -> !song.getText().toString().equals(activity.getString(R.string.no_song)));
        SongEntry onAir = RadioPlaybackManager.getInstance().getCurrentEntry().getSong();
        // The title shows the song id and the song name joined by " - ".
        assertEquals(onAir.getSongId() + " - " + onAir.getSongName(), song.getText().toString());

        activity.findViewById(R.id.song_container).performClick();
        // A one-element array lets the lambda hand the found lyric view back to the test.
        TextView[] lyric = new TextView[1];
        awaitTrue(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.play_menu_container);
            lyric[0] = f == null || f.getView() == null ? null : (TextView) f.getView().findViewById(R.id.song_lrc_text);
            return lyric[0] != null && lyric[0].getText().length() > 0;
        });
        // the lines of the LRC file the song info names, without their times
        StringBuilder lines = new StringBuilder();
        // The song's hash field holds the URL of its LRC file, and the expected text is built from
        // that file's body.
        try (InputStream in = new URL(onAir.getHash()).openStream()) {
            for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                // Timed lines start with "[dd:"; substring(10) drops a ten-character tag such as
                // "[01:23.45]". Each kept line ends with "\n", so the expected text ends with a
                // newline too.
                if (line.matches("\\[\\d\\d:.*")) {
                    lines.append(line.substring(10)).append('\n');
                }
            }
        }
        // The lyric view must show exactly the timed lines, in file order.
        assertEquals(lines.toString(), lyric[0].getText().toString());
        page.pause().stop().destroy();
    }

    /** The poll brings the program on air: the page's program line and the channel's cover name it. */
    @Test
    public void polledProgramShowsOnTheLineAndTheCover() throws Exception {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        PlayFragmentNewActivity activity = page.get();
        TextView line = (TextView) activity.findViewById(R.id.play_name);
        PollDataManager.getInstance().requestPollData();
        // Waits until the programme line leaves its default text, which shows that the poll has
        // arrived.
        awaitTrue(() -> !line.getText().toString().equals(activity.getString(R.string.default_program_name)));
        // The expected name is read from the server's programme list for channel 1001: the
        // program_name of its first entry.
        try (InputStream in = new URL(server.getBaseUrl() + "/program_list/1001").openStream()) {
            assertEquals(new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                    .getJSONArray("program_list").getJSONObject(0).getString("program_name"), line.getText().toString());
        }
        android.support.v4.view.ViewPager covers = (android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager);
        // Each cover is tagged with its pager position, so the cover on screen is found by the
        // current item.
        View cover = covers.findViewWithTag(covers.getCurrentItem());
        // The cover shows the same programme name behind the "节目：" prefix.
        assertEquals("节目：" + line.getText(), ((TextView) cover.findViewById(R.id.qishu)).getText().toString());
        page.pause().stop().destroy();
    }

    /** The player's notification shows the channel; its buttons pause, play and skip. */
    @Test
    public void notificationButtonsControlLivePlayback() {
        Context app = RuntimeEnvironment.getApplication();
        // the system lists the player's service as running (the app started it)
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, InternalPlaybackService.class);
        // The playback service is listed as running in the shadow ActivityManager before playback
        // starts.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the player's notification, which has id 667667.
        awaitTrue(() -> shadowOf(notifications).getNotification(667667) != null);
        View[] view = new View[1];
        // Applying the notification's RemoteViews to a fresh FrameLayout gives real views that can
        // be read and clicked; show runs again after each change to read the rebuilt notification.
        Runnable show = () -> view[0] = shadowOf(notifications).getNotification(667667).contentView
                .apply(app, new android.widget.FrameLayout(app));
        show.run();
        assertEquals("北京音乐广播", ((TextView) view[0].findViewById(R.id.notificationPercent)).getText().toString());

        // The same notification button pauses and then plays again.
        view[0].findViewById(R.id.notification_play).performClick();
        awaitTrue(() -> !PlaybackServiceManager.isPlaying());
        view[0].findViewById(R.id.notification_play).performClick();
        awaitTrue(PlaybackServiceManager::isPlaying);
        view[0].findViewById(R.id.notification_next).performClick();
        awaitTrue(() -> lastOpened().contains("/channel2/1002/") && PlaybackServiceManager.isPlaying());
        settle(500);
        // Re-applies the rebuilt notification so it shows the second channel's name.
        show.run();
        assertEquals("北京新闻广播", ((TextView) view[0].findViewById(R.id.notificationPercent)).getText().toString());
        page.pause().stop().destroy();
    }

    /** The screen going off while the radio plays brings the lock page over it; a tap closes it. */
    @Test
    public void screenOffWhilePlayingShowsTheLockPage() {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        Context app = RuntimeEnvironment.getApplication();
        // Earlier started activities are cleared, so the next one read must be the lock page.
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle(100);
        Intent lock = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity lockPage = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        // A tap on the lock page closes it.
        lockPage.findViewById(R.id.pagell).performClick();
        assertTrue(lockPage.isFinishing());
        page.pause().stop().destroy();
    }

    /** Swiping the channel covers plays the next channel, and past the last one the first again. */
    @Test
    public void swipingTheCoversPlaysTheChannelsInARing() {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        android.support.v4.view.ViewPager covers = (android.support.v4.view.ViewPager) page.get().findViewById(R.id.view_pager);
        // Pager positions 1 and 2 play 1002 and then 1001 again: with two channels, the covers
        // wrap around after the last one.
        covers.setCurrentItem(1);
        awaitTrue(() -> lastOpened().contains("/channel2/1002/") && PlaybackServiceManager.isPlaying());
        covers.setCurrentItem(2);
        awaitTrue(() -> lastOpened().contains("/channel2/1001/") && PlaybackServiceManager.isPlaying());
        assertEquals("北京音乐广播", ((TextView) page.get().findViewById(R.id.common_title_txt)).getText().toString());
        page.pause().stop().destroy();
    }

    /** Mobile data gets the 24 kbit/s stream unless the high quality setting asks for 48. */
    @Test
    public void streamRateFollowsTheNetworkAndTheQualitySetting() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // On mobile data the capacity setting selects the 24 kbit/s stream.
        AppPreferences.getInstance().setStreamModel(Keys.capacityStreamKey);
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        assertTrue(lastOpened(), lastOpened().endsWith("/channel2/1001/24"));
        // With the high quality setting, the next channel opens at 48 even on mobile data.
        AppPreferences.getInstance().setStreamModel(Keys.highStreamKey);
        page.get().findViewById(R.id.next_btn).performClick();
        awaitTrue(() -> lastOpened().endsWith("/channel2/1002/48") && PlaybackServiceManager.isPlaying());
        page.pause().stop().destroy();
    }

    /** The headset's button pauses and plays again; unplugging the headset pauses. */
    @Test
    public void headsetButtonTogglesAndUnpluggingPauses() {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        Context app = RuntimeEnvironment.getApplication();
        // The first press pauses (playing false) and the second plays again (true); each press is
        // sent as an ordered MEDIA_BUTTON broadcast carrying an ACTION_UP headset hook key event.
        for (boolean playing : new boolean[] {false, true}) {
            long now = android.os.SystemClock.uptimeMillis();
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0)), null);
            awaitTrue(() -> PlaybackServiceManager.isPlaying() == playing);
        }
        // ACTION_AUDIO_BECOMING_NOISY is the platform's broadcast for audio output leaving the
        // headset.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitTrue(() -> !PlaybackServiceManager.isPlaying());
        page.pause().stop().destroy();
    }

    /** On mobile data live playback pauses with the data warning; back on Wi-Fi it plays again. */
    @Test
    public void mobileDataPausesWithAWarningAndWifiResumes() {
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage().windowFocusChanged(true);
        Context app = RuntimeEnvironment.getApplication();
        // Changing the shadow network alone sends nothing, so each change is followed by a
        // CONNECTIVITY_ACTION broadcast for receivers to react to.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTrue(() -> !PlaybackServiceManager.isPlaying());
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning != null && warning.isShowing());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTrue(PlaybackServiceManager::isPlaying);
        // Returning to Wi-Fi also dismisses the data warning.
        assertFalse(warning.isShowing());
        page.pause().stop().destroy();
    }

    /** On mobile data the page's play button asks first; confirming the warning plays the channel. */
    @Test
    public void onMobileDataThePlayButtonPlaysOnceConfirmed() {
        // The setting has its installed value, so playing on mobile data asks the user first.
        AppPreferences.getInstance().setWifiFlowOnPlay(true); // as installed
        ActivityController<PlayFragmentNewActivity> page = playChannelOnItsPage();
        // Playback is paused while on Wi-Fi; switching to mobile data and pressing play then shows
        // the warning instead of playing.
        page.get().findViewById(R.id.pause_btn).performClick();
        awaitTrue(() -> !PlaybackServiceManager.isPlaying());
        settle(500);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        page.get().findViewById(R.id.pause_btn).performClick();
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.sureBtn).performClick();
        awaitTrue(PlaybackServiceManager::isPlaying);
        // No other dialog has been shown since the confirmed warning.
        assertTrue(ShadowDialog.getLatestDialog() == warning);
        page.pause().stop().destroy();
    }

    /**
     * Sets the active network to a connected network of the given type (subtype 0, available) in
     * the shadow ConnectivityManager.
     */
    private static void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A channel of the list plays, with its play page open, as after a tap in the channel list. */
    private ActivityController<PlayFragmentNewActivity> playChannelOnItsPage() {
        // Waits for playback after the page opens, so every caller starts from a playing channel.
        ActivityController<PlayFragmentNewActivity> page = startPlayPage();
        awaitTrue(PlaybackServiceManager::isPlaying);
        return page;
    }

    /**
     * Queues channels 1001 and 1002 and opens the play page with the "play" extra set to true. It
     * does not wait for playback, so bothStreamServersDownTellTheUser can use it where playback
     * never starts.
     */
    private static ActivityController<PlayFragmentNewActivity> startPlayPage() {
        settle(500);
        ArrayList<RadioEntry> channels = new ArrayList<>();
        for (String[] c : new String[][] {{"1001", "北京音乐广播"}, {"1002", "北京新闻广播"}}) {
            RadioEntry channel = new RadioEntry();
            channel.setId(Long.parseLong(c[0]));
            channel.setTitle(c[1]);
            channels.add(channel);
        }
        RadioPlaybackManager.getInstance().playAt(channels, 0, 1, 1001L);
        return Robolectric.buildActivity(PlayFragmentNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayFragmentNewActivity.class).putExtra("play", true)).setup();
    }

    /**
     * Opens the schedule from the page's list button and waits until the fragment in
     * play_menu_container shows its pager section; the array carries the view out of the lambda.
     */
    private static View openSchedule(PlayFragmentNewActivity activity) {
        activity.findViewById(R.id.lists_txt).performClick();
        View[] view = new View[1];
        awaitTrue(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.play_menu_container);
            view[0] = f == null ? null : f.getView();
            return view[0] != null && view[0].findViewById(R.id.viewpager_ll).getVisibility() == View.VISIBLE;
        });
        return view[0];
    }

    /**
     * The date in yyyyMMdd form, local time, offset by the given number of days from today; for
     * example, -1 gives yesterday.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** The list of the schedule's page of one day (pages hold their lists once laid out). */
    private static ListView dayList(View schedule, String date) {
        // Only pages that the pager has created are its children, so the day searched for must be
        // among them; empty lists are skipped.
        ViewGroup pager = (ViewGroup) schedule.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.all_list);
            if (list.getAdapter().getCount() > 0 && date.equals(programDate(list))) {
                return list;
            }
        }
        throw new AssertionError("no page of " + date);
    }

    private static String programDate(ListView list) {
        try {
            java.lang.reflect.Field programs = ChannelListAdapter.class.getDeclaredField("programs");
            programs.setAccessible(true);
            // Reads the adapter's private programs list by reflection and takes the date part,
            // before the space, of the first programme's start time, to compare with day().
            ProgramEntry first = ((List<ProgramEntry>) programs.get(list.getAdapter())).get(0);
            return first.getStartTime().split(" ")[0];
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** When the backup server fails too, playback stops and the play page tells the user. */
    @Test
    public void bothStreamServersDownTellTheUser() {
        // Both the main and the backup URL point at the failing path.
        UrlPreference.getInstance().putString("play_url", server.getBaseUrl() + "/down");
        UrlPreference.getInstance().putString("backup_play_url", server.getBaseUrl() + "/down");
        ActivityController<PlayFragmentNewActivity> page = startPlayPage();
        awaitTrue(() -> "该电台播放不了，请试试其他电台".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PlaybackServiceManager.isPlaying());
        // Exactly two opens: one on the main server and one on the backup server, with no retries
        // after that.
        assertEquals(2, opened.size());
        page.pause().stop().destroy();
    }

    private ListView openHotList(MainActivity activity) {
        // Selects the Radio tab and then the first category of its grid.
        activity.findViewById(R.id.radio).performClick();
        settle(500);
        GridView grid = (GridView) activity.findViewById(R.id.gridview_category1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ListView list = null;
        // Polls for at most 100 rounds of 100 ms until the ChannelFragment exists and its list
        // holds more rows than just its footers.
        for (int i = 0; i < 100 && (list == null || list.getCount() <= list.getFooterViewsCount()); i++) {
            settle(100);
            ChannelFragment channels = (ChannelFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(ChannelFragment.class.getSimpleName());
            list = channels == null || channels.getView() == null ? null
                    : (ListView) channels.getView().findViewById(R.id.all_list);
        }
        // Measures and lays out the list at 480 by 2000, so getChildAt(0) returns a row view for
        // the tap.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the condition after each settle for at most 200 rounds of 50 ms (10 s of looper
     * time); the final assert checks again, so a timeout fails the test.
     */
    private static void awaitTrue(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper in 50 ms steps and sleeps 20 ms of real time per step so background
     * requests can answer; settle(500) is ten steps, about 200 ms of real time.
     */
    private static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
