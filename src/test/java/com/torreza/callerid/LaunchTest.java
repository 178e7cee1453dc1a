/*
 * Tests the app's start-up path under Robolectric: the splash screen, which on a first launch
 * waits out its animation and asks for permissions, then the main screen and its tabs. openedBy
 * drains started intents until it finds the main screen's intent, and startMain replays that
 * intent into a new main activity. showFrames draws the decor view into a bitmap every 50 ms of
 * idled time, because the pager only scrolls as it is drawn. shownFragment and icon then read
 * which tab is on screen and which drawable each tab button holds. First-launch tests depend on
 * the is_first_launcher preference still being unset.
 */
package com.torreza.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.torreza.callerid.ui.callerdetail.CallerDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.call.util.SharedPrefs;
import app.call.util.VideoSettingsFragment;
import app.call.util.VideoShopFragment;
import app.call.util.WallMainFragment;

/**
 * The app's start: the splash on the first and on later launches, then the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The application every test reads preferences from and whose started activities openedBy
     * drains.
     */
    private Application app;

    @Before
    public void setUp() {
        // Unlike the other suites that reset it with freshServer, these tests only need the server
        // running.
        TestHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The activity the splash opened, after it finished. */
    private Intent openedBy(SplashActivity splash) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents with no component are skipped until the main screen's intent appears; any other
        // activity found afterward fails the class name check below.
        while (next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        showFrames(main, 2000);
        return main;
    }

    /** Time passes with the screen drawn as a display does (the pager scrolls as it is drawn). */
    private static void showFrames(MainActivity main, int ms) {
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the activity must already be laid out, which
        // setup() does.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step draws once and then idles 50 ms; 2000 ms gives 40 draws and 1500 ms gives 30.
        for (int passed = 0; passed < ms; passed += 50) {
            screen.draw(canvas);
            TestHost.idle(50);
        }
    }

    /** The tab's fragment that the pager shows, checked to be on screen. */
    private static Fragment shownFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The pager gives the user-visible hint to its current page, and the rect check proves
            // that page is actually on screen rather than only marked current.
            if (fragment.getUserVisibleHint()) {
                assertTrue(fragment.getView().getGlobalVisibleRect(new Rect()));
                return fragment;
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static int icon(MainActivity main, int id) {
        // Compares tabs by the resource id each button's drawable was created from, not by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchAnimatesAsksForPermissionsThenOpensTheShop() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2500 ms covers the splash animation that runs before the permission request.
        TestHost.idle(2500);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // 1009 is the request code the splash uses, and the answers below must carry the same
        // code.
        assertEquals(1009, request.requestCode);
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        // Denied or granted, the answer ends the first launch.
        splash.onRequestPermissionsResult(1009, request.requestedPermissions, new int[asked.size()]);
        Intent next = openedBy(splash);
        // The default of true is read back as false only if the splash stored the flag.
        assertFalse(SharedPrefs.getBoolean(app, "is_first_launcher", true));

        MainActivity main = startMain(next);
        assertTrue(shownFragment(main) instanceof VideoShopFragment);
        // The shop tab opens first and its button shows its selected icon.
        assertEquals(R.drawable.ic_home_selected, icon(main, R.id.iv_shop));
    }

    @Test
    public void firstLaunchWhosePermissionDialogIsInterruptedStillOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle(2500);
        // The system cancels its dialog: the answer names no permission.
        splash.onRequestPermissionsResult(1009, new String[0], new int[0]);
        openedBy(splash);
        assertFalse(SharedPrefs.getBoolean(app, "is_first_launcher", true));
    }

    @Test
    public void firstLaunchWithNothingToAskEndsByItself() {
        // With every permission the splash could ask for already held, it has no request to make
        // and must open the main screen once its animation ends.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_PHONE_NUMBERS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle(2500);
        openedBy(splash);
        assertFalse(SharedPrefs.getBoolean(app, "is_first_launcher", true));
    }

    @Test
    public void laterLaunchOpensTheMainScreenAtOnceWithTheLaunchExtras() {
        // Marks the first launch as done, so the splash skips its animation and permission step.
        SharedPrefs.saveBoolean(app, "is_first_launcher", false);
        Intent launch = new Intent(app, SplashActivity.class).putExtra("go2Item", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = openedBy(splash);
        // The splash forwards the go2Item extra unchanged to the main screen.
        assertEquals(1, next.getIntExtra("go2Item", 0));

        MainActivity main = startMain(next);
        // go2Item 1 selects the wall tab instead of the shop.
        assertTrue(shownFragment(main) instanceof WallMainFragment);
    }

    @Test
    public void aRecreatedMainScreenStillOpensTheVideoANotificationNames() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        showFrames(controller.get(), 2000);
        // The broadcast is sent only after recreation, so the receiver must be held by the new
        // activity instance, not only the first one.
        controller.recreate();
        MainActivity main = controller.get();
        showFrames(main, 2000);

        app.sendBroadcast(new Intent("action_notification_goto_videodetail").putExtra("id", "1001"));
        // idle(0) runs the queued delivery without advancing the clock.
        TestHost.idle(0);
        assertEquals(CallerDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabButtonsShowTheirTabsAndMarkTheSelectedOne() {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // Each click is followed by 1500 ms of drawn frames so the pager scroll and the tab icon
        // animation both finish.
        main.findViewById(R.id.iv_contact).performClick();
        showFrames(main, 1500);
        assertTrue(shownFragment(main) instanceof WallMainFragment);
        // The tab's animation played, then its selected icon took its place.
        assertEquals(R.drawable.ic_integralwall_selected, icon(main, R.id.iv_contact));
        // Leaving the shop tab returns its button to the unselected icon.
        assertEquals(R.drawable.ic_home, icon(main, R.id.iv_shop));

        main.findViewById(R.id.iv_preview).performClick();
        showFrames(main, 1500);
        assertTrue(shownFragment(main) instanceof VideoSettingsFragment);
        assertEquals(R.drawable.ic_personal_selected, icon(main, R.id.iv_preview));

        main.findViewById(R.id.iv_shop).performClick();
        showFrames(main, 1500);
        assertTrue(shownFragment(main) instanceof VideoShopFragment);
    }
}
