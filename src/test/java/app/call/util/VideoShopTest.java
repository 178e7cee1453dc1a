/*
 * Runs the shop tab of MainActivity against the test server. It covers the first page and
 * load-more in the grid, and dropping shop rows the server no longer lists. It also covers
 * downloading a video with its separated sound, and applying it as the call video with or without
 * music once permissions allow. Finally it checks the download ring's animation and drawing.
 * openShop idles three seconds so the first page has arrived before grid is read. shown binds
 * positions into fresh holders, so off-screen positions can be checked too, and MediaRows takes
 * the media store's place so the ringtone row written on apply can be read back.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.billion.yishow.R;
import com.billion.yishow.TestHost;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollavex.global.GlobalApplication;
import com.sollavex.global.table.Video;
import com.torreza.callerid.MainActivity;
import com.torreza.callerid.view.CircleProgressBar;
import com.torreza.callerid.view.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** The shop tab of the main screen: the server's pages in the grid, download and apply. */
@RunWith(RobolectricTestRunner.class)
public class VideoShopTest {

    /**
     * The application context, used for strings, permissions and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestHost.freshServer();
    }

    private void openShop() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Three seconds covers the first page request, and the grid is read only after that.
        TestHost.idle(3000);
        grid = main.findViewById(R.id.rv_shop);
    }

    /** The runtime permissions, the overlay and notification access: an apply needs no more. */
    static void grantAllPermissions(Application app) {
        // Grants whatever dangerous permissions VideoInitializer reports as still missing, so the
        // grant follows the app's own list.
        shadowOf(app).grantPermissions(VideoInitializer.dangerousPermissionsNotGranted().toArray(new String[0]));
        ShadowSettings.setCanDrawOverlays(true);
        // The secure setting lists listener components as package/class, and this entry names the
        // app's own package.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/app.call.util.Listener");
    }

    /** What the grid binds at a position, as "count tag" ("ad" for an ad slot). */
    private String shown(int position) {
        // A fresh holder is created and bound instead of reading a laid-out one, so positions past
        // the screen, such as 20, can be checked.
        HomeVideoAdapter adapter = (HomeVideoAdapter) grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        // View type 2 is the ad slot. It returns before binding, so ad holders are never bound
        // here.
        if (adapter.getItemViewType(position) == 2) {
            return "ad";
        }
        adapter.bindViewHolder(holder, position);
        TextView tag = holder.itemView.findViewById(R.id.img_sign_tag);
        // The count text comes first, and the sign tag's text is appended only while the tag is
        // visible, for example 500, a space, then the newest label.
        return ((TextView) holder.itemView.findViewById(R.id.tv_apply_count)).getText()
                + (tag.getVisibility() == View.VISIBLE ? " " + tag.getText() : "");
    }

    @Test
    public void gridShowsFirstPageThenNextOnLoadMore() {
        // A shop video cached earlier that the server no longer lists goes with the refresh.
        Video gone = new Video();
        gone.setId("999");
        gone.setSign("1");
        VideoDbHelper.insertVideo(gone);
        openShop();
        // Read back through the DAO rather than VideoDbHelper, so the row's absence is checked in
        // the table itself.
        assertNull(GlobalApplication.get().getDaoSession().getVideoDao().load("999"));
        // The built-in video first (50 over the largest count), then videos 1001-1010.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals("555", shown(0));
        assertEquals("500 " + app.getString(R.string.newest), shown(1));
        assertEquals("480 " + app.getString(R.string.hottest), shown(2));
        assertEquals("460", shown(3));
        assertEquals("320 " + app.getString(R.string.newest), shown(10));

        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        // Scrolling to the last row and then feeding an unconsumed downward scroll of 100 px to
        // the refresh layout triggers load-more. The 3 s idle lets the second page arrive.
        grid.scrollToPosition(10);
        TestHost.idle(200);
        refresh.onNestedScroll(grid, 0, 0, 0, 100);
        TestHost.idle(3000);
        // Pages hold ten videos, so one more page takes the 11 rows to 11 + 10 = 21.
        assertEquals(21, grid.getAdapter().getItemCount());
        assertEquals("300 " + app.getString(R.string.hottest), shown(11));
        assertEquals("120 " + app.getString(R.string.hottest), shown(20));
    }

