/*
 * Walks the app's start-up chain under Robolectric. Each round builds one activity from the
 * pending intent and lets six seconds pass so network and posted work settle. It then grants any
 * permissions that activity asked for and drains the started-activity queue to pick the next
 * activity of this package. The loop ends when a round starts none of the app's own activities,
 * and the last activity built is the one inspected. Services started along the way run before its
 * screen is read, drawn and saved.
 */
package com.billion.yishow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start command (README), not a test: `mvn -B test -Dtest=StartApp` (its name is outside
 * surefire's default test names, so `mvn -B test` leaves it out). With the replacement server
 * running, it starts the app as the launcher does: the Application from the manifest, the activity
 * of the manifest's MAIN/LAUNCHER filter, then each activity the app starts in turn, answering the
 * system's permission dialog with "allow". It prints the texts shown on the last screen and draws it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started but not reset, unlike in the tests, so it answers with whatever
        // state it already holds.
        TestHost.server();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Resolved from the manifest's launcher filter, so the first activity is the one a home
        // screen would start.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            System.out.println("Starting " + next);
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Six seconds of looper time let the activity's network answers and delayed posts run
            // before its requests and starts are examined.
            TestHost.idle(6000);
            answerPermissionRequest(app, activity);
            // The last activity the app started is the one in front; intents for other apps (the
            // system's permission dialog, settings pages) are left to the system.
            next = null;
            Intent started;
            // Drains the whole queue so no intent of this round is seen in the next; only the
            // first intent of this package it yields becomes next, and the others are printed.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (next == null && started.getComponent() != null
                        && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    next = started;
                } else {
                    System.out.println("Left to the system: " + started);
                }
            }
        }
        TestHost.runStartedServices();
        TestHost.idle(4000);
        // The @Config qualifiers fix the window: 360x640 dp at xhdpi's factor of two gives a
        // 720x1280 bitmap, and native graphics mode makes draw produce real pixels.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The system's permission dialog, answered with "allow" for each permission asked for. */
    private static void answerPermissionRequest(Application app, Activity activity) {
        // Null when the activity asked for no permissions, so nothing is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // The grant comes first, so permission checks inside the callback already see every
        // permission as granted. The callback then gets a result array of the same length, all
        // PERMISSION_GRANTED, as the dialog would deliver.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Depth-first over the view tree. A view that is INVISIBLE or GONE cuts off its whole subtree,
     * and a TextView prints only if it has text and some area on screen. Buttons print too, as
     * they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
