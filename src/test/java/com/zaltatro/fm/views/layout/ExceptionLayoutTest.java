package com.zaltatro.fm.views.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.mycenter.MyWealthTest;
import com.zaltatro.fm.pay.RewardActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shared error dialog: its buttons close it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class ExceptionLayoutTest {
    private final MyWealthTest wealth = new MyWealthTest();

    @Before
    public void signIn() throws Exception {
        wealth.signIn();
    }

    @After
    public void signOut() {
        wealth.signOut();
    }

    @Test
    public void eitherButtonClosesTheErrorDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("djId", "80001");
        final RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        assertTrue(MyWealthTest.await(() -> ((TextView) reward.findViewById(R.id.dj_name)).length() > 0));
        for (int button : new int[] { R.id.common_dialog_button_sure, R.id.common_dialog_button_cancel }) {
            reward.findViewById(R.id.confirm).performClick(); // no amount picked
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(reward.getString(R.string.no_bounty_selected),
                    ((TextView) dialog.findViewById(R.id.common_dialog_textview_content)).getText().toString());
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