    @Test
    public void downloadThenApplyVideoOnlyAfterThePermissionListThenWithMusic() throws Exception {
        // Only the runtime permissions are granted here. Overlay and notification access stay
        // missing, so the first apply meets the permission list.
        shadowOf(app).grantPermissions(VideoInitializer.dangerousPermissionsNotGranted().toArray(new String[0]));
        MediaRows media = new MediaRows();
        // Registered under the media store authority so that ringtone inserts land in media.rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        File video = new File(VideoStorage.getVIDEO_CACHE(), "1001.mp4");
        File sound = new File(VideoStorage.getVIDEO_CACHE(), "1001.mp3");
        // Both files are deleted first, so the later wait on their length sees only files this
        // download wrote.
        video.delete();
        sound.delete();
        // An audio track registered for the video's path is what lets the sound be extracted into
        // the .mp3.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[512]);
        openShop();

        // With the runtime permissions granted an ad slot follows the sixth video; 1001 is second.
        assertEquals("ad", shown(6));
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        // lottie_pre starts the download, and its service runs when runStartedServices is called.
        item.findViewById(R.id.lottie_pre).performClick();
        TestHost.idle(3000);
        TestHost.runStartedServices();
        TestHost.until(() -> video.length() > 0 && sound.length() > 0); // renamed from .temp once whole
        TestHost.idle(1000);

        // Video only while the overlay and notification access are missing: the permission list
        // comes first, and once they are granted the video is set without its sound.
        item.findViewById(R.id.lottie_apply).performClick();
        TestHost.idle(500);
        // tv_video picks video only. While overlay or notification access is missing, the
        // permission dialog opens instead of the apply.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video).performClick();
        TestHost.idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        grantAllPermissions(app);
        // Pausing and resuming makes the screen check permissions again and complete the pending
        // apply.
        screen.pause().resume();
        TestHost.idle(2000);
        // The chosen video is kept as JSON in preferences. isAudio false and an unset default
        // ringtone show the sound was left out.
        Video saved = JsonUtils.jsonToModel(SharedPrefs.getString(app, "path_callflash_selected", ""), Video.class);
        assertEquals("1001", saved.getId());
        assertFalse(saved.isAudio());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // The grid was bound again for the call video's mark.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lottie_apply).performClick();
        TestHost.idle(500);
        // tv_video_music applies both video and sound, and with every permission granted no list
        // comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_video_music).performClick();
        TestHost.idle(2000);

        saved = JsonUtils.jsonToModel(SharedPrefs.getString(app, "path_callflash_selected", ""), Video.class);
        assertEquals("1001", saved.getId());
        assertEquals(video.getAbsolutePath(), saved.getVideoPath());
        // Only the applied row shows the select mark, and the built-in row at 0 has it hidden.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.img_select_tag).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_select_tag).getVisibility());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // MediaRows gives the n-th insert the id n, so the ringtone's id minus one indexes its
        // values. Id 1 reads rows.get(0), whose data path must be the extracted .mp3.
        assertEquals(sound.getAbsolutePath(),
                media.rows.get((int) ContentUris.parseId(ringtone) - 1).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadCircleFadesOutAfterAQuickDownloadWithItsDiscInsideTheRing() {
        CircleProgressBar circle = new DownloadButton(app).findViewById(R.id.progress);
        // The download ends within the fade-in's second: the fade-out still reports its end.
        boolean[] fadedOut = {false};
        // preAnim starts the fade-in with no callback, and afterAnim follows at once, inside that
        // second. Its callback must still fire when the fade-out ends, within the 1.5 s of idling.
        circle.preAnim(null);
        circle.afterAnim(() -> fadedOut[0] = true);
        TestHost.idle(1500);
        assertTrue(fadedOut[0]);

        // 96 px across, a ring of 20 px radius: 25 px from the centre is outside both ring and disc.
        circle.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        // The centre is at (48, 48), so x = 48 + 25 = 73 lies beyond the 20 px ring, and that
        // pixel must stay fully transparent at half progress.
        circle.layout(0, 0, 96, 96);
        circle.setProgress(50);
        Bitmap drawn = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(48 + 25, 48)));
    }

    /**
     * The media store as a device answers these calls (Robolectric's fake refuses a delete that
     * matches no row): rows kept in a list, each inserted row's id its place in it.
     */
    static class MediaRows extends TestHost.Provider {
        /**
         * Rows are kept in insert order, and nothing here removes one, so each id given out keeps
         * pointing at its row.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public String getType(Uri uri) {
            // Reports the same type for every URI.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // size() after the add is the new row's 1-based place, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }
}
