/*
 * Drives the DJ sign-up screens in order against a local API server, building each activity with
 * Robolectric from the intent that the previous screen started. The first test takes a new phone
 * number from the welcome page through code verification into the profile form, then checks that a
 * second lookup treats the number as registered. The second test fills the form, saves a draft to
 * the JSON cache and reloads it, feeds photos through album, crop and camera results, and submits
 * to the review screen. Server replies arrive off the main thread, so the await helpers poll
 * conditions while they advance the main looper.
 */
package com.zaltatro.fm.registdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.entry.ChannelsEntity;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** DJ sign-up: the welcome page, account verification, the profile form and the review state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class DjSignUpTest {

    /**
     * Started before each test and stopped after it; the first test reads the verification code
     * from it.
     */
    private RadioApiServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stop() {
        // The user state is cleared before the server stops, so the next test does not start as
        // this one's user.
        LoginActivityTest.forgetUser();
        server.stop();
    }

    /**
     * Polls up to 200 rounds, each sleeping 25 ms of real time so background threads can answer,
     * then advancing the main looper 25 ms so posted callbacks run; that is about 5 s in all. It
     * returns the last check instead of failing, so callers assert on the result or use it.
     */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        return condition.call();
    }

    /**
     * The condition stores the first started intent in a one-element array because
     * getNextStartedActivity consumes what it returns, and a second call would give the next
     * intent or null. Returns null if nothing starts within the wait.
     */
    private static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aNewPhoneIsVerifiedRegisteredAndLedToTheForm() throws Exception {
        // setup() runs create, start and resume, so click handlers are in place before
        // performClick.
        RegistDJWelcomeActivity welcome = Robolectric.buildActivity(RegistDJWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.register_dj).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AccountVerificationActivity.class.getName(), next.getComponent().getClassName());

        final AccountVerificationActivity verify = Robolectric.buildActivity(AccountVerificationActivity.class, next).setup().get();
        final String phone = "13900000009";
        KGInputEditText phoneInput = (KGInputEditText) verify.findViewById(R.id.dj_phone);
        phoneInput.setText(phone);
        // Setting the text alone does not start the account lookup; calling the focus listener
        // with hasFocus false acts as if the field had lost focus.
        phoneInput.getEditText().getOnFocusChangeListener().onFocusChange(phoneInput.getEditText(), false);
        // Tapping the countdown text asks the server to send a code, and the wait lasts until the
        // server holds one for this number.
        verify.findViewById(R.id.time_txt).performClick();
        assertTrue(await(() -> server.getCheckCode(phone) != null));
        ((KGInputEditText) verify.findViewById(R.id.password_txt)).setText("secret9");
        ((KGInputEditText) verify.findViewById(R.id.repassword_txt)).setText("secret9");
        ((KGInputEditText) verify.findViewById(R.id.verify_code_txt)).setText(server.getCheckCode(phone));
        verify.findViewById(R.id.next_btn).performClick();

        // The form starts only after the server answers, so the started intent is awaited instead
        // of read at once.
        Intent form = awaitStarted(verify);
        assertEquals(InformationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(phone, form.getStringExtra("cell_phone"));
        // the number now has an account: a second verification hides the password rows
        final AccountVerificationActivity again = Robolectric.buildActivity(AccountVerificationActivity.class).setup().get();
        ((KGInputEditText) again.findViewById(R.id.dj_phone)).setText(phone);
        ((KGInputEditText) again.findViewById(R.id.dj_phone)).getEditText().getOnFocusChangeListener()
                .onFocusChange(null, false);
        // The lookup answers asynchronously, so visibility is polled rather than checked once.
        assertTrue(await(() -> again.findViewById(R.id.dj_password_ll).getVisibility() != android.view.View.VISIBLE));
    }

    @Test
    public void theFormKeepsItsDraftAndSubmitsPhotosForReview() throws Exception {
        // Writes null to the same cache key that the form's draft is later read from, so the
        // form's first opening has no earlier draft.
        JsonCache.getInstance().saveCache("json_object", "10", null);
        Intent intent = new Intent().putExtra("cell_phone", "13900000008");
        InformationActivity form = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.username_txt)).setText("林小夏");
        // the radio is searched as it is typed; the row picked is the channel kept
        ((EditText) form.findViewById(R.id.radio_name)).setText("北京");
        final ListView hits = (ListView) form.findViewById(R.id.login_user_listview);
        // Results come from the server as the text changes; at least two rows are needed so that
        // row 1 can be picked.
        assertTrue(await(() -> hits.getAdapter().getCount() >= 2));
        ChannelsEntity second = (ChannelsEntity) hits.getAdapter().getItem(1);
        // The item listener needs no view, so null is passed with position 1 and id 1.
        hits.performItemClick(null, 1, 1);
        assertEquals(second.channel_name, ((EditText) form.findViewById(R.id.radio_name)).getText().toString());
        // Going back asks in a dialog; confirming finishes the form and writes the draft, and the
        // JSON check then finds the picked channel's key in it.
        form.findViewById(R.id.before).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_button_sure).performClick();
        assertTrue(form.isFinishing());
        assertTrue(JsonCache.getInstance().loadCache("json_object", "10").contains("\"channel_key\":" + second.channel_key));

        // A new form from the same intent must refill its fields from that draft.
        final InformationActivity again = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals("林小夏", ((EditText) again.findViewById(R.id.username_txt)).getText().toString());
        // the avatar from the album through the crop screen; the ID photo from the camera
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3f7fbf);
        Intent album = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // A resolving activity is registered for the image-picking intent so that the shadow
        // package manager can resolve the album request.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(again.getPackageManager()).addResolveInfoForIntent(album, gallery);
        again.findViewById(R.id.dj_head_info_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_txt).performClick();
        // The album request is answered with a content URI, and the form passes it on to the crop
        // screen.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Intent crop = shadowOf(again).getNextStartedActivity();
        assertEquals("com.zaltatro.framework.imagecrop.CropImage", crop.getComponent().getClassName());
        // The form asks the crop screen for an output width of 400.
        assertEquals(400, crop.getIntExtra("outputX", 0));
        // The crop result carries the bitmap itself in the data extra, not a file path.
        shadowOf(again).receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", photo));
        // The camera result brings no data, so the form reads the photo from
        // verifyCameraImagePath; the test writes a JPEG there before it delivers request code 101
        // with a null intent.
        FileUtils.createFile(InformationActivity.verifyCameraImagePath, 1);
        try (FileOutputStream out = new FileOutputStream(InformationActivity.verifyCameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        again.onActivityResult(101, Activity.RESULT_OK, null);
        ((EditText) again.findViewById(R.id.verified_id)).setText("11010519900307123X");
        ((EditText) again.findViewById(R.id.nickname)).setText("小夏");
        ((EditText) again.findViewById(R.id.introducation)).setText("深夜音乐主播");
        again.findViewById(R.id.commit).performClick();

        // Submitting waits for the server, so the start of the review screen is awaited.
        Intent audit = awaitStarted(again);
        assertEquals(AuditStateActivity.class.getName(), audit.getComponent().getClassName());
        final AuditStateActivity state = Robolectric.buildActivity(AuditStateActivity.class, audit).setup().get();
        final TextView tip = (TextView) state.findViewById(R.id.tip_txt);
        // The review screen asks the server for its state; the tip is polled until it shows
        // in_review, and then it must carry a left drawable.
        assertTrue(await(() -> tip.getText().toString().equals(state.getString(R.string.in_review))));
        assertNotNull(tip.getCompoundDrawables()[0]);
    }
}
