/*
 * Drives the feedback screens from the my-center fragment: ConversationActivity sends replies
 * through FeedbackAgent and ContactActivity stores a contact. An empty send only shows a toast; a
 * real reply is trimmed, added to the list and stored in the agent's default conversation, after
 * which a dialog leads to the contact page. Saving a contact puts it in the agent's user info
 * under the plain key and finishes the page, and a new page reads it back with its update time.
 */
package com.zaltatro.fm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My tab → 意见反馈: a reply is sent, and the contact the app then asks for is kept. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendFeedbackThenLeaveContact() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            MainActivity main = SettingFragmentTest.openMain();
            MainActivity.myCenterFragment.getView().findViewById(R.id.feedback_ll).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            // Robolectric only records the started intent, so the test builds the activity from
            // it.
            ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
            ListView replies = conversation.findViewById(R.id.umeng_fb_reply_list);
            assertEquals(1, replies.getAdapter().getCount()); // the welcome row

            conversation.findViewById(R.id.umeng_fb_send).performClick();
            assertEquals("请输入要反馈的内容", ShadowToast.getTextOfLatestToast());
            // The surrounding spaces must be stripped before sending, as the stored reply shows;
            // replyInput is set directly as a field.
            conversation.replyInput.setText("  换台时有杂音  ");
            conversation.findViewById(R.id.umeng_fb_send).performClick();
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
            // The adapter now holds the welcome row and the sent reply, while the agent's list has
            // the reply first.
            assertEquals(2, replies.getAdapter().getCount());
            assertEquals("换台时有杂音", new FeedbackAgent(conversation).getDefaultConversation().getReplyList().get(0).getContent());

            // no contact yet: the app asks for one and opens the contact page
            ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
            // Confirming the dialog starts the contact page from the conversation screen.
            started = shadowOf(conversation).getNextStartedActivity();
            ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, started).setup().get();
            ((EditText) contact.findViewById(R.id.umeng_fb_contact_info)).setText("QQ 10001");
            contact.findViewById(R.id.umeng_fb_contact_save).performClick();
            assertTrue(contact.isFinishing());
            assertEquals("QQ 10001", new FeedbackAgent(contact).getUserInfo().getContact().get("plain"));
            // After the save, the getSaveContact preference reads false.
            assertFalse(AppPreferences.getInstance().getSaveContact());

            // the page shows the saved contact next time, with its time
            contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
            // Built without an intent, the page loads the contact that was stored in the agent's
            // user info.
            assertEquals("QQ 10001", ((EditText) contact.findViewById(R.id.umeng_fb_contact_info)).getText().toString());
            assertTrue(((TextView) contact.findViewById(R.id.umeng_fb_contact_update_at)).getText().length() > 0);
        } finally {
            server.stop();
        }
    }
}
