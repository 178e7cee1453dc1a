/*
 * Builds a ThirdVideo from share-page HTML. The id comes from a video_id query parameter in the
 * page, and the play URL is built from that id. Cover and size come from the object literal passed
 * to a .create({...}); call. parseVideo throws JSONException when that literal is absent, because
 * the empty fallback object has no cover key, or when the literal is not valid JSON.
 */
package app.call.util;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinParser {
    public static ThirdVideo parseVideo(String html) throws JSONException {
        ThirdVideo video = new ThirdVideo();
        JSONObject videoData = parseJSON(html);
        String id = parseVideoID(html);
        video.setId(id);
        video.setUrl(parseVideoUrl(id));
        video.setCoverUrl(videoData.getString("cover"));
        video.setWidth(videoData.getInt("videoWidth"));
        video.setHeight(videoData.getInt("videoHeight"));
        return video;
    }

    public static JSONObject parseJSON(String html) throws JSONException {
        // With DOTALL the lazy group stops at the first '});' after '.create({', even across line
        // breaks. The captured body lacks its outer braces, so they are added back before parsing.
        Pattern pattern = Pattern.compile("\\.create\\(\\{(.*?)\\}\\);", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String json = "{" + matcher.group(1) + "}";
            return new JSONObject(json);
        } else {
            return new JSONObject();
        }
    }

    public static String parseVideoID(String html) {
        // Captures the value after ?video_id= up to the next & or double quote; for
        // ?video_id=abc&x=1 it returns abc. The leading ? is required, so a page with only
        // &video_id= gives null.
        Pattern pattern = Pattern.compile("\\?video_id=(.*?)(&|\")", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static String parseVideoUrl(String videoID) {
        String baseUrl = "https://aweme.snssdk.com/aweme/v1/play/";
        // A null id is concatenated as the text null rather than causing a failure.
        String params = "?video_id=" + videoID + "&line=0&ratio=720p&media_type=4&vr_type=0&test_cdn=None&improve_bitrate=0";
        return baseUrl + params;
    }
}
