/*
 * Signs a user in against a RadioApiServer before each test and forgets them after, then drives
 * CreateDJLivingActivity through creating, scheduling and editing a room. The form is filled
 * through its views. Results are read as toasts through ShadowToast, as activities taken from the
 * shadow's started-activity queue, and as the room read back through DjRoomService.getDjTags.
 * await polls a condition while idling the main looper so posted callbacks can run. find walks a
 * view tree to reach dialog widgets the test has no ids for. A cover goes through the album, then
 * the crop screen, then the upload, and the form refuses to start until an upload has succeeded.
 * Opened with "from" 0 the page is titled "创建直播"; opened from the room menu with "from" 1 its
 * button reads "保存".
 */
package com.zaltatro.fm.djspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaltatro.fm.R;
import com.zaltatro.fm.chatroom.ChatRoomActivity;
import com.zaltatro.fm.chatroom.OnlineUsersActivity;
import com.zaltatro.fm.djspace.entity.djtag.ChatRoomObject;
import com.zaltatro.fm.djspace.service.DjRoomService;
import com.zaltatro.fm.djspace.view.flowlayout.TagFlowLayout;
import com.zaltatro.fm.djspace.view.numpicker.NumberPickerView;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** A DJ who has no room yet schedules one: tag, prices, cover through the crop screen, a later slot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class CreateDJLivingActivityTest {

    /**
     * Set in signIn and stopped in stop, so each test gets its own server.
     */
    private RadioApiServer server;

    @Before
    public void signIn() throws Exception {
        server = StandIn.start();
        Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setIsLogin(true);
        prefs.setUserId(session.getUserId());
        prefs.setUserSessionId(session.getSessionId());
    }

    @After
    public void stop() {
        LoginActivityTest.forgetUser();
        server.stop();
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 s, idling the main looper each round. It returns
     * one last evaluation instead of throwing, so a timeout fails the caller's assertTrue.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    /**
     * Depth-first and pre-order: a view is added before its children, and children are visited in
     * index order. Results go into the list passed in, which is also returned. Because RadioButton
     * extends Button, a search for Button also returns radio buttons.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void aDjWithoutARoomSchedulesOne() throws Exception {
        // "from" 0 opens the page for a room not yet created, as the title check below confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDJLivingActivity.class).putExtra("from", 0);
        final CreateDJLivingActivity activity = Robolectric.buildActivity(CreateDJLivingActivity.class, intent).setup().get();
        final TagFlowLayout tags = (TagFlowLayout) activity.findViewById(R.id.tfl_createdjliving_roomtable);
        // The four tags come from the server, so the form is used only after they are laid out.
        assertTrue(await(() -> tags.getChildCount() == 4));
        assertEquals("创建直播", ((TextView) activity.findViewById(R.id.common_title_txt)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_createdjliving_roomname_txt)).setText("深夜音乐");
        ((EditText) activity.findViewById(R.id.et_createdjliving_roomtopic_txt)).setText("老歌新听");
        // Picks the third tag; the saved room later reports tag 3.
        tags.getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.et_createdjliving_grabseat_txt)).setText("5");
        ((EditText) activity.findViewById(R.id.et_createdjliving_ticket_txt)).setText("1.5");

        // without a cover the room is not sent
        activity.findViewById(R.id.btn_createdjliving_start).performClick();
        // With no cover chosen the start button only shows this toast, and the room is not sent.
        assertEquals("请选择封面", ShadowToast.getTextOfLatestToast());

        // the cover: from the album, then the crop screen, then the upload
        Intent album = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Registers an activity that resolves the album intent with Robolectric's package manager,
        // so the album choice has something to start.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(album, gallery);
        activity.findViewById(R.id.iv_createdjliving_cover_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_txt).performClick();
        // Hands the started album intent back with RESULT_OK and a content URI, and the activity
        // then starts the crop screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop screen is checked by class name, since that class is not referenced directly
        // here.
        assertEquals("com.zaltatro.framework.imagecrop.CropImage", crop.getComponent().getClassName());
        // A 60×60 bitmap filled with one colour is returned under the "data" extra, the way the
        // crop result delivers the cropped image.
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffbf3f3f);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", photo));
        // The upload runs off the test thread, so the success toast is awaited rather than read at
        // once.
        assertTrue(await(() -> "上传封面成功".equals(ShadowToast.getTextOfLatestToast())));

        // a slot tomorrow 20:00-22:00 on the date wheels
        activity.findViewById(R.id.createdjliving_start_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's radio buttons have no ids in the test, so the one labelled "预约直播" is found
        // by its text.
        for (RadioButton button : find(picker.getWindow().getDecorView(), RadioButton.class, new ArrayList<RadioButton>())) {
            if (button.getText().toString().equals("预约直播")) {
                button.performClick();
            }
        }
        // Tomorrow is taken from the current clock. Calendar.MONTH counts from 0, hence the + 1
        // for the month wheel: a zero-based month 2 becomes wheel value 3.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        NumberPickerView year = (NumberPickerView) picker.findViewById(R.id.picker_year);
        NumberPickerView month = (NumberPickerView) picker.findViewById(R.id.picker_month);
        NumberPickerView day = (NumberPickerView) picker.findViewById(R.id.picker_day);
        year.smoothScrollToValue(year.getValue(), tomorrow.get(Calendar.YEAR), true);
        month.smoothScrollToValue(month.getValue(), tomorrow.get(Calendar.MONTH) + 1, true);
        day.smoothScrollToValue(day.getValue(), tomorrow.get(Calendar.DAY_OF_MONTH), true);
        // Taken in tree order: the first clock is set as the start, 20:00, and the second as the
        // end, 22:00.
        List<TimePicker> clocks = find(picker.getWindow().getDecorView(), TimePicker.class, new ArrayList<TimePicker>());
        clocks.get(0).setHour(20);
        clocks.get(0).setMinute(0);
        clocks.get(1).setHour(22);
        clocks.get(1).setMinute(0);
        // Clicks every plain button in the dialog window; the instanceof check stops the radio
        // buttons from being toggled again.
        for (Button button : find(picker.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (!(button instanceof RadioButton)) {
                button.performClick();
            }
        }
        Button start = (Button) activity.findViewById(R.id.btn_createdjliving_start);
        // After a later slot is picked the start button reads "完成".
        assertEquals("完成", start.getText().toString());

        start.performClick();
        // The activity finishing is taken as the sign that the room was sent.
        assertTrue(await(activity::isFinishing));
        // The room is read back from DjRoomService after the activity finishes.
        ChatRoomObject room = DjRoomService.getInstance().getDjTags(activity).chat_room;
        assertNotNull(room);
        assertEquals(2, room.status);
        // %tF formats the Calendar as year-month-day, so the begin time must be tomorrow at
        // exactly 20:00:00.
        assertEquals(String.format("%tF 20:00:00", tomorrow), room.begin_time);
        // Tag 3 matches the third tag clicked above, and the price matches the entered 1.5 within
        // 0.001.
        assertEquals(3, room.tag);
        assertEquals(1.5, room.ticket_price, 0.001);
        // The image URL must contain the "/img/head/" path from the cover upload.
        assertTrue(room.img_url.contains("/img/head/"));
    }

    /** A cover whose upload failed is only a preview: the room is not sent without an uploaded cover. */
    @Test
    public void aCoverWhoseUploadFailedIsNotSent() throws Exception {
        // Sends the cover upload to a path the server does not serve, so the upload fails with the
        // server-error toast.
        UrlPreference.getInstance().putString("upload_user_head_url", server.getBaseUrl() + "/nowhere");
        final CreateDJLivingActivity create = fillRoomForm();
        // Delivers a cropped bitmap straight to onActivityResult with request code 130, skipping
        // the album and crop screens.
        create.onActivityResult(130, Activity.RESULT_OK,
                new Intent("inline-data").putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        final String serverError = create.getString(R.string.server_error);
        assertTrue(await(() -> serverError.equals(ShadowToast.getTextOfLatestToast())));

        create.findViewById(R.id.btn_createdjliving_start).performClick();
        // The failed cover is not counted, so the start button still asks for a cover.
        assertEquals("请选择封面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAnchorStartsNowAndChangesTheRoomFromItsMenu() throws Exception {
        // The upload URL keeps its default here, so the cover upload below can succeed.
        final CreateDJLivingActivity create = fillRoomForm();
        // the cropped cover must be uploaded before the room can start
        create.onActivityResult(130, Activity.RESULT_OK,
                new Intent("inline-data").putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(await(() -> "上传封面成功".equals(ShadowToast.getTextOfLatestToast())));
        create.findViewById(R.id.btn_createdjliving_start).performClick();
        // The one-element array lets the lambda keep the intent. The || stops further polling once
        // it is captured, since getNextStartedActivity removes the intent it returns from the
        // queue.
        final Intent[] started = new Intent[1];
        assertTrue(await(() -> started[0] != null || (started[0] = shadowOf(create).getNextStartedActivity()) != null));
        assertEquals(ChatRoomActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("isAnchor", false));
        // Falls back to 0 when the extra is missing, which the room lookup below would then use.
        int roomId = started[0].getIntExtra("room_id", 0);

        // the anchor's room menu offers the settings instead of a report
        Intent online = new Intent(RuntimeEnvironment.getApplication(), OnlineUsersActivity.class)
                .putExtra("room_id", roomId).putExtra("isAnchor", true);
        // Opens the room's user list as the anchor, with the room id taken from the chat room
        // intent.
        final OnlineUsersActivity users = Robolectric.buildActivity(OnlineUsersActivity.class, online).setup().get();
        final TextView title = (TextView) users.findViewById(R.id.onlineusers_title_txt);
        // "早安电台" is the name fillRoomForm entered, here loaded back from the server.
        assertTrue(await(() -> title.getText().toString().equals("早安电台")));
        users.findViewById(R.id.onlineusers_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // For the anchor the report entry is hidden, and the room-settings entry is offered in its
        // place.
        assertEquals(View.GONE, more.findViewById(R.id.chatroom_more_dialog_report).getVisibility());
        more.findViewById(R.id.chatroom_more_dialog_roomset).performClick();
        Intent settings = shadowOf(users).getNextStartedActivity();
        // The settings intent carries "from" 1, which opens the room form for editing.
        assertEquals(1, settings.getIntExtra("from", 0));

        final CreateDJLivingActivity edit = Robolectric.buildActivity(CreateDJLivingActivity.class, settings).setup().get();
        final EditText name = (EditText) edit.findViewById(R.id.et_createdjliving_roomname_txt);
        // The edit form loads the saved name from the server, so it is awaited before being
        // changed.
        assertTrue(await(() -> name.getText().toString().equals("早安电台")));
        assertEquals("保存", ((Button) edit.findViewById(R.id.btn_createdjliving_start)).getText().toString());
        name.setText("早安电台·周末");
        edit.findViewById(R.id.btn_createdjliving_start).performClick();
        assertTrue(await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        // The new title is read back from DjRoomService once the save toast has shown.
        assertEquals("早安电台·周末", DjRoomService.getInstance().getDjTags(edit).chat_room.title);
    }

    /** Opens the create-room page as the anchor does and fills its name, topic, first tag, seats and a free ticket. */
    private static CreateDJLivingActivity fillRoomForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDJLivingActivity.class).putExtra("from", 0);
        CreateDJLivingActivity create = Robolectric.buildActivity(CreateDJLivingActivity.class, intent).setup().get();
        final TagFlowLayout tags = (TagFlowLayout) create.findViewById(R.id.tfl_createdjliving_roomtable);
        // Waits for the four server tags before touching the form.
        assertTrue(await(() -> tags.getChildCount() == 4));
        ((EditText) create.findViewById(R.id.et_createdjliving_roomname_txt)).setText("早安电台");
        ((EditText) create.findViewById(R.id.et_createdjliving_roomtopic_txt)).setText("一起起床");
        // Picks the first tag. The form is returned without a cover, so each caller supplies its
        // own.
        tags.getChildAt(0).performClick();
        ((EditText) create.findViewById(R.id.et_createdjliving_grabseat_txt)).setText("2");
        ((EditText) create.findViewById(R.id.et_createdjliving_ticket_txt)).setText("0");
        return create;
    }
}
