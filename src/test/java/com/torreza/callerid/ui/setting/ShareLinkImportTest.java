/*
 * Tests importing a video from a share link copied to the clipboard. openWithClipboard copies text
 * and builds the main screen, which reacts by starting a confirm dialog activity.
 * importFromClipboard confirms that dialog, optionally empties the wall task table, and passes the
 * dialog's result intent back to the main screen. It then runs the started download service and
 * waits until the personal grid's video row is downloaded. Whether the task table held the import
 * task decides whether the server credits a reward and shows its dialog.
 */
package com.torreza.callerid.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.db.TaskDao;
import com.sollavex.global.db.VideoDao;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.dialog.GetMoneyDialog;
import com.torreza.callerid.MainActivity;

import java.io.File;
import java.util.List;

import app.call.util.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkImportTest {
    /**
     * Kept to read how much gold the server credited to the session's token.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.freshServer();
    }

    /** Copies text, then brings the app to the front on its main screen. */
    private ActivityController<MainActivity> openWithClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the main screen is built, so it is already there when the screen
        // starts up.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(500);
        return main;
    }

    /** Confirms the import dialog and lets the download run; returns the personal grid's rows. */
    private List<Video> importFromClipboard(ActivityController<MainActivity> main, boolean withTasks) throws Exception {
        Intent dialogIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CustomDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, dialogIntent).setup().get();
        TestHost.idle(2000);
        // The confirm button is clicked on the dialog only after a 2000 ms idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
        // The wall tab stores its task list (with the importVideo reward) once the visitor login answers.
        TaskDao tasks = GlobalApplication.get().getDaoSession().getTaskDao();
        // Polls up to 100 times 100 ms, 10 seconds, for the wall tab to store its task list.
        for (int i = 0; i < 100 && tasks.count() == 0; i++) {
            TestHost.idle(100);
        }
        // Emptying the table after it loaded removes the import reward task, so the import runs
        // with no task to report.
        if (!withTasks) {
            tasks.deleteAll();
        }
        // The dialog's result intent is handed to the main screen as a new intent, the way the
        // system would bring it back to the front.
        main.newIntent(shadowOf(dialog).getNextStartedActivity());
        TestHost.idle(1000);
        assertTrue(dialog.isFinishing());
        // The download runs in a service that Robolectric only records, so it is started by hand
        // here.
        TestHost.runStartedServices();
        VideoDao videos = GlobalApplication.get().getDaoSession().getVideoDao();
        // Waits for a row with sign "3" whose download status is 0, the status the checks below
        // treat as downloaded.
        TestHost.until(() -> videos.queryBuilder().where(VideoDao.Properties.Sign.eq("3"),
                VideoDao.Properties.DownloadStatus.eq(0)).count() > 0);
        TestHost.idle(1000);

        List<Video> rows = videos.queryBuilder()
                .where(VideoDao.Properties.Sign.eq("3")).list();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getDownloadStatus());
        // The downloaded file must exist and be non-empty, not just be listed in the table.
        assertTrue(new File(rows.get(0).getVideoPath()).length() > 0);
        RecyclerView grid = main.get().findViewById(R.id.share_list_view);
        // The grid shows exactly the one imported row.
        assertEquals(1, grid.getAdapter().getItemCount());
        return rows;
    }

    @Test
    public void copiedShareLinkEndsAsDownloadedRowWithReward() throws Exception {
        ActivityController<MainActivity> main = openWithClipboard("看 http://share.huoshan.com/hotsoon/s/a1/ 火山小视频");
        importFromClipboard(main, true);

        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof GetMoneyDialog && reward.isShowing());
        // 1000 gold credited to the session's token is the import reward.
        assertEquals(1000, server.gold(TokenManager.getToken()));
    }

    @Test
    public void importBeforeTheWallTasksLoadStillDownloads() throws Exception {
        ActivityController<MainActivity> main = openWithClipboard("http://m.ixigua.com/i6800/ 西瓜视频");
        importFromClipboard(main, false);

        assertFalse(ShadowDialog.getLatestDialog() instanceof GetMoneyDialog);
    }

    @Test
    public void textWithoutSupportedLinkStartsNothing() {
        assertNull(shadowOf(openWithClipboard("今天天气不错").get()).getNextStartedActivity());
        // Neither plain text nor a link from an unsupported site makes the main screen start the
        // import dialog.
        assertNull(shadowOf(openWithClipboard("see https://example.com/v/1").get()).getNextStartedActivity());
    }
}
