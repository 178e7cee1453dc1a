/*
 * Builds a ThirdVideo from share-page HTML whose data sits in a .create({d:{...}}); call. Only the
 * inner object is parsed. Its video entry supplies the first play URL, the first cover URL, the
 * width and a ratio. The id is read from the play URL itself, not from the page. A missing key
 * makes the JSON getters throw JSONException, which the task turns into a failure.
 */
package app.call.util;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HoushanParser {
    public static ThirdVideo parseVideo(String html) throws JSONException {
        ThirdVideo video = new ThirdVideo();
        JSONObject moduleData = parseJSON(html);
        JSONObject videoData = moduleData.getJSONObject("video");
        // get video url
        String vid = videoData.getJSONArray("url_list").getString(0);
        String videoUrl = parseVideoUrl(vid);
        video.setUrl(videoUrl);
        // get video id
        video.setId(parseVideoID(vid));
        // get cover url
        String cover = videoData.getJSONObject("cover").getJSONArray("url_list").getString(0);
        video.setCoverUrl(cover);
        // get video width and height
        int vwidth = videoData.getInt("width");
        video.setWidth(vwidth);
        // Height is width times ratio, truncated toward zero. Width 720 with ratio 1.7778 gives
        // 1280.0016, which is stored as 1280.
        double ratio = videoData.getDouble("ratio");
        int vheight = (int) (ratio * vwidth);
        video.setHeight(vheight);
        return video;
    }

    public static JSONObject parseJSON(String html) throws JSONException {
        // The lazy group stops at the first '}});' after '.create({d:{'. Only the body inside d is
        // kept and then rewrapped in braces.
        Pattern pattern = Pattern.compile("\\.create\\(\\{d\\:\\{(.*?)\\}\\}\\);", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String json = "{" + matcher.group(1) + "}";
            return new JSONObject(json);
        } else {
            return new JSONObject();
        }
    }

    public static String parseVideoID(String videoUrl) {
        // $ also ends the id here, because the input is a bare URL that may end with this
        // parameter; ...?video_id=v0abc gives v0abc.
        Pattern pattern = Pattern.compile("\\?video_id=(.*?)(&|\"|$)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static String parseVideoUrl(String videoUrl) {
        String realUrl = videoUrl;
        // replace watermark=2 with watermark=0
        if (videoUrl.contains("watermark=2")) {
            realUrl = videoUrl.replace("watermark=2", "watermark=0");
        }
        // replace watermark=1 with watermark=0
        else if (videoUrl.contains("watermark=1")) {
            realUrl = videoUrl.replace("watermark=1", "watermark=0");
        }
        return realUrl;
    }
}
