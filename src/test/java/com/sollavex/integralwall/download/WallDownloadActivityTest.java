/*
 * Drives the download wall end to end under Robolectric against ReplacementServer: from
 * MainActivity's wall list into WallDownloadActivity, then through download, install, opening the
 * app and collecting the reward. Each step is followed on the item's progress label or on a
 * RedEnvelopeDialog. setUp gives every test a fresh server, grants storage and phone-state
 * permissions, and roots external storage at the parent of the public Downloads folder, so the APK
 * lands where the test looks for it. comeBackAndAct stands for the user returning from another
 * app. A second test draws both progress views under a German locale.
 */
package com.sollavex.integralwall.download;

import static com.billion.yishow.TestHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.integralwall.view.MainTaskProgressView;
import com.sollavex.integralwall.view.WallDownProgressView;
import com.torreza.callerid.MainActivity;

import java.io.File;
import java.util.Locale;

import app.call.util.RedEnvelopeDialog;
import app.call.util.WallSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The download wall against the replacement server's offers. */
@RunWith(RobolectricTestRunner.class)
public class WallDownloadActivityTest {
    /**
     * This package name both names the downloaded APK file and is the package installed later, so
     * the two must agree.
     */
    private static final String OFFER = "com.example.offer1";
    /**
     * Replaced in every setUp; the reward check reads balances from it.
     */
    private ReplacementServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestHost.freshServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The APKs go to the public Downloads directory, which the FileProvider shares as external.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Rooting storage at the parent of the Downloads folder keeps the storage root and the
        // public Downloads directory consistent with each other.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /**
     * The test follows the offer's state by comparing this label with string resources.
     */
    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.task_progress_text)).getText().toString();
    }

    /** The offer's next prompt, shown when the user comes back to the wall; taps its action. */
    private void comeBackAndAct(ActivityController<WallDownloadActivity> wall, int action) {
        // Pausing and resuming is what makes the wall show its next prompt. The latest dialog must
        // be a showing RedEnvelopeDialog whose action text matches the expected resource before it
        // is tapped.
        wall.pause().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RedEnvelopeDialog && prompt.isShowing());
        TextView button = prompt.findViewById(R.id.text_rewards_actions);
        assertEquals(app.getString(action), button.getText().toString());
        button.performClick();
    }

    @Test
    public void oneOfferGoesFromDownloadToReward() {
        // The test expects this start, with go2Item set to 1, to fill the wall_tasks list it then
        // waits on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("go2Item", 1)).setup().get();
        RecyclerView tasks = main.findViewById(R.id.wall_tasks);
        // The rows come from the server after setup, so the test polls until at least one exists.
        until(() -> tasks.getChildCount() > 0);
        tasks.getChildAt(0).findViewById(R.id.wall_task_download_app).performClick();
        // The tap only records an activity start; its Intent is taken from the shadow and used to
        // build the wall screen, so the wall gets whatever extras MainActivity put in.
        ActivityController<WallDownloadActivity> wall = Robolectric.buildActivity(WallDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WallDownloadActivity screen = wall.get();
        View item = screen.findViewById(R.id.task_view_1);
        TextView title = item.findViewById(R.id.text_task_title);
        // The title fills once the offers arrive; before the first tap the label reads
        // receive_red_envelopes.
        until(() -> title.length() > 0);
        assertEquals("Offer app 1", title.getText().toString());
        assertEquals(screen.getString(R.string.receive_red_envelopes), label(item));

        // The first tap starts the download. Once the label turns to install, the APK named after
        // OFFER must exist in Downloads.
        item.findViewById(R.id.progress_layout).performClick();
        until(() -> label(item).equals(screen.getString(R.string.install)));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), OFFER + ".apk");
        assertTrue(apk.isFile());
        // The second tap starts the installer, recognised by the APK MIME type.
        item.findViewById(R.id.progress_layout).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The system installer puts the app on the device.
        PackageInfo installed = new PackageInfo();
        installed.packageName = OFFER;
        // The package, together with a launcher activity that has a MAIN and LAUNCHER filter, lets
        // the wall see the app as installed and resolve a launch Intent for it.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName(OFFER, OFFER + ".Main");
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        // The open_app action must launch exactly the registered launcher component, and by then
        // the APK has been deleted.
        comeBackAndAct(wall, R.string.open_app);
        assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        assertFalse(apk.exists());
        // The next return offers the red envelope, whose dialog then shows the reward.
        comeBackAndAct(wall, R.string.open_red_envelope);

        TextView reward = ShadowDialog.getLatestDialog().findViewById(R.id.rewards_text);
        until(() -> reward.getText().length() > 0);
        // The dialog shows 100 followed by the gold label, and the server has credited the same
        // 100 to the session token.
        assertEquals("100" + screen.getString(R.string.gold), reward.getText().toString());
        assertEquals(100, server.gold(WallSession.getWallUser().getToken()));
        // The rewarded offer leaves the wall; the next one takes its place.
        assertEquals("Offer app 4", title.getText().toString());
    }

    @Test
    public void progressBarsDrawTheirRoundEndsWhereTheDecimalSeparatorIsAComma() {
        // The default locale is saved and restored in finally, so later tests don't run with a
        // comma decimal separator.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The canvas and both views share the 300 by 30 size, so the drawing covers the whole
            // bar.
            Canvas canvas = new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888));
            WallDownProgressView download = new WallDownProgressView(app);
            MainTaskProgressView task = new MainTaskProgressView(app);
            download.layout(0, 0, 300, 30);
            task.layout(0, 0, 300, 30);
            // Two and ninety-nine per cent end inside the left and the right rounded end.
            for (float progress : new float[] {2, 99}) {
                // Nothing is asserted; the test passes as long as drawing at 2 and at 99 does not
                // throw under this locale.
                download.setProgress(progress);
                download.draw(canvas);
                task.setProgress(progress);
                task.draw(canvas);
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
