/*
 * Drives the app's default-dialer path as Telecom would. Setup binds LeInCallService through
 * onBind and hands it a dynamic proxy as its IInCallAdapter, which records each call as a string.
 * Each test then feeds ParcelableCalls through addCall and updateCall. It checks the activities
 * started, notification 5, the broadcasts sent and the recorded requests in their order.
 */
package com.eltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallService;
import android.support.v7.widget.RecyclerView;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.billion.yishow.R;
import com.billion.yishow.TestHost;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import app.call.util.DefaultCallHandler;
import app.call.util.EventRegistry;
import app.call.util.InCallManager;

/**
 * Default-dialer mode as Telecom drives it: the app is the default dialer, Telecom binds
 * LeInCallService, hands it its adapter and adds calls; what the app asks of Telecom is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenTest {

    /**
     * Entries read as the method name plus its arguments, for example "answerCall[c1, 0]". Phone
     * account handles are recorded as "SIM " plus the handle's id, so whole lists compare as plain
     * strings.
     */
    private final List<String> telecomRequests = new ArrayList<>();
    /**
     * The service's binder interface: calls on it reach the app the way Telecom's do.
     */
    private IInCallService telecom;
    private Application app;

    @Before
    public void bindAsDefaultDialer() throws Exception {
        TestHost.server();
        // As in a new process: no call left over from an earlier test.
        Field registry = EventRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Set before the service is bound, so the app's default-dialer checks already see this
        // package.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
        LeInCallService service = Robolectric.setupService(LeInCallService.class);
        telecom = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // Every adapter method returns null and only records. A method without arguments shows as
        // "name" plus "null", since Arrays.toString(null) gives "null".
        telecom.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    for (int i = 0; args != null && i < args.length; i++) {
                        if (args[i] instanceof PhoneAccountHandle) {
                            args[i] = "SIM " + ((PhoneAccountHandle) args[i]).getId();
                        }
                    }
                    telecomRequests.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        // Runs the main-thread work the binding posted before any call arrives.
        TestHost.idle(0);
    }

    private void telecomReports(boolean added, int state) throws Exception {
        // The single-call tests all use the id "c1".
        telecomReports("c1", added, state);
    }

    private void telecomReports(String id, boolean added, int state) throws Exception {
        // Every call has the number 10086 and no child or conference calls. added chooses addCall
        // for a new call and updateCall for a known one.
        ParcelableCall call = new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
                .setHandle(Uri.parse("tel:10086")).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).createParcelableCall();
        if (added) {
            telecom.addCall(call);
        } else {
            telecom.updateCall(call);
        }
        // The binder call returns at once; idle(0) runs the main-thread work it posted.
        TestHost.idle(0);
    }

    @Test
    public void ringingCallOpensTheCallScreenAndAnswerMakesItActive() throws Exception {
        telecomReports(true, Call.STATE_RINGING);

        // The flash overlay, when shown, starts its blank activity too.
        Intent started;
        // Skips the blank activity that the flash overlay may start, so the first other activity
        // must be the call screen.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (NoDisplayActivity2.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(LeCallingActivity.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notification 5 carries the caller's number in its text.
        assertEquals("10086", shadowOf(notifications).getNotification(5).extras.getString("android.text"));
        LeCallingActivity screen = Robolectric.buildActivity(LeCallingActivity.class, started).setup().get();
        assertEquals("10086", text(screen, R.id.calling_number));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_accept_parent).getVisibility());

        screen.findViewById(R.id.calling_accept).performClick();
        // answerCall's second argument is the video state; 0 answers as audio only.
        assertEquals("answerCall[c1, 0]", telecomRequests.get(0));
        telecomReports(false, Call.STATE_ACTIVE);
        // The call timer ticks in real time: wait for its first second.
        for (int waited = 0; text(screen, R.id.calling_duration).isEmpty() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            TestHost.idle(0);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.calling_accept_parent).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_menus).getVisibility());
        assertEquals("00:00:01", text(screen, R.id.calling_duration));
        // Collects the "state" extra of each call broadcast, with 99 if missing; there must be
        // exactly two, with the values shown, in that order.
        List<Integer> states = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("action_faker_call_received".equals(sent.getAction())) {
                states.add(sent.getIntExtra("state", 99));
                // The number goes to this app alone.
                assertEquals(app.getPackageName(), sent.getPackage());
            }
        }
        assertEquals(Arrays.asList(1, -2), states);

        // The keypad digit is both shown and sent as a DTMF tone, and it hides the number view.
        screen.findViewById(R.id.calling_keyboard).performClick();
        screen.findViewById(R.id.calling_keyboaard_5).performClick();
        assertEquals("5", text(screen, R.id.calling_keyboaard_display));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.calling_number).getVisibility());
        // The keypad hidden and at once shown again: its hide button comes back with it.
        screen.findViewById(R.id.calling_hide_keyborad).performClick();
        screen.findViewById(R.id.calling_keyboard).performClick();
        TestHost.idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calling_hide_keyborad).getVisibility());
        // With the call active, the reject button disconnects rather than rejects.
        screen.findViewById(R.id.calling_reject).performClick();
        assertEquals(Arrays.asList("answerCall[c1, 0]", "playDtmfTone[c1, 5]", "disconnectCall[c1]"),
                telecomRequests.subList(0, 3));
        telecomReports(false, Call.STATE_DISCONNECTED);
        // 1600 ms let the screen close after the disconnect; the notification is gone and exactly
        // one ACTION_LOAD_AD broadcast was sent.
        TestHost.idle(1600);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(5));
        assertEquals(1, sent(EventRegistry.ACTION_LOAD_AD));
    }

    @Test
    public void flashScreenAnswerAndRejectReachTelecomThroughTheOperationBroadcasts() throws Exception {
        telecomReports(true, Call.STATE_RINGING);

        // After the answer, Telecom still reports the call as ringing, so both the refuse and the
        // hang-up broadcast reject it. rejectCall's "false, " means no reply message, with an
        // empty text.
        DefaultCallHandler.getInstance(app).answer();
        DefaultCallHandler.getInstance(app).refuse();
        app.sendBroadcast(new Intent("com.billion.yishow.action.call.ABC3"));
        TestHost.idle(0);

        assertEquals(Arrays.asList("answerCall[c1, 0]", "rejectCall[c1, false, ]", "rejectCall[c1, false, ]"),
                telecomRequests);
    }

    @Test
    public void aWaitingCallThatEndsLeavesTheFirstCallOnTheScreen() throws Exception {
        // A second call rings and ends while c1 is active; the app must still count a call in
        // progress and keep its notification.
        telecomReports("c1", true, Call.STATE_ACTIVE);
        telecomReports("c2", true, Call.STATE_RINGING);
        telecomReports("c2", false, Call.STATE_DISCONNECTED);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(InCallManager.INSTANCE.isInCall());
        assertNotNull(shadowOf(notifications).getNotification(5));
        // Hanging up now ends the call still in progress.
        app.sendBroadcast(new Intent("com.billion.yishow.action.call.ABC3"));
        TestHost.idle(0);
        assertEquals("disconnectCall[c1]", telecomRequests.get(telecomRequests.size() - 1));

        // Only c1 ending clears the in-call state and notification 5.
        telecomReports("c1", false, Call.STATE_DISCONNECTED);
        assertFalse(InCallManager.INSTANCE.isInCall());
        assertNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void callWaitingForAnAccountTakesTheChosenSim() throws Exception {
        // The permission lets the app read the subscriptions. They are given slot 1 first, yet row
        // 0 shows slot 0's number, so the rows follow the slot index.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                sim(1, "8986-two", "13900000002"), sim(0, "8986-one", "13900000001"));
        TelecomManager telecomManager = app.getSystemService(TelecomManager.class);
        // Each account's id is the SIM's ICC id, which is how the recorded request names "SIM
        // 8986-two".
        ComponentName simService = new ComponentName("com.android.phone", "TelephonyConnectionService");
        for (String iccId : new String[]{"8986-one", "8986-two"}) {
            PhoneAccountHandle handle = new PhoneAccountHandle(simService, iccId);
            telecomManager.registerPhoneAccount(PhoneAccount.builder(handle, iccId).build());
            shadowOf(telecomManager).enablePhoneAccount(handle, true);
        }
        // A call waiting for an account starts the SIM chooser with the number as its "number"
        // extra.
        telecomReports(true, Call.STATE_SELECT_PHONE_ACCOUNT);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("10086", started.getStringExtra("number"));
        LeCallingSelectSIMCardActivity chooser =
                Robolectric.buildActivity(LeCallingSelectSIMCardActivity.class, started).setup().get();
        RecyclerView sims = chooser.findViewById(R.id.rv_select_sim_card_list);
        // The chooser is not laid out by setup, so measure and layout make the RecyclerView create
        // its rows.
        sims.measure(0, 0);
        sims.layout(0, 0, 1000, 1000);
        assertEquals("13900000001", ((TextView) sims.getChildAt(0).findViewById(R.id.number_text)).getText().toString());
        sims.getChildAt(1).performClick();

        // The second row's SIM is sent to Telecom with setDefault false, then the chooser closes
        // and starts the call screen.
        assertEquals("phoneAccountSelected[c1, SIM 8986-two, false]", telecomRequests.get(0));
        assertTrue(chooser.isFinishing());
        assertEquals(LeCallingActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // The call placed on the chosen SIM ends with no post-call page.
        telecomReports(false, Call.STATE_ACTIVE);
        telecomReports(false, Call.STATE_DISCONNECTED);
        // Unlike the answered call in the first test, this one sends no ACTION_LOAD_AD.
        assertEquals(0, sent(EventRegistry.ACTION_LOAD_AD));
    }

    /**
     * Counts every broadcast of the action sent since the test began.
     */
    private int sent(String action) {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Subscription ids are slot + 1, so slots 0 and 1 get ids 1 and 2, and carrier names "Carrier
     * 0" and "Carrier 1".
     */
    private static SubscriptionInfo sim(int slot, String iccId, String number) {
        return ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot)
                .setIccId(iccId).setNumber(number).setCarrierName("Carrier " + slot).buildSubscriptionInfo();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
