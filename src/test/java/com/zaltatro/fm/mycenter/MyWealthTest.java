/*
 * Tests the wealth screen, its bill pages and withdrawing for a user signed in against the test
 * server. signIn logs in through LoginRequester and writes the session into AppPreferences before
 * each test, and signOut clears the PayTask paid flag, DjStatus and the user afterwards, because
 * these live in shared singletons that would leak into the next test. await polls a condition
 * while idling the main looper. openWealth, payFor, billList and firstRow build on it to drive
 * screens whose data arrives asynchronously.
 */
package com.zaltatro.fm.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.component.user.LoginActivityTest;
import com.zaltatro.framework.component.user.LoginRequester;
import com.zaltatro.framework.component.user.Session;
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

import java.util.concurrent.Callable;

/** My wealth (balances and recharge), the bill pages and withdrawing, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginActivityTest.App.class)
public class MyWealthTest {

    @Before
    public void signIn() throws Exception {
        // Starts the test server on its default port before logging in against it.
        StandIn.start();
        Session session = new LoginRequester().login("13800000001", new Md5Digest().digest("secret1"));
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setIsLogin(true);
        prefs.setUserId(session.getUserId());
        prefs.setUserSessionId(session.getSessionId());
    }

    @After
    public void signOut() {
        // Resets the payment result and DjStatus to their signed-out defaults, so a paid or dj
        // test cannot change the next one.
        PayTask.setPaidForTest(false);
        AppPreferences.getInstance().setDjStatus(0);
        LoginActivityTest.forgetUser();
    }

    /**
     * Checks up to 200 times, 25 ms apart with the main looper idled each round (about 5 s), and
     * returns the final check, so callers assert on it.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.call();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The wealth screen fills my_ku_cash only once its balance request answers, so a non-empty
     * balance means the data is in.
     */
    private static MyWealthActivity openWealth() throws Exception {
        final MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        assertTrue(await(() -> text(wealth, R.id.my_ku_cash).length() > 0));
        return wealth;
    }

    /** Taps a recharge option, then Alipay in the pay-type dialog. */
    private static void payFor(MyWealthActivity wealth, int option) {
        // The item's position is also passed as its id.
        ListView options = (ListView) wealth.findViewById(R.id.time_change_list);
        options.performItemClick(null, option, option);
        Dialog payTypes = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) payTypes.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void aRechargeAddsItsCoinsOnlyWhenPaid() throws Exception {
        final MyWealthActivity wealth = openWealth();
        assertEquals("30", text(wealth, R.id.my_ku_cash));
        assertEquals(4, ((ListView) wealth.findViewById(R.id.time_change_list)).getAdapter().getCount());

        // Without the paid flag the payment fails, a failure toast shows and the balance stays 30.
        payFor(wealth, 1);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.pay_fail);
        assertTrue(await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("30", text(wealth, R.id.my_ku_cash));

        PayTask.setPaidForTest(true);
        payFor(wealth, 1);
        assertTrue(await(() -> "85".equals(text(wealth, R.id.my_ku_cash)))); // 30 + 50 + 5 free
    }

    @Test
    public void anExpiredSessionOffersToSignInAgain() throws Exception {
        // An unknown session id makes the balance request fail with a session timeout.
        AppPreferences.getInstance().setUserSessionId("expired");
        final MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals(wealth.getString(R.string.session_time_out),
                ((TextView) login.findViewById(R.id.common_dialog_textview_content)).getText().toString());
        login.findViewById(R.id.common_dialog_button_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(wealth).getNextStartedActivity().getComponent().getClassName());
    }

    /** A bill page's list once its first page is in. */
    private static ListView billList(FragmentActivity bills, Class<? extends Fragment> page) throws Exception {
        // The bill activities tag each page's fragment with the fragment class's name.
        Fragment fragment = bills.getSupportFragmentManager().findFragmentByTag(page.getName());
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        assertTrue(await(() -> rowCount(list) > 0));
        return list;
    }

    /**
     * Leaves out header and footer rows, for example an adapter count of 11 with one footer gives
     * 10 bill rows.
     */
    private static int rowCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The first row of a bill page: [what, when, amount]. */
    private static String[] firstRow(FragmentActivity bills, Class<? extends Fragment> page) throws Exception {
        ListView list = billList(bills, page);
        // The first data row sits right after the headers, and its item is a String array.
        return (String[]) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    @Test
    public void theBillButtonOpensTheBillsOfTheUsersKind() throws Exception {
        MyWealthActivity wealth = openWealth();
        wealth.findViewById(R.id.commen_right_text).performClick();
        Intent listener = shadowOf(wealth).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), listener.getComponent().getClassName());
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, listener).setup().get();
        // The newest recharge leads the first page.
        assertEquals("充值100酷币", firstRow(bills, RechargeFragment.class)[0]); // newest first
        final ListView recharges = billList(bills, RechargeFragment.class);
        assertEquals(10, rowCount(recharges));
        ListAdapter adapter = recharges.getAdapter();
        // The adapter's last position is the footer, and clicking it loads the next page, taking
        // the list from 10 rows to 12.
        adapter.getView(adapter.getCount() - 1, null, recharges).performClick(); // the footer: the next page
        assertTrue(await(() -> rowCount(recharges) == 12));
        assertEquals("-120酷币", firstRow(bills, PurchaseFragment.class)[2]);

        // DjStatus 1 makes the same bill button open DjBillActivity instead of BillActivity.
        AppPreferences.getInstance().setDjStatus(1);
        wealth.findViewById(R.id.commen_right_text).performClick();
        Intent dj = shadowOf(wealth).getNextStartedActivity();
        assertEquals(DjBillActivity.class.getName(), dj.getComponent().getClassName());
        DjBillActivity djBills = Robolectric.buildActivity(DjBillActivity.class, dj).setup().get();
        assertEquals("夜猫子 打赏了你", firstRow(djBills, IncomeFragment.class)[0]);
        assertEquals("已打款", firstRow(djBills, WithdrawFragment.class)[2]);
    }

    @Test
    public void aDjWithdrawsGoldCoins() throws Exception {
        AppPreferences.getInstance().setDjStatus(1);
        final MyWealthActivity wealth = openWealth();
        assertEquals("1200", text(wealth, R.id.dj_cash));
        wealth.findViewById(R.id.withdraw_cash_tv).performClick();
        final WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(wealth).getNextStartedActivity()).setup().get();
        // The radio group gets its amount options only after the withdraw options load.
        assertTrue(await(() -> ((RadioGroup) withdraw.findViewById(R.id.cash_layout)).getChildCount() > 0));
        assertEquals("1200", text(withdraw, R.id.cash_num));
        ((EditText) withdraw.findViewById(R.id.ali_id)).setText("dj@example.com");
        ((EditText) withdraw.findViewById(R.id.name)).setText("阿杰");
        // The confirm button opens a dialog, and its sure button sends the withdrawal.
        withdraw.findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_button_sure).performClick();
        // 1200 less the first option's 100 coins gives 1100.
        assertTrue(await(() -> "1100".equals(text(withdraw, R.id.cash_num)))); // the first option, 100 coins
        // The wealth screen shows the same new balance.
        assertEquals("1100", text(wealth, R.id.dj_cash));
    }
}
