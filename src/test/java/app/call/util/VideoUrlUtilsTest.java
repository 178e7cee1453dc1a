/*
 * Checks that VideoUrlUtils tells share texts apart by the host of the link inside them, whether
 * the link sits mid-sentence or is followed by a newline. It also checks that a recognised text
 * gets the matching parse task, and that a link of an unrelated host is not marked for download.
 */
package app.call.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlUtilsTest {

    @Test
    public void shareTextsAreToldApartBySite() {
        Context context = RuntimeEnvironment.getApplication();
        String douyin = "#在抖音，记录美好生活#好看 https://v.douyin.com/abc123/ 复制此链接，打开抖音";
        assertTrue(VideoUrlUtils.isNeedDownLoadVideoUrl(context, douyin));
        assertTrue(VideoUrlUtils.parseTaskFor(context, douyin, null) instanceof DouyinParseTask);
        assertTrue(VideoUrlUtils.containsHoushanUrl(context, "看 https://share.huoshan.com/hotsoon/s/x1/ 火山"));
        assertTrue(VideoUrlUtils.containsXiguaUrl(context, "https://m.ixigua.com/i6800/\n西瓜视频"));
        assertFalse(VideoUrlUtils.isNeedDownLoadVideoUrl(context, "https://example.com/v/1"));
    }
}
