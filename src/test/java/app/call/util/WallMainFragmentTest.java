/*
 * Drives MainActivity under Robolectric against ReplacementServer. setUp resets the server and the
 * app's statics. openWall builds the screen, lets its visitor login run and opens the wall tab.
 * Each test then compares what the views show with the server's gold for the stored token, the
 * saved preferences and the task table. The helpers read texts, task rows by title and the latest
 * toast. Time passes only through TestHost.idle and TestHost.until, so network answers arrive and
 * the main looper runs posted work. A test may call openWall again to rebuild the screen and see
 * state reloaded.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.BalanceResult;
import com.sollavex.integralwall.data.WallUser;
import com.sollavex.integralwall.ui.VideoRewardActivity;
import com.sollavex.integralwall.view.MainTaskProgressView;
import com.torreza.callerid.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The reward wall tab of the main screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WallMainFragmentTest {
    /**
     * Package of the app whose foreground time the usage-time task counts. The usage test installs
     * it with a launcher activity and adds usage stats under it.
     */
    private static final String KS = "com.smile.gifmaker";

    private ReplacementServer server;
    /**
     * Kept across openWall calls so the previous screen can be torn down before the next is built.
     */
    private ActivityController<MainActivity> screen;
    /**
     * The live activity that every view helper reads from; it is replaced each time the screen is
     * rebuilt.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Without the reset, a token, login or download offers left by an earlier test would carry
        // over, and balances and row lists would not start from the same point.
        server = TestHost.freshServer();
    }

    /** Starts the main screen (closing the one before), whose visitor login runs, and opens the wall tab. */
    private void openWall() {
        // Only one main screen is kept alive, so a test can reopen the wall, for example to see
        // progress reloaded from usage stats, without the earlier activity still running.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // The visitor login needs real time for the server's answer before the tab is opened; the
        // second idle lets the tab load the balance and tasks.
        TestHost.idle(2000);
        main.findViewById(R.id.iv_contact).performClick();
        TestHost.idle(1000);
    }

    /** The next activity started, skipping those of other packages. */
    private Intent started(String packageName) {
        // Consumes the queue of started activities, dropping intents with no component or of
        // another package (such as settings pages); returns null once the queue is empty.
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !packageName.equals(next.getComponent().getPackageName())));
        return next;
    }

    private String shown(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if no view has that id.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows the RecyclerView has attached, in their on-screen order, so the result
     * is what is laid out now.
     */
    private List<String> rowTitles() {
        RecyclerView list = main.findViewById(R.id.wall_tasks);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.wall_task_title));
        }
        return titles;
    }

    /**
     * If the title is not shown, indexOf gives -1 and getChildAt(-1) returns null, so the caller's
     * findViewById fails with a NullPointerException.
     */
    private View row(int title) {
        RecyclerView list = main.findViewById(R.id.wall_tasks);
        return list.getChildAt(rowTitles().indexOf(main.getString(title)));
    }

    private String toast() {
        // Reads the message of the most recent toast, so each assertion must follow the click
        // whose toast it expects.
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView()).getText().toString();
    }

    @Test
    public void visitorLoginShowsTheServersBalanceAndTasks() {
        openWall();

        String token = TokenManager.getToken();
        // server.gold(token) is the server-side balance of the user the visitor login created, so
        // header and server must agree.
        assertEquals(String.valueOf(server.gold(token)), shown(R.id.wall_coins_count));
        assertEquals("≈0.00元", shown(R.id.convert_2_rmb_text));
        assertEquals(main.getString(R.string.login), shown(R.id.wall_name));
        // Supported tasks only, download, video and wheel first, the 777 game fourth.
        List<String> expected = new ArrayList<>();
        for (int title : new int[] {R.string.wall_task_name_download_app, R.string.wall_task_name_see_video,
                R.string.wall_task_name_lucky, R.string.wall_task_name_crazy_777, R.string.wall_task_name_answer_phone,
                R.string.wall_task_name_set_show, R.string.wall_task_name_kuaishou, R.string.wall_task_name_import_video}) {
            expected.add(main.getString(title));
        }
        assertEquals(expected, rowTitles());
        assertEquals(View.VISIBLE, main.findViewById(R.id.crazy_7_iv).getVisibility());
        // Every task of the answer is stored, those the tab does not show too.
        assertEquals(11, GlobalApplication.get().getDaoSession().getTaskDao().count());
        // "signin" is not among the shown rows, yet the reporter finds it, because the lookup goes
        // by the stored table rather than the list on screen.
        assertNotNull(new TaskProgressReporter().findTask("signin"));
    }

    @Test
    public void answersWithPartsMissingStillShow() {
        openWall();
        // Takes the last WallMainFragment among the support fragments; if none were attached, wall
        // stays null and the next call throws.
        WallMainFragment wall = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WallMainFragment) {
                wall = (WallMainFragment) fragment;
            }
        }
        WallUser shortNumber = new WallUser();
        shortNumber.setNumber("1234567");
        // Calls the fragment's loaders directly with partial data, bypassing the server. A
        // seven-digit number is shown as it is, while the eleven-digit number in the SMS test is
        // masked.
        wall.updateUser(shortNumber);
        TestHost.idle(1500);
        assertEquals("1234567", shown(R.id.wall_name));

        // Only a GOLD entry is given: today's coins fall back to "0", and 5 gold still yields the
        // money line "≈0.00元".
        wall.balanceLoaded(new Gson().fromJson("[{\"assetType\":\"GOLD\",\"balance\":5}]",
                new TypeToken<List<BalanceResult.Data>>() { }.getType()));
        assertEquals("5", shown(R.id.wall_coins_count));
        assertEquals("0", shown(R.id.wall_coins_count_today));
        assertEquals("≈0.00元", shown(R.id.convert_2_rmb_text));

        Task download = new Task();
        download.setCode("download");
        Task video = new Task();
        video.setCode("videoads");
        // The codes come in as video, then download; the rows come out download first, then video,
        // then the 777 game, which shows though it is not in the list.
        wall.supportedTasksLoaded(new ArrayList<>(Arrays.asList(video, download)));
        TestHost.idle(100);
        assertEquals(Arrays.asList(main.getString(R.string.wall_task_name_download_app),
                main.getString(R.string.wall_task_name_see_video), main.getString(R.string.wall_task_name_crazy_777)),
                rowTitles());
    }

    @Test
    public void smsLoginStoresTheUserAndTheHeaderShowsTheMaskedNumber() {
        openWall();
        main.findViewById(R.id.wall_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.et_phone);

        // A number the dialog rejects gives one message when asking for a code and another when
        // logging in, and neither reaches the server.
        phone.setText("12812345678");
        dialog.findViewById(R.id.get_code_text).performClick();
        assertEquals(main.getString(R.string.enter_correct_phone), toast());
        dialog.findViewById(R.id.login_text).performClick();
        assertEquals(main.getString(R.string.phone_error), toast());

        // A valid number with an empty code stops at the code prompt.
        phone.setText("13812345678");
        dialog.findViewById(R.id.login_text).performClick();
        assertEquals(main.getString(R.string.please_enter_code), toast());
        dialog.findViewById(R.id.get_code_text).performClick();
        TestHost.until(() -> !dialog.findViewById(R.id.get_code_text).isEnabled()); // the code's answer came back
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(server.smsCode("13812345678"));
        dialog.findViewById(R.id.login_text).performClick();
        TestHost.until(() -> !dialog.isShowing());

        // The header masks the middle: "13812345678" shows as its first three digits, four stars
        // and its last four, "138****5678". The full number is stored in the saved JSON, and the
        // session user is now registered.
        assertEquals("138****5678", shown(R.id.wall_name));
        assertTrue(AppPrefs.get().getString("wall_user_data", "").contains("\"number\":\"13812345678\""));
        assertTrue(WallSession.getWallUser().isRegist());
    }

    @Test
    public void aWatchedVideoRaisesTheBalanceAndTheDoubleAddsTheBonus() {
        openWall();
        String token = TokenManager.getToken();
        // The row starts VideoRewardActivity for a result. Robolectric does not launch it, so the
        // test builds it from the captured intent.
        row(R.string.wall_task_name_see_video).findViewById(R.id.wall_task_do).performClick();
        Intent watch = shadowOf(main).getNextStartedActivityForResult().intent;
        // TestHost.server made every media source last one second, so the video ends within this
        // idle.
        VideoRewardActivity video = Robolectric.buildActivity(VideoRewardActivity.class, watch).setup().get();
        TestHost.idle(1500);

        Dialog reward = ShadowDialog.getLatestDialog();
        // The reward is shown and credited at once: 600 gold on the server and in the header.
        assertTrue(text(reward.getWindow().getDecorView(), R.id.tv_dialog_content).endsWith("600金币"));
        assertEquals(600, server.gold(token));
        assertEquals("600", shown(R.id.wall_coins_count));

        // The double button credits the same 600 again, making 1200.
        reward.findViewById(R.id.gold_double_button).performClick();
        TestHost.idle(1500);
        assertEquals(1200, server.gold(token));
        assertEquals("1200", shown(R.id.wall_coins_count));

        // Two watches a day go on at once; after that the row counts down a minute.
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        // The first watch plus three replays. Each replay answers the new request with the first
        // video's result intent, as if the video had been watched again. Before each click the row
        // still offers the video, and after the third it counts down from "01:00".
        for (int i = 0; i < 3; i++) {
            View row = row(R.string.wall_task_name_see_video);
            assertEquals(main.getString(R.string.wall_task_do_see_video), text(row, R.id.wall_task_do));
            row.findViewById(R.id.wall_task_do).performClick();
            Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(again, Activity.RESULT_OK, shadowOf(video).getResultIntent());
            TestHost.idle(100);
        }
        assertEquals("01:00", text(row(R.string.wall_task_name_see_video), R.id.wall_task_do));
        TestHost.idle(1000);
        // One second of looper time takes the countdown from 60 to 59.
        assertEquals("00:59", text(row(R.string.wall_task_name_see_video), R.id.wall_task_do));

        // The tasks load again (a login) while it counts down: still one second a second.
        RecyclerView list = main.findViewById(R.id.wall_tasks);
        // The login broadcast reloads the tasks into a new adapter, so the test waits until the
        // adapter object differs.
        RecyclerView.Adapter<?> before = list.getAdapter();
        WallSession.sendLoginBroadcast(WallSession.getWallUser());
        TestHost.until(() -> list.getAdapter() != before);
        // If the reload started a second timer, one second would take, say, 58 to 56; the
        // assertion requires exactly 57.
        int left = seconds(text(row(R.string.wall_task_name_see_video), R.id.wall_task_do));
        TestHost.idle(1000);
        assertEquals(left - 1, seconds(text(row(R.string.wall_task_name_see_video), R.id.wall_task_do)));
    }

    /**
     * Expects "mm:ss" with one colon: "01:00" gives 60 and "00:59" gives 59.
     */
    private static int seconds(String minutesAndSeconds) {
        String[] parts = minutesAndSeconds.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Adds ms of foreground time of the usage-time task's app to today's usage stats. */
    private void usedToday(long ms) {
        // The record ends now and starts a second earlier, so it falls within today. The amounts
        // of successive calls add up.
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) main.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(KS).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                        .setTotalTimeInForeground(ms).build());
    }

    private float progress(View row) throws Exception {
        // Reads MainTaskProgressView's private float by reflection; a rename of the field fails
        // with NoSuchFieldException.
        Field progress = MainTaskProgressView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(row.findViewById(R.id.wall_task_progress));
    }

    @Test
    public void theUsageTimeTaskReportsProgressFromUsageStats() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Installs the counted app with a MAIN/LAUNCHER activity, so the app can resolve a launch
        // intent for it and open it.
        PackageInfo ks = new PackageInfo();
        ks.packageName = KS;
        ks.applicationInfo = new ApplicationInfo();
        ks.applicationInfo.packageName = KS;
        shadowOf(app.getPackageManager()).installPackage(ks);
        ComponentName home = new ComponentName(KS, KS + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);

        // Usage access is set to ignored for this app's uid, so the row shows its request label
        // and its click opens usage access settings.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        openWall();
        String token = TokenManager.getToken();
        // Without usage access the row asks for it.
        assertEquals(main.getString(R.string.wall_task_to_open_kuaishou),
                text(row(R.string.wall_task_name_kuaishou), R.id.wall_task_do));
        row(R.string.wall_task_name_kuaishou).findViewById(R.id.wall_task_do).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());

        // Access is granted while the settings page is open, and the page returns cancelled as on
        // back. The next click still starts the task, since access is checked again.
        shadowOf(appOps).setMode(
                AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        usedToday(60_000);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestHost.idle(100);
        row(R.string.wall_task_name_kuaishou).findViewById(R.id.wall_task_do).performClick();
        TestHost.idle(500);
        // The task starts only after the confirm button of the dialog that the row click opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        // The start is the baseline; the app is opened and its time counted from there.
        assertEquals(60_000, AppPrefs.get().getLastTaskKuaishouEndTime());
        assertNotNull(started(KS));
        // A foreground event for the counted app, then the usage service the app asked Android to
        // start is created and run, with two seconds to poll.
        shadowOf((UsageStatsManager) main.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                KS, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        TestHost.runStartedServices();
        TestHost.idle(2000);

        // Five minutes in, the reopened app shows half the task done.
        usedToday(300_000);
        openWall();
        assertEquals(50f, progress(row(R.string.wall_task_name_kuaishou)), 0f);

        // At ten minutes the usage service posts the done notice, which opens the reward, also
        // on a new main screen after the user had left the app.
        usedToday(360_000);
        openWall();
        assertEquals(main.getString(R.string.wall_task_take_gold),
                text(row(R.string.wall_task_name_kuaishou), R.id.wall_task_do));
        // The first posted notification is the done notice; its content intent must target
        // MainActivity.
        Notification done = shadowOf(NoticeManager.getInstance().getManager()).getAllNotifications().get(0);
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The old screen is destroyed, and a new one is built from the notice's intent, as after
        // leaving the app. Three seconds let the reward claim reach the server, which then holds
        // 5000 gold.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(MainActivity.class, open).setup();
        main = screen.get();
        TestHost.idle(3000);
        assertEquals(5000, server.gold(token));
        assertEquals("5000", shown(R.id.wall_coins_count));
    }
}
