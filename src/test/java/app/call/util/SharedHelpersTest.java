/*
 * Covers small shared helpers under Robolectric. These are three preference wrappers that must
 * read and write one store, dp and sp conversion at a set density, the today check and
 * minute-second format in DateUtils, and cache file names from FileUtils. Each test depends only
 * on what it writes itself.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void everyPreferenceWrapperReadsTheOneStore() {
        // Each value is written through one wrapper and read through another. The PrefUtils2 and
        // SharedPrefs calls shown here accept a null context.
        PrefUtils2.setCommonSP(null, "call_ad_show_time", 1234L);
        SharedPrefs.saveString(null, "path_callflash_selected", "{\"id\":\"7\"}");
        AppPrefs.get().putInt("template_index", 4);

        assertEquals(1234L, AppPrefs.get().getLong("call_ad_show_time", 0L));
        assertEquals(Long.valueOf(1234L), SharedPrefs.getLong(null, "call_ad_show_time", 0L));
        assertEquals("{\"id\":\"7\"}", AppPrefs.get().getString("path_callflash_selected", ""));
        assertEquals(4, SharedPrefs.getInt(RuntimeEnvironment.getApplication(), "template_index", 0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndSpBecomePixelsAtTheScreenDensity() {
        // xhdpi is density 2, so 10 dp gives 20 px and 1.5 dp gives 3 px. At the default font
        // scale, 12 sp gives 24 px.
        assertEquals(20, DensityUtils2.dp2px(10));
        assertEquals(3, DensityUtils2.dp2px(RuntimeEnvironment.getApplication(), 1.5f));
        assertEquals(24, DensityUtils2.sp2px(12));
    }

    @Test
    public void isTodayCoversTodayFromMidnightOnly() {
        long midnight = DateUtils.getTodayMillis();
        assertTrue(DateUtils.isToday(System.currentTimeMillis()));
        assertTrue(DateUtils.isToday(midnight));
        // One millisecond before midnight falls yesterday, and 48 hours after it is two days
        // ahead, so only today's span counts.
        assertFalse(DateUtils.isToday(midnight - 1));
        assertFalse(DateUtils.isToday(midnight + 48L * 60 * 60 * 1000));
        // 65000 ms is 65 s, which is one minute and five seconds, shown as 01:05.
        assertEquals("01:05", DateUtils.getMMss(65_000L));
    }

    @Test
    public void videoAndItsAudioShareOneCacheName() {
        assertEquals("abc.mp4", FileUtils.getFileNameFromUrl("https://media.sample-host.example/v/abc.mp4?t=1"));
        // These play URLs share a path and differ only in the query, so each name must keep part
        // of the query to stay distinct.
        String a = FileUtils.getFileNameFromUrl("https://aweme.snssdk.com/aweme/v1/play/?video_id=a1");
        String b = FileUtils.getFileNameFromUrl("https://aweme.snssdk.com/aweme/v1/play/?video_id=b2");
        assertFalse(a.equals(b));
        // Only the extension changes, and the directory is kept.
        assertEquals("/cache/abc.mp3", FileUtils.getAudioNameFromVideoName("/cache/abc.mp4"));
    }
}
