/*
 * Checks that the share-page parser pulls a video's id, play address, cover and size out of raw
 * page HTML. The page is minimal, holding just the link and the script the parser reads.
 */
package app.call.util;

import static org.junit.Assert.assertEquals;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareParsersTest {

    @Test
    public void douyinPageGivesIdPlayUrlCoverAndSize() throws Exception {
        // The id comes from the video_id query of the anchor's href, while the cover and
        // dimensions come from the script's object literal.
        String page = "<a href=\"/play/?video_id=v0200abc&line=0\">x</a>\n"
                + "<script>require('x').create({\n cover: \"https://img.example/c.jpg\",\n"
                + " videoWidth: 720, videoHeight: 1280\n});</script>";

        ThirdVideo video = DouyinParser.parseVideo(page);

        assertEquals("v0200abc", video.getId());
        // The play URL is built around the id with fixed query parameters appended; it is not
        // copied from the page.
        assertEquals("https://aweme.snssdk.com/aweme/v1/play/?video_id=v0200abc&line=0&ratio=720p"
                + "&media_type=4&vr_type=0&test_cdn=None&improve_bitrate=0", video.getUrl());
        assertEquals("https://img.example/c.jpg", video.getCoverUrl());
        assertEquals(720, video.getWidth());
        assertEquals(1280, video.getHeight());
    }
}
