/*
 * Tests the page that opens after a call ends. Setup resets the test server and registers an
 * in-memory call log provider under the system's call log authority. It then signs in a visitor
 * wall account and stores that account and the server's task list the way the app's own start
 * does. Each test writes call log rows and sends the phone-state broadcasts of an answered call
 * that ends. It then checks which activity starts, what the page shows, and how much gold the
 * server credited to the account's token.
 */
package com.torreza.callerid.callad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.LoginResult;
import com.torreza.callerid.ui.setting.SettingActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.call.util.RetrofitManager;
import app.call.util.WallApi;
import app.call.util.WallSession;

/**
 * The page after a call: the phone's call log, a signed-in wall account with its task list, then
 * the phone-state broadcasts of a call that ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAdPageTest {

    /** The phone's call log as the system's provider answers the app's queries. */
    public static class CallLogProvider extends TestHost.Provider {
        /**
         * An in-memory database from SQLiteDatabase.create(null), so every provider instance
         * starts with an empty call log.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the CallLog.Calls constants that logCall writes and that the
            // app queries.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                    + " date INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is ignored; every query, whatever its selection and order, runs against the
            // one calls table.
            return db.query("calls", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row's id appended, as a real provider's insert
            // would.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }
    }

    private Application app;
    private ReplacementServer server;
    /**
     * The signed-in account's token, used to ask the server how much gold was credited.
     */
    private String token;

    @Before
    public void signedInWithACallLog() throws Exception {
        server = TestHost.freshServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ProviderInfo callLog = new ProviderInfo();
        callLog.authority = CallLog.AUTHORITY;
        // Registering under CallLog.AUTHORITY makes the content resolver route
        // CallLog.Calls.CONTENT_URI to the provider above.
        Robolectric.buildContentProvider(CallLogProvider.class).create(callLog);
        // What the main screen and the wall tab do on start: the visitor login, then the task list.
        WallApi wall = RetrofitManager.getInstance().createForWall(WallApi.class);
        Map<String, String> form = new HashMap<>();
        form.put("sid", "issue13");
        form.put("appkey", "YOUR_APP_KEY");
        // blockingFirst waits for the network answer, so the account exists before any test
        // starts.
        LoginResult login = wall.visitorLogin(form).blockingFirst();
        WallSession.saveWallUser(login.getData());
        token = login.getData().getToken();
        // The stored task list is what the call-end flow checks; the last test shows that with an
        // empty table nothing is reported and nothing opens.
        GlobalApplication.get().getDaoSession().getTaskDao().insertOrReplaceInTx(wall.getSupportedActivities(
                "application/json", RequestBody.create(MediaType.get("application/json"), "{}")).blockingFirst().data);
    }

    /** The phone-state broadcasts of an answered call that ends; the page it opens, if any. */
    private Intent callEnds(String number) {
        // OFFHOOK before IDLE is the sequence of an answered call that hangs up.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, number);
        Intent started = null;
        // Polls in 100 ms steps for up to 5000 ms, at most 50 idles, and returns null if nothing
        // started.
        for (int waited = 0; started == null && waited < 5000; waited += 100) {
            TestHost.idle(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private void phoneState(int state, String extra, String number) {
        // The telephony service's state is set before the broadcast so a receiver that asks
        // TelephonyManager sees the same state the intent carries.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        TestHost.idle(0);
    }

    private void logCall(String number, int type, long date) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.DATE, date);
        // Every logged call lasts 60 seconds; only number, type and date vary.
        row.put(CallLog.Calls.DURATION, 60);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void endedCallsOpenThePageWithTheServersRewardAndTheCalls() throws Exception {
        // A answered; B called meanwhile and was missed; A hangs up: the day's sign-in reward.
        long now = System.currentTimeMillis();
        // A is logged 60 s ago and B 30 s ago, so B's missed call falls after A was answered.
        logCall("13800000001", CallLog.Calls.INCOMING_TYPE, now - 60_000);
        logCall("13800000002", CallLog.Calls.MISSED_TYPE, now - 30_000);
        Intent started = callEnds("13800000001");

        assertEquals(CallAdActivity.class.getName(), started.getComponent().getClassName());
        // 100 gold is the day's sign-in reward that the first ended call earns.
        assertEquals(100, server.gold(token));
        ActivityController<CallAdActivity> first = Robolectric.buildActivity(CallAdActivity.class, started).setup();
        CallAdActivity page = first.get();
        assertEquals(page.getString(R.string.missed_calls_tips, 1), text(page.findViewById(R.id.tv_missed)));
        RecyclerView calls = page.findViewById(R.id.lv_call);
        assertEquals(View.VISIBLE, calls.getVisibility());
        // Without a measure and layout pass the RecyclerView creates no child views; 1000 by 1000
        // leaves room for both rows.
        calls.measure(0, 0);
        calls.layout(0, 0, 1000, 1000);
        assertEquals("13800000001", text(calls.getChildAt(0).findViewById(R.id.tv_name)));
        assertEquals("13800000002", text(calls.getChildAt(1).findViewById(R.id.tv_name)));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(text(reward.findViewById(R.id.tv_dialog_content)).endsWith("100金币"));
        assertEquals("13800000001", text(reward.findViewById(R.id.tv_phone_number)));
        page.findViewById(R.id.iv_close).performClick();
        // The first page is torn down before the next call ends, so the second page is a separate
        // instance.
        first.pause().stop().destroy();

        // The next answered call: signed in today, so the answered-call reward, which doubles.
        Thread.sleep(5);
        // Logged after the 5 ms sleep, so its date differs from every time stamp taken earlier in
        // this test.
        logCall("13800000003", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
        page = Robolectric.buildActivity(CallAdActivity.class, callEnds("13800000003")).setup().get();
        // 1100 is the 100 from the first call plus this call's 1000.
        assertEquals(1100, server.gold(token));
        // Only an incoming call is new since the first page, so the missed-call section is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ll_misscall).getVisibility());
        reward = ShadowDialog.getLatestDialog();
        assertTrue(text(reward.findViewById(R.id.tv_dialog_content)).endsWith("1000金币"));
        reward.findViewById(R.id.gold_double_button).performClick();
        // The double button starts an activity carrying the reward's Task as a parcelable, whose
        // code names the answered-call task.
        Task doubled = shadowOf(page).getNextStartedActivity().getParcelableExtra("double_task");
        assertEquals("answerCall", doubled.getCode());
    }

    @Test
    public void withTheCallInformationSwitchOffNothingOpens() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns the call information switch off, which stores
        // open_call_information_monitor as false.
        settings.findViewById(R.id.sw_call_info).performClick();
        settings.finish();
        logCall("13800000001", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60_000);

        assertNull(callEnds("13800000001"));
        // No page and no reward: the server credited nothing to the token.
        assertEquals(0, server.gold(token));
    }

    @Test
    public void withNoTaskListedNothingIsReportedAndNothingOpens() throws Exception {
        // A task list an earlier test's wall tab still had in flight lands before the table is emptied.
        TestHost.idle(2000);
        // Emptied only after the 2000 ms idle, so a late task list cannot refill the table after
        // it is cleared.
        GlobalApplication.get().getDaoSession().getTaskDao().deleteAll();
        logCall("13800000001", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60_000);

        assertNull(callEnds("13800000001"));
        assertEquals(0, server.gold(token));
    }
}
