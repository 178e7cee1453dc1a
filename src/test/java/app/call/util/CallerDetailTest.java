/*
 * Robolectric test of the detail screen. It starts MainActivity against a fresh test server, taps
 * a video in the shop grid, and waits for its download. It then picks the second template in the
 * preview selector and applies it. Finally it checks the reward dialog and the stored preferences,
 * and that reopening the detail shows the chosen template. The helpers open the detail and the
 * preview, so the reopen step at the end reuses them.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.billion.yishow.server.ReplacementServer;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.dialog.GetMoneyDialog;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.ui.callerdetail.CallerDetailActivity;
import com.torreza.callerid.view.NoScrollViewPager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The video detail screen opened from the shop grid: template choice and apply. */
@RunWith(RobolectricTestRunner.class)
public class CallerDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Recreated before each test, so no server state from another test reaches this one.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.freshServer();
    }

    /** Taps the grid's third item (video 1002). */
    private CallerDetailActivity openDetail() {
        RecyclerView grid = main.findViewById(R.id.rv_shop);
        // findViewHolderForAdapterPosition returns null for a cell not laid out, which would throw
        // here, so the grid must already show three items.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Under Robolectric the click only records the started intent, so the detail activity is
        // built by hand from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        CallerDetailActivity detail = Robolectric.buildActivity(CallerDetailActivity.class, next).setup().get();
        // Advances the clock and looper, so the detail's start-up work runs before the caller
        // reads its views.
        TestHost.idle(1000);
        return detail;
    }

    /** Taps the preview button and returns the template pager it opens. */
    private NoScrollViewPager openTemplates(CallerDetailActivity detail) {
        detail.findViewById(R.id.img_preview).performClick();
        TestHost.idle(1500);
        ViewGroup frame = detail.findViewById(R.id.frame_container);
        // The pager is taken as the last child of the frame, so it has to be added on top of the
        // frame's earlier children.
        return (NoScrollViewPager) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void appliesChosenTemplateAndReopensOnIt() throws Exception {
        // Granted before MainActivity starts, so no permission request interrupts the flow.
        VideoShopTest.grantAllPermissions(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(3000);
        CallerDetailActivity detail = openDetail();
        // Runs the services started so far; the download the wait below expects depends on them.
        TestHost.runStartedServices();
        File video = new File(VideoStorage.getVIDEO_CACHE(), "1002.mp4");
        // Waits for both a non-empty cached file and the progress view gone, so the asserts below
        // see the finished state.
        TestHost.until(() -> video.length() > 0 && detail.findViewById(R.id.tv_progress) == null);
        // The finished download's progress layer no longer covers the page.
        assertNull(detail.findViewById(R.id.tv_progress));

        // On the first preview ever the selector opens by itself; the second thumbnail is page 1.
        NoScrollViewPager pager = openTemplates(detail);
        assertEquals(0, pager.getCurrentItem());
        RecyclerView thumbnails = detail.findViewById(R.id.rv_template);
        // The click goes to the thumbnail image inside the cell, not to the cell itself.
        thumbnails.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_template).performClick();
        // The pager is checked only after the selector is cancelled, so the choice must survive
        // leaving the selector.
        detail.findViewById(R.id.img_cancel).performClick();
        TestHost.idle(500);
        assertEquals(1, pager.getCurrentItem());

        detail.findViewById(R.id.tv_set_for_default_preview).performClick();
        // The long idle lets the apply step and its reward dialog finish.
        TestHost.idle(4000);
        // The first apply ever shows the reward for task showPhoneNumber, which the server paid.
        GetMoneyDialog reward = (GetMoneyDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) reward.findViewById(R.id.tv_dialog_content)).getText().toString();
        // The dialog's first line must be the server's coin figure for this token followed by the
        // coin suffix; the message argument shows the whole text on failure.
        assertEquals(shown, server.gold(TokenManager.getToken()) + "金币", shown.split("\n")[0]);
        assertTrue(AppPrefs.get().isSettedYiShow());
        // Reads the applied video back from the JSON kept in shared preferences under
        // path_callflash_selected.
        Video saved = JsonUtils.jsonToModel(SharedPrefs.getString(app, "path_callflash_selected", ""), Video.class);
        assertEquals("1002", saved.getId());
        // Page 1 holds the template of type 6.
        assertEquals(6, TemplateUtils.getVideoTemplate(app));

        // The old detail is finished and a new one opened from the grid, so the chosen page has to
        // come from storage, not from the old activity.
        detail.finish();
        assertEquals(1, openTemplates(openDetail()).getCurrentItem());
    }
}
