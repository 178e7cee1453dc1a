/*
 * Drives withdrawal, the withdrawal history and the coin history against a fresh ReplacementServer
 * for each test. logIn goes through the SMS login dialog that the withdraw button opens for a user
 * who is not logged in. earn credits gold by reporting a task through TaskProgressReporter,
 * storing the wall's task list first when the code is missing. press and scrolledToEnd stand in
 * for hardware keys and a fling coming to rest. Each test logs in before earning, and balances are
 * read both from the screen and from server.gold for the session token, so the two are checked
 * against each other.
 */
package com.sollavex.integralwall.getmoney;

import static com.billion.yishow.TestHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.global.GlobalApplication;
import com.sollavex.integralwall.ui.WithdrawalHistoryActivity;

import java.util.Calendar;

import app.call.util.ConfirmDialog;
import app.call.util.RetrofitManager;
import app.call.util.TaskProgressReporter;
import app.call.util.TokenManager;
import app.call.util.WallApi;
import app.call.util.WallLoginDialog;
import app.call.util.WallSession;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Withdrawal and the two histories against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GetMoneyActivityTest {
    /**
     * Used for both the login dialog and the withdrawal form; server.smsCode returns the code the
     * server sent to this number.
     */
    private static final String PHONE = "13800138000";
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.freshServer();
    }

    /** Not logged in, the withdraw button asks for the SMS login; logs in through it. */
    private void logIn() {
        // A freshly built screen with no logged-in user, so the withdraw button opens the login
        // dialog instead of the form.
        GetMoneyActivity screen = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        screen.findViewById(R.id.cash_withdrawal_button).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof WallLoginDialog);
        ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
        login.findViewById(R.id.get_code_text).performClick();
        login.findViewById(R.id.get_code_text).performClick(); // a second tap asks for no second code
        until(() -> !login.findViewById(R.id.get_code_text).isEnabled()); // the code's answer came back
        // The label is read right after the button disables, so it is expected to show the first
        // step of the countdown, 59.
        assertEquals(login.getContext().getString(R.string.left_s_count, 59), text(login.getWindow().getDecorView(), R.id.get_code_text));
        ((TextView) login.findViewById(R.id.sms_code)).setText(server.smsCode(PHONE));
        login.findViewById(R.id.login_text).performClick();
        // The dialog closes only after a successful login, after which the wall user counts as
        // registered.
        until(() -> !login.isShowing());
        assertTrue(WallSession.getWallUser().isRegist());
    }

    /** Earns a task's reward as the wall reports it, with the tasks the wall tab stores. */
    private void earn(String code) {
        // A one-element array lets the lambda set the flag. It is set only for a non-null, OK
        // result, so a failed report leaves until waiting.
        boolean[] done = {false};
        TaskProgressReporter reporter = new TaskProgressReporter((result, task) -> done[0] = result != null && result.isResultOk());
        // If the code is not stored, the supported activities are fetched with an empty JSON body,
        // the call blocks for the first answer, and its data is stored before the task is looked
        // up again.
        if (reporter.findTask(code) == null) {
            GlobalApplication.get().getDaoSession().getTaskDao().insertOrReplaceInTx(
                    RetrofitManager.getInstance().createForWall(WallApi.class).getSupportedActivities("application/json",
                            RequestBody.create(MediaType.get("application/json"), "{}")).blockingFirst().getData());
        }
        reporter.reportProgress(reporter.findTask(code), false);
        until(() -> done[0]);
    }

    /** A key pressed and let go, as the device hands it to the screen. */
    private static void press(Activity screen, int keyCode) {
        // Both halves go through dispatchKeyEvent, so the screen receives the whole press as the
        // device would deliver it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The list comes to rest at its end, as after a fling. */
    private static void scrolledToEnd(ListView list) {
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Finds a TextView under root by id and returns its text as a String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawalWithCodeLowersBalanceHeadsHistoryAndTheNextAboveBalanceIsRefused() {
        logIn();
        // The kuaiShou reward is 5000 gold, as the next assertion shows.
        earn("kuaiShou");
        String token = WallSession.getWallUser().getToken();
        assertEquals(5000, server.gold(token));

        GetMoneyActivity screen = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        View amounts = screen.getWindow().getDecorView();
        RecyclerView options = screen.findViewById(R.id.rv_cash_withdrawal);
        // The test waits for both the amount rows and the gold text, since they arrive from
        // separate answers.
        until(() -> options.getChildCount() > 0 && text(amounts, R.id.tv_gold_count).equals("5000"));
        // 5000 gold is shown as 0.50 and later 2000 as 0.20, a ratio of 10000 gold to one yuan.
        assertEquals(screen.getString(R.string.xx_yuan, "0.50"), text(amounts, R.id.tv_money_count));
        // The first option is 0.3, as the form confirms below; at that ratio it costs 3000 gold.
        options.getChildAt(0).performClick();
        screen.findViewById(R.id.cash_withdrawal_button).performClick();
        // A short idle lets the form fragment be added before it is looked up by loginFragmentTag.
        TestHost.idle(100);

        View form = screen.getSupportFragmentManager().findFragmentByTag(GetMoneyActivity.loginFragmentTag).getView();
        assertEquals(screen.getString(R.string.xx_yuan, "0.3"), text(form, R.id.tv_get_money_count));
        ((TextView) form.findViewById(R.id.et_alipay)).setText("alice@example.com");
        ((TextView) form.findViewById(R.id.et_name)).setText("Alice");
        ((TextView) form.findViewById(R.id.et_phone)).setText(PHONE);
        form.findViewById(R.id.get_check_code_button).performClick();
        until(() -> !form.findViewById(R.id.get_check_code_button).isEnabled()); // the 60 s countdown
        ((TextView) form.findViewById(R.id.et_check_code)).setText(server.smsCode(PHONE));
        form.findViewById(R.id.cash_withdrawal_button).performClick();
        // The test waits for the confirmation, which appears after the server accepts the request.
        until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.get_money_apply_submitted), text(submitted.getWindow().getDecorView(), R.id.title_other_dialog));
        // 5000 minus 3000 for the 0.3 withdrawal leaves 2000.
        assertEquals(2000, server.gold(token));
        // Back on the amounts (the form's countdown ends with it), the same 0.3 is now above the
        // balance of 0.20.
        submitted.findViewById(R.id.cancel_button).performClick();
        until(() -> text(amounts, R.id.tv_money_count).equals(screen.getString(R.string.xx_yuan, "0.20")));
        TestHost.idle(1100);
        screen.findViewById(R.id.cash_withdrawal_button).performClick();
        // A new dialog, not the earlier confirmation, must be showing with the no-money text, and
        // the server balance stays at 2000.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused != submitted && refused.isShowing());
        assertEquals(screen.getString(R.string.get_money_no_money), text(refused.getWindow().getDecorView(), R.id.content_other_dialog));
        assertEquals(2000, server.gold(token));

        screen.findViewById(R.id.get_money_toolbar_history).performClick();
        // The history screen is built from the Intent the toolbar button started.
        Activity history = Robolectric.buildActivity(WithdrawalHistoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.rv_cash_withdrawal_history);
        until(() -> list.getChildCount() > 0);
        // The single entry is the accepted 0.3 withdrawal.
        assertEquals(1, list.getCount());
        assertEquals(history.getString(R.string.get_money_agree), text(list.getChildAt(0), R.id.tv_state));
        assertEquals(history.getString(R.string.xx_yuan, "0.3"), text(list.getChildAt(0), R.id.tv_money));
        // Only the year prefix of the date is checked, taken from the current calendar.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(text(list.getChildAt(0), R.id.tv_date).startsWith(year + "-"));
    }

    @Test
    public void aBalanceEqualToTheFirstAmountTakesItWhileOtherKeysLeaveTheAmountsAsTheyAre() {
        logIn();
        // Three rewards bring the balance to 3000, which makes 1000 gold each, exactly the 0.3 of
        // the first amount.
        for (int i = 0; i < 3; i++) {
            earn("answerCall");
        }
        GetMoneyActivity screen = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        View amounts = screen.getWindow().getDecorView();
        RecyclerView options = screen.findViewById(R.id.rv_cash_withdrawal);
        until(() -> options.getChildCount() > 0 && text(amounts, R.id.tv_gold_count).equals("3000"));
        // 0.30 held, 0.3 asked: the button and the amount both take it.
        assertTrue(screen.findViewById(R.id.cash_withdrawal_button).isClickable());
        // Volume down must leave the amounts alone: the first option still handles the tap
        // afterwards.
        press(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
        // performClick returns true only when a click listener handled it.
        assertTrue(options.getChildAt(0).performClick());
        screen.findViewById(R.id.cash_withdrawal_button).performClick();
        TestHost.idle(100);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(GetMoneyActivity.loginFragmentTag).isAdded());

        // A reward lands meanwhile; the system back key leaves the form.
        earn("videoads");
        press(screen, KeyEvent.KEYCODE_BACK);
        until(() -> text(amounts, R.id.tv_gold_count).equals("3600"));
        // The history button is visible again once the form is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.get_money_toolbar_history).getVisibility());
        // Back on the amounts closes the screen.
        press(screen, KeyEvent.KEYCODE_BACK);
        // With the form gone, the second back press finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void coinHistoryListsRewardJustEarnedNewestFirstPageByPage() {
        logIn();
        // Ten rounds of two rewards make 20 entries, and the kuaiShou reward makes a 21st, the
        // newest. The first page holds 20 with kuaiShou on top, so the oldest entry is left for
        // page two.
        for (int i = 0; i < 10; i++) {
            earn("answerCall");
            earn("videoads");
        }
        earn("kuaiShou");

        GetGoldHistoryActivity history = Robolectric.buildActivity(GetGoldHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.rv_gold_history);
        until(() -> list.getChildCount() > 0);
        assertEquals(20, list.getCount());
        assertEquals(history.getString(R.string.get_money_kuaishou), text(list.getChildAt(0), R.id.tv_odd_numbers));
        assertEquals("+5000", text(list.getChildAt(0), R.id.tv_money));
        // Scrolled to its end, the list asks for the next page, which holds the oldest reward. A
        // first ask the server refuses (the session ran out meanwhile) is asked again.
        list.setSelection(19);
        // A short idle lets the selection settle before the end of the list is signalled.
        TestHost.idle(100);
        String token = TokenManager.getToken();
        // A bad token makes the next-page request fail; after 2000 ms of idling the count must
        // still be 20.
        TokenManager.saveToken("expired");
        scrolledToEnd(list);
        TestHost.idle(2000);
        assertEquals(20, list.getCount());
        // With the real token back, the end is signalled again until the retried request adds the
        // 21st row.
        TokenManager.saveToken(token);
        until(() -> {
            scrolledToEnd(list);
            return list.getCount() == 21;
        });
        // Position 20 is the single item the second page added.
        assertEquals("11100", ((GetGoldHistoryActivity.HistoryItem) list.getItemAtPosition(20)).transactionType);
    }
}
