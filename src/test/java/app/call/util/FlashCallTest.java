/*
 * Robolectric tests of the incoming-call flash overlay. Calls are driven by phone-state broadcasts
 * (phoneState) or by the in-call service's own broadcast (fakerState), each followed by a short
 * idle. The overlay is found among the window manager's views as the one ViewContainer.
 * RecordingTelecom counts accept and end requests, so answer and reject can be checked without a
 * real call, and Contacts serves one contact for NUMBER. setUp resets the counters and grants
 * phone, call-log and contacts permissions before each test.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;
import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.eltaria.internal.template.Template1CallView;
import com.eltaria.internal.template.Template2CallView;
import com.eltaria.internal.template.TemplateHalloween;
import com.eltaria.view.ViewContainer;
import com.sollavex.global.table.Video;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.ui.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The incoming-call flash overlay, from the call-state broadcasts to answer, reject and teardown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FlashCallTest.RecordingTelecom.class)
public class FlashCallTest {
    /**
     * Eleven digits; the overlay shows them grouped 3-4-4, as 138-0013-8000.
     */
    private static final String NUMBER = "13800138000";

    /** Counts what reaches the platform's TelecomManager. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecom extends ShadowTelecomManager {
        /**
         * Static, so the shadow instance the framework creates and the test read the same counts;
         * setUp zeroes them so no count carries over between tests.
         */
        static int accepted;
        static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            // Returns true, so the caller sees the end request as accepted.
            return true;
        }
    }

    /** The contacts: NUMBER belongs to Alice Wong, who has no photo. */
    public static class Contacts extends TestHost.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the projection the caller asked for. The row below has three
            // values, so a query must ask for exactly three columns, or addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matched on the last path segment; any other number gets an empty cursor.
            if (NUMBER.equals(uri.getLastPathSegment())) {
                // The three values are id 7, the contact's name, and null for the third column.
                cursor.addRow(new Object[]{7L, "Alice Wong", null});
            }
            return cursor;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // Uses TestHost.server(), not the freshServer() that CallerDetailTest uses.
        TestHost.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so contact queries during the test
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RecordingTelecom.accepted = 0;
        RecordingTelecom.ended = 0;
    }

    @Test
    public void ringingShowsAppliedVideoOnStoredTemplateAndAnswersThroughTelecom() {
        // Apply a shop video as the shop's apply button does, and template 1 as the detail screen stores it.
        Robolectric.buildActivity(MainActivity.class).setup();
        Video video = new Video();
        video.setId("v7");
        video.setVideo_url("http://127.0.0.1/v7.mp4");
        app.sendBroadcast(new Intent("action_apply_caller").putExtra("video", video));
        TestHost.idle(100);
        // Stored after the apply broadcast, so the ringing overlay below reads template 1.
        SharedPrefs.saveInt(app, "template_index", 1);

        phoneState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        View overlay = overlay();
        ShadowVideoView player = shadowOf(find(overlay, VideoView.class).get(0));
        // The expected path comes from DownloadManager.getVideoPath for this video, so the overlay
        // must play that path and not the remote URL.
        assertEquals(DownloadManager.getInstance().getVideoPath(video), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        MediaPlayer mediaPlayer = new MediaPlayer();
        // No real preparing happens, so a blank MediaPlayer is handed to the prepared listener by
        // hand; the listener must set its left volume to 0.
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        List<String> texts = texts(overlay);
        // Both the contact's name and the number in 3-4-4 form must show; the message lists all
        // texts on failure.
        assertTrue(texts.toString(), texts.contains("Alice Wong") && texts.contains("138-0013-8000"));

        TextView close = closeText(overlay);
        // The close text starts hidden and must appear within 5000 ms of idle.
        assertEquals(View.GONE, close.getVisibility());
        TestHost.idle(5000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The knob slid to the right edge answers, and from there to the left edge rejects, both
        // through CallController to TelecomManager.
        Template1CallView slider = find(overlay, Template1CallView.class).get(0);
        // The drag runs along the vertical middle, from the horizontal centre to the last pixel at
        // width - 1.
        int y = slider.getHeight() / 2;
        int right = slider.getWidth() - 1;
        drag(slider, slider.getWidth() / 2, right, y);
        assertEquals(1, RecordingTelecom.accepted);
        // The idle lets the slider settle before the second drag.
        TestHost.idle(1000);
        // Starts 20 px inside the right edge, near where the knob now sits, and ends at x 0.
        drag(slider, right - 20, 0, y);
        assertEquals(1, RecordingTelecom.ended);

        phoneState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        // Going idle must remove the overlay window.
        assertTrue(overlays().isEmpty());
        // Unboxing the Long throws if no duration was recorded for NUMBER.
        long shown = CallTimeRecorder.callDurations.get(NUMBER);
        assertTrue("duration " + shown, shown >= 0 && shown < 60000);
    }

    @Test
    public void inCallServiceCallShowsDefaultVideoAndRejectsThroughItsBroadcast() {
        // Marks the call as handled by the in-call service, the case this test covers.
        InCallManager.INSTANCE.setInCall(true);
        SharedPrefs.saveInt(app, "template_index", 6);
        // State 1, with a number no contact matches.
        fakerState(1, "10086");
        View overlay = overlay();
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.video_heart,
                shadowOf(find(overlay, VideoView.class).get(0)).getVideoURIString());
        assertTrue(texts(overlay).contains(app.getString(R.string.calling_unknown_number)));

        // Tapping the Lottie view must send the ABC1 broadcast and not call TelecomManager.
        find(overlay, LottieAnimationView.class).get(0).performClick();
        assertEquals("com.billion.yishow.action.call.ABC1", lastBroadcast());
        for (ImageView button : find(overlay, ImageView.class)) {
            // The exact class match skips ImageView subclasses such as LottieAnimationView, so
            // only plain clickable images are tapped; the last broadcast must then be ABC2.
            if (button.getClass() == ImageView.class && button.hasOnClickListeners()) {
                button.performClick();
            }
        }
        assertEquals("com.billion.yishow.action.call.ABC2", lastBroadcast());
        // Neither tap reaches TelecomManager, so the sum of both counters stays 0.
        assertEquals(0, RecordingTelecom.accepted + RecordingTelecom.ended);

        // Closed by its close text, then the call ends: the shown duration stays as recorded.
        TestHost.idle(5000);
        // The overlay is closed before the call ends, so the end broadcast below arrives after the
        // close.
        closeText(overlay).performClick();
        assertTrue(overlays().isEmpty());
        long shown = CallTimeRecorder.callDurations.get("10086");
        fakerState(0, "10086");
        assertEquals(shown, (long) CallTimeRecorder.callDurations.get("10086"));
        assertTrue("duration " + shown, shown >= 0 && shown < 60000);
    }

    @Test
    public void callTemplatesAnswerByTheirGesturesAndATapRestoresTheButton() {
        // Template 2: the answer button dragged out of its ring answers.
        SharedPrefs.saveInt(app, "template_index", 2);
        phoneState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        View rings = find(overlay(), Template2CallView.class).get(0);
        // The button width is taken from the template2_refuse bitmap.
        int button = BitmapFactory.decodeResource(app.getResources(), R.drawable.template2_refuse).getWidth();
        // side is a seventh of the view width. If the view spans the 720 px screen that w360dp at
        // xhdpi gives, side = 720 / 7 = 102.
        int side = rings.getWidth() / 7;
        // x starts from the right edge, moves back one side and half a button, then a third of a
        // button right, so the press lands on the right part of the button.
        int x = rings.getWidth() - side - button / 2 + button / 3;
        // y is 2.2 sides above the bottom, less half a button.
        int y = rings.getHeight() - (int) (side * 2.2) - button / 2;
        long now = SystemClock.uptimeMillis();
        rings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves at 5, 25 and 45 px (the next step, 65, ends the loop) beyond one side and half a
        // button left of the start, so the button leaves its ring in growing steps.
        for (int past = 5; past <= 45; past += 20) {
            rings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - side - button / 2 - past, y, 0));
        }
        rings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - side - button / 2 - 45, y, 0));
        assertEquals(1, RecordingTelecom.accepted);
        // Going idle ends the call and removes the overlay, so the next template starts from a
        // fresh one.
        phoneState(TelephonyManager.CALL_STATE_IDLE, NUMBER);

        // Template 5: the pumpkin let go 10 dp short of its right limit answers.
        SharedPrefs.saveInt(app, "template_index", 5);
        phoneState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        ImageView pumpkin = find(overlay(), TemplateHalloween.class).get(0).findViewById(R.id.iv_pumpkin);
        // Screen width less half the pumpkin bitmap's width and 30 dp. At xhdpi 30 dp is 60 px, so
        // on the 720 px screen this is 660 minus half the bitmap.
        int limit = DensityUtils2.getScreenWidth(app) - ((BitmapDrawable) pumpkin.getDrawable()).getBitmap().getWidth() / 2
                - DensityUtils2.dp2px(app, 30);
        // Down, move and up all happen at limit, reusing y from template 2, so the pumpkin is let
        // go where it was pressed.
        drag(pumpkin, limit, limit, y);
        // The count is cumulative, so 2 means this template added one accept.
        assertEquals(2, RecordingTelecom.accepted);
        phoneState(TelephonyManager.CALL_STATE_IDLE, NUMBER);

        // Template 0: a tap with no drag shrinks the button back, with its icon and animation shown again.
        SharedPrefs.saveInt(app, "template_index", 0);
        phoneState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        ImageView knob = overlay().findViewById(R.id.answering_view);
        now = SystemClock.uptimeMillis();
        // Down and up at the same point make a tap with no drag.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The idle lets the button's restore finish before the scale and alpha checks.
        TestHost.idle(300);
        assertEquals(1f, knob.getScaleX(), 0.001f);
        assertEquals(255, knob.getImageAlpha());
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.call_json_view).getVisibility());
        // Still 2, so the tap neither answered nor rejected.
        assertEquals(2, RecordingTelecom.accepted + RecordingTelecom.ended);
    }

    @Test
    public void withTheCallShowSwitchOffRingingShowsNoFlashButTheCallEndStillAsksForThePage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One tap on sw_call_show leaves the call show off for the rest of the test.
        settings.findViewById(R.id.sw_call_show).performClick();
        settings.finish();

        phoneState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertTrue(overlays().isEmpty());
        phoneState(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        // Even without a flash, going idle must send EventRegistry.ACTION_LOAD_AD as the last
        // broadcast.
        assertEquals(EventRegistry.ACTION_LOAD_AD, lastBroadcast());
    }

    @Test
    public void ringingWithoutNumberShowsNothing() {
        // A null number is never put in the intent, so the broadcast carries no incoming-number
        // extra.
        phoneState(TelephonyManager.CALL_STATE_RINGING, null);
        assertTrue(overlays().isEmpty());
        // No activity may be started either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void phoneState(int state, String number) {
        // The shadow TelephonyManager is set first, so code that queries the call state sees the
        // same state as the broadcast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
                state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_IDLE);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // The 300 ms idle lets the receivers and the overlay set-up run.
        TestHost.idle(300);
    }

    /** What LeInCallService broadcasts for its call. */
    private void fakerState(int state, String number) {
        app.sendBroadcast(new Intent("action_faker_call_received").putExtra("state", state)
                .putExtra("number", number).putExtra("tag", "CallFaker"));
        TestHost.idle(300);
    }

    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // The window views come from the shadow window manager, and only ViewContainer roots count
        // as flash overlays.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof ViewContainer) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private View overlay() {
        List<View> overlays = overlays();
        // Fails unless exactly one overlay is showing.
        assertEquals(1, overlays.size());
        return overlays.get(0);
    }

    private TextView closeText(View overlay) {
        for (TextView text : find(overlay, TextView.class)) {
            // contentEquals compares the string with the CharSequence text without converting it
            // first.
            if (app.getString(R.string.close_flash_view).contentEquals(text.getText())) {
                return text;
            }
        }
        throw new AssertionError("no close text");
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if nothing has been broadcast yet.
        return sent.get(sent.size() - 1).getAction();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(root, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first, with each parent before its children, so the first match of a type is the
     * outermost one.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * A three-event gesture with one move straight to the target: no points in between, and all
     * events share one time stamp.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
