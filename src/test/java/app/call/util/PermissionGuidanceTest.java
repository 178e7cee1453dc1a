/*
 * Drives the permission flows of the settings screen under Robolectric. A direct request must pass
 * through PermissionRequestingActivity and hand its results back to the caller's callback. The
 * one-key repair dialog must open the first settings page still needed, either after a hint
 * activity or, with the hint animation off, straight away. Every test starts from a
 * SettingActivity built in setUp. The guider's animation flag is static state on PermissionGuider,
 * so a test that changes it relies on tearDown to restore it.
 */
package app.call.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.sollavex.global.PermissionRequestingActivity;
import com.sollavex.global.permissionguide.PermissionGuiderActivity;
import com.torreza.callerid.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuidanceTest {
    private SettingActivity settings;

    @Before
    public void setUp() {
        TestHost.server();
        // setup() runs create, start and resume, so the repair views can be clicked as soon as the
        // test begins.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // One test turns the hint animation off through the companion's static setter. Restoring
        // true here keeps that from leaking into whichever test JUnit runs next.
        PermissionGuider.Companion.setNeedGuiderAnim(true);
    }

    @Test
    public void requestGoesThroughRequestingActivityAndAnswersTheCallback() {
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
        // A one-slot holder, needed because the lambda cannot assign a local; it stays null until
        // the callback runs.
        int[][] answer = new int[1][];
        PermissionUtil.requestPermissions(settings, asked, (permissions, results) -> answer[0] = results);

        // The request leaves as a started intent, not a direct permission call. Resolving it
        // checks both the target class and that the intent is pinned to this app's package.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ResolveInfo target = settings.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PermissionRequestingActivity.class.getName(), target.activityInfo.name);
        assertEquals(settings.getPackageName(), intent.getPackage());
        // Building the activity from that intent is what makes it issue the real request, and its
        // permission array must match in order.
        PermissionRequestingActivity asking = Robolectric.buildActivity(PermissionRequestingActivity.class, intent).setup().get();
        assertArrayEquals(asked, shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // The activity receives request code 1, and the results array, with its first entry
        // denied, must reach the callback unchanged.
        asking.onRequestPermissionsResult(1, asked, denied);
        assertArrayEquals(denied, answer[0]);
        // The toast and the finish follow only once the main looper runs, so idling comes before
        // both checks.
        TestHost.idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void oneKeyOpensTheFirstMissingPageAfterTheHint() {
        settings.findViewById(R.id.ll_repair).performClick();
        // With nothing granted, the first missing page is the overlay one, and the dialog's
        // open-all button first starts the guider hint activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_all_open).performClick();
        TestHost.idle(100);

        Intent hint = shadowOf(settings).getNextStartedActivity();
        assertEquals(PermissionGuiderActivity.class.getName(), hint.getComponent().getClassName());
        PermissionGuiderActivity guider = Robolectric.buildActivity(PermissionGuiderActivity.class, hint).setup().get();
        // A tap anywhere on the hint's root launches the real settings page, and the start is
        // recorded on the settings activity, not on the guider.
        guider.findViewById(R.id.guide_root).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void oppoOneKeyOpensNotificationsAndFallsBack() {
        ShadowBuild.setBrand("OPPO");
        // With the animation off, no hint activity is started, so the settings page is the next
        // started activity.
        PermissionGuider.Companion.setNeedGuiderAnim(false);
        // Overlay and notification listener access are granted, which leaves disabled
        // notifications as the only missing item.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners",
                settings.getPackageName() + "/com.example.Listener");
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // OPPO's own details page is missing here; the system's notification settings are not.
        shadowOf(settings.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an intent that resolves to nothing throws. The
        // first attempt therefore fails, and only an intent with a registered ResolveInfo, like
        // this one, can be started.
        ResolveInfo notificationPage = new ResolveInfo();
        notificationPage.activityInfo = new ActivityInfo();
        notificationPage.activityInfo.packageName = "com.android.settings";
        notificationPage.activityInfo.name = "NotificationSettings";
        // Registered for the system's app notification settings action, which is the page the
        // fallback must reach.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS), notificationPage);

        settings.findViewById(R.id.ll_repair).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_all_open).performClick();
        TestHost.idle(100);

        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
