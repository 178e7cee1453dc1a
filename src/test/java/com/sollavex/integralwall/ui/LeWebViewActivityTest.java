/*
 * Checks the wall tab's two web games under Robolectric against a freshly reset test server. The
 * main screen is opened on the wall tab and the stored wall user's token is read. Each game page's
 * loaded URL must then carry that token. Last, the turntable page's JavaScript bridge is called by
 * reflection, and its answer must reach the page only after the ad dialog is dismissed.
 */
package com.sollavex.integralwall.ui;

import static com.billion.yishow.TestHost.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.torreza.callerid.MainActivity;

import app.call.util.WallSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The two web games of the wall tab against the replacement server's pages. */
@RunWith(RobolectricTestRunner.class)
public class LeWebViewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.freshServer();
    }

    /**
     * The game's WebView is taken as the first child of web_layout, so this finds the wrong view
     * if the layout ever puts another child before it.
     */
    private static WebView web(LeWebViewActivity game) {
        return (WebView) ((ViewGroup) game.findViewById(R.id.web_layout)).getChildAt(0);
    }

    @Test
    public void gamesLoadTheirPagesWithTheTokenAndTheWheelBridgeAnswersAfterItsAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the main screen is built, so its start-up checks already see both
        // permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // go2Item 1 opens the main screen on the wall tab, the tab that holds the crazy_7_iv game
        // entry.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("go2Item", 1)).setup().get();
        // The token below is read only after the game icon shows, which this test takes as the
        // point where a wall user has been stored.
        until(() -> main.findViewById(R.id.crazy_7_iv).getVisibility() == View.VISIBLE);
        String token = WallSession.getWallUser().getToken();

        main.findViewById(R.id.crazy_7_iv).performClick();
        // The intent the click started is replayed into a new game activity; create() alone is
        // enough to load its page.
        LeWebViewActivity crazy = Robolectric.buildActivity(LeWebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        // The expected URL is the base from the yishow.crazy777.url system property followed by
        // the token and uk query parameters of the same stored user.
        assertEquals(System.getProperty("yishow.crazy777.url") + "?token=" + token + "&uk=" + WallSession.getWallUser().getUk(),
                shadowOf(web(crazy)).getLastLoadedUrl());

        // The turntable task opens game type 1 on the task's page.
        LeWebViewActivity wheel = Robolectric.buildActivity(LeWebViewActivity.class,
                new Intent(app, LeWebViewActivity.class).putExtra("game_type", 1)).setup().get();
        String page = shadowOf(web(wheel)).getLastLoadedUrl();
        // Only the part from /game/ onward is compared, so the host of the turntable page is not
        // pinned by this check.
        assertEquals("/game/turntable?token=" + token, page.substring(page.indexOf("/game/")));
        // The bridge is looked up by the name the page registered it under and called
        // reflectively, so its class never has to be referenced here.
        Object bridge = shadowOf(web(wheel)).getJavascriptInterface("TurnTableActivity");
        bridge.getClass().getMethod("js2Android", String.class).invoke(bridge, "{\"awardAmount\":250}");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // the interstitial ad is closed
        // The 100 ms idle lets the work queued by the dismissal run before the page's last URL is
        // read.
        TestHost.idle(100);
        // The award JSON comes back unchanged inside a handleWinning call, with 'true' as its
        // second argument.
        assertEquals("javascript:handleWinning('{\"awardAmount\":250}','true')", shadowOf(web(wheel)).getLastLoadedUrl());
    }
}
