/*
 * Exercises the screen for tipping a DJ against a signed-in session that each test opens and
 * closes through a MyWealthTest instance. The first test checks that the error dialog shown when
 * no amount is picked closes from either of its buttons. The second pays a 5-coin tip from the
 * balance, then enters a custom 500-coin amount above the 25 coins left, and follows the shortage
 * dialog to the wealth page. The third starts with an expired session id and checks the refresh
 * panel and the toast. Every test builds RewardActivity with the same djId and waits through
 * MyWealthTest.await for the screen's loading to finish.
 */
package com.zaltatro.fm.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.mycenter.MyWealthActivity;
import com.zaltatro.fm.mycenter.MyWealthTest;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.views.layout.ExceptionLayout;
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
import org.robolectric.shadows.ShadowToast;

/** Tipping a DJ from the ku-coin balance, and the recharge offer when it is too small. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class RewardActivityTest {
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * helper for signing in and out.
     */
    private final MyWealthTest wealth = new MyWealthTest();

    /**
     * Runs before each test, so RewardActivity's first requests already carry a signed-in session.
     */
    @Before
    public void signIn() throws Exception {
        wealth.signIn();
    }

    /**
     * Signs out after each test, so the session and balance from one test do not carry into the
     * next.
     */
    @After
    public void signOut() {
        wealth.signOut();
    }

    /**
     * Reads the text currently displayed in the TextView with the given id.
     */
    private static String text(RewardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The cell is built from the adapter instead of being taken with getChildAt, so the pick works
     * even when the grid has not been laid out; the position also serves as the item id.
     */
    private static void pick(GridView amounts, int position) {
        View cell = amounts.getAdapter().getView(position, null, amounts);
        amounts.performItemClick(cell, position, position);
    }

    /** The shared error dialog (no amount picked): either of its buttons closes it. */
    @Test
    public void eitherButtonClosesTheErrorDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("djId", "80001");
        final RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        // A non-empty DJ name shows that the screen's data has loaded, so the confirm button acts
        // on a filled-in screen.
        assertTrue(MyWealthTest.await(() -> text(reward, R.id.dj_name).length() > 0));
        // Each pass reopens the error dialog by confirming again with no amount picked, then
        // closes it with one of the two buttons.
        for (int button : new int[] { R.id.common_dialog_button_sure, R.id.common_dialog_button_cancel }) {
            reward.findViewById(R.id.confirm).performClick(); // no amount picked
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is identified by its content, which must be the no_bounty_selected
            // string.
            assertEquals(reward.getString(R.string.no_bounty_selected),
                    ((TextView) dialog.findViewById(R.id.common_dialog_textview_content)).getText().toString());
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aTipIsPaidFromTheBalanceOrAsksForARecharge() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("djId", "80001");
        final RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        assertTrue(MyWealthTest.await(() -> text(reward, R.id.dj_name).length() > 0));
        assertEquals("主播阿杰", text(reward, R.id.dj_name));
        assertEquals("0人打赏", text(reward, R.id.rewarded_person));
        GridView amounts = (GridView) reward.findViewById(R.id.gridview);
        // Six amount cells: position 0 is the 5-coin amount and position 5 is the custom amount
        // that opens an input dialog.
        assertEquals(6, amounts.getAdapter().getCount());

        pick(amounts, 0); // 5 ku coins
        reward.findViewById(R.id.confirm).performClick();
        // The count of people who tipped going from 0 to 1 marks the end of the payment's round
        // trip; the toast and balance are checked only after it.
        assertTrue(MyWealthTest.await(() -> "1人打赏".equals(text(reward, R.id.rewarded_person))));
        assertEquals(reward.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());
        // 25.0 coins remain after the 5-coin tip; this label prints the balance with one decimal
        // place.
        assertEquals("我的余额：25.0酷币", text(reward, R.id.left_cash));

        // Picking the custom cell opens a dialog for typing the amount.
        pick(amounts, 5); // other: more than is left
        Dialog other = ShadowDialog.getLatestDialog();
        // The form is reached by position: the first child of the dialog's content view is the
        // form, its child 0 is the amount field and its child 1 is the control that accepts the
        // amount.
        ViewGroup form = (ViewGroup) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("500");
        form.getChildAt(1).performClick();
        reward.findViewById(R.id.confirm).performClick();
        // A 500-coin tip exceeds the 25 coins left, so the answer should be a PayDialog rather
        // than a payment.
        assertTrue(MyWealthTest.await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        Dialog pay = ShadowDialog.getLatestDialog();
        // The shortage message shows the balance as a whole number (25), while the balance label
        // above shows 25.0.
        assertEquals("余额不足\n您的余额：25酷币，打赏需要：500酷币",
                ((TextView) pay.findViewById(R.id.common_dialog_textview_content)).getText().toString());
        pay.findViewById(R.id.common_dialog_button_sure).performClick();
        // The dialog's sure button leads to MyWealthActivity, where the user can recharge.
        assertEquals(MyWealthActivity.class.getName(), shadowOf(reward).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionShowsTheRefreshPanelAndSaysSo() throws Exception {
        // The session id is set before the activity is built, so its first request already uses
        // the expired value.
        AppPreferences.getInstance().setUserSessionId("expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("djId", "80001");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        final ExceptionLayout panel = (ExceptionLayout) reward.findViewById(R.id.exception_layout);
        // The refresh view becoming visible marks the end of the failed load; the tip text and the
        // toast are checked only after it.
        assertTrue(MyWealthTest.await(() -> panel.refreshView.getVisibility() == View.VISIBLE));
        String expired = reward.getString(R.string.session_time_out);
        assertEquals(expired, panel.tipsText.getText().toString());
        assertEquals(expired, ShadowToast.getTextOfLatestToast());
        // The content is hidden with INVISIBLE, not GONE, while the error panel is shown.
        assertEquals(View.INVISIBLE, reward.findViewById(R.id.content).getVisibility());
    }
}
