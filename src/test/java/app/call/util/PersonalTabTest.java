/*
 * Exercises the personal tab of MainActivity, which lists videos kept in the local table. It
 * checks the list order, which rows are left out, the retry state of a failed import, opening a
 * row, the settings and feedback entries, and deletion in edit mode. Rows are seeded straight into
 * VideoDbHelper before the screen opens, because the tab reads them as it opens. Each test starts
 * from a fresh server from TestHost.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.global.table.Video;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {
    private ReplacementServer server;
    private ActivityController<MainActivity> main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        server = TestHost.freshServer();
    }

    /**
     * Seeds one row whose URL is both its id and its video URL. Position sets its place in the
     * list, highest first, and the tests use sign and status to choose which rows are listed and
     * which need a retry.
     */
    private static void store(String url, String sign, int position, int status) {
        Video video = new Video();
        video.setId(url);
        video.setVideo_url(url);
        video.setSign(sign);
        video.setPosition(position);
        video.setDownloadStatus(status);
        VideoDbHelper.insertVideo(video);
    }

    /**
     * The main screen starts activities while it settles. Clearing them after a second of idling
     * means later getNextStartedActivity calls see only what a tap started. The grid is looked up
     * only after the tab is opened and idled.
     */
    private void openPersonalTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(1000);
        shadowOf(main.get()).clearNextStartedActivities();
        main.get().findViewById(R.id.iv_preview).performClick();
        TestHost.idle(500);
        grid = main.get().findViewById(R.id.share_list_view);
    }

    /**
     * Only rows already laid out have a holder. A position off screen gives null, and reading
     * itemView then throws a NullPointerException.
     */
    private View row(int i) {
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private Video rowVideo(int i) {
        // Each row view carries its Video as the tag, and that tag is how the test reads the
        // order.
        return (Video) row(i).getTag();
    }

    @Test
    public void listsImportsNewestFirstOpensOneAndLeadsToSettingsAndFeedback() {
        store("http://a/old.mp4", "3", 100, 0);
        store("http://a/new.mp4", "3", 300, 0);
        store("http://a/mid.mp4", "3", 200, 1);
        // A row stored with sign "new" is not listed, so four stored rows give three in the grid.
        store("1001", "new", 900, 0);
        openPersonalTab();

        assertEquals(3, grid.getAdapter().getItemCount());
        // Rows run by position, highest first: 300, then 200, then 100.
        assertEquals("http://a/new.mp4", rowVideo(0).getId());
        assertEquals("http://a/mid.mp4", rowVideo(1).getId());
        // Left unfinished before: shown as needing a retry.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.item_iv_download).getVisibility());

        // Row 2 is the oldest import, and the detail screen receives its index in the bundle under
        // caller_index, here 2.
        row(2).performClick();
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("com.torreza.callerid.ui.callerdetail.CallerDetailActivity", detail.getComponent().getClassName());
        assertEquals(2, detail.getBundleExtra("bundle").getInt("caller_index"));

        main.get().findViewById(R.id.setting_layout).performClick();
        assertEquals("com.torreza.callerid.ui.setting.SettingActivity",
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.get().findViewById(R.id.feedback_layout).performClick();
        assertEquals("com.alibaba.sdk.android.feedback.impl.FeedbackActivity",
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedImportShowsRetryAndTapDownloadsAgain() throws Exception {
        openPersonalTab();
        // A URL on the test server that the import cannot fetch, so the download ends in failure.
        ThirdVideo missing = new ThirdVideo();
        missing.setUrl(server.url() + "/files/video/404.mp4");
        // newIntent hands the import to the already-resumed screen. The service this starts runs
        // only when runStartedServices is called.
        main.newIntent(new Intent().putExtra("clipboard_thirdvideo", missing));
        TestHost.idle(500);
        TestHost.runStartedServices();
        // until waits for the failure toast from the download rather than relying on a fixed idle.
        TestHost.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());

        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_iv_download).getVisibility());
        // Clicking a failed row starts no activity. It queues the download again, which fails the
        // same way and shows a second toast.
        row(0).performClick();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        TestHost.runStartedServices();
        TestHost.until(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void deleteInEditModeRemovesRowAfterConfirm() {
        // This id carries query characters, and deletion must match it exactly. It has the lower
        // position, so it sits at row 1 below y.
        store("http://a/x.mp4?vid=1&.=2", "3", 100, 0);
        store("http://a/y.mp4", "3", 200, 0);
        openPersonalTab();

        // Edit mode is what shows each row's delete icon.
        main.get().findViewById(R.id.share_edit_layout).performClick();
        TestHost.idle(100);
        row(1).findViewById(R.id.delete_iv).performClick();
        // The row goes only after the confirm dialog's positive button is pressed, and both the
        // grid and the table lose it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_positive).performClick();
        TestHost.idle(100);

        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(VideoDbHelper.isExists("http://a/x.mp4?vid=1&.=2"));
        assertTrue(VideoDbHelper.isExists("http://a/y.mp4"));
    }
}
