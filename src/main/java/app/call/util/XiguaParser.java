/*
 * Turns the video API's JSON reply into a ThirdVideo. The id and cover come from the data object,
 * and the play details come from the preferred entry in video_list. parseVideoID serves the
 * earlier step, pulling the id out of the share page for the API request. The main_url value is
 * Base64 text and is decoded to give the play URL.
 */
package app.call.util;

import android.util.Base64;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class XiguaParser {
    public static ThirdVideo parseVideo(String json) throws JSONException {
        ThirdVideo video = new ThirdVideo();
        // A missing data, video_id, poster_url or video_list throws JSONException to the caller;
        // only the size parsing is caught in this method.
        JSONObject dataInfo = parseJSON(json).getJSONObject("data");
        video.setId(dataInfo.getString("video_id"));
        video.setCoverUrl(dataInfo.getString("poster_url"));
        JSONObject videoInfo = getRealVideo(dataInfo.getJSONObject("video_list"));
        if (videoInfo != null) {
            // Size is best effort. A missing or non-numeric vwidth leaves both fields untouched,
            // while a bad vheight still keeps the width already set.
            try {
                video.setWidth(Integer.valueOf(videoInfo.getString("vwidth")));
                video.setHeight(Integer.valueOf(videoInfo.getString("vheight")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String videoUrl = videoInfo.getString("main_url");
            video.setUrl(parseVideoUrl(videoUrl));
            return video;
        } else {
            // Returning null when no entry exists makes the task report parseFailed.
            return null;
        }
    }

    public static JSONObject parseJSON(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String parseVideoID(String html) {
        // The greedy group runs to the last single quote on the same line, because . does not
        // cross line breaks. videoId: 'abc' yields abc only when no other quote follows on that
        // line.
        Pattern pattern = Pattern.compile("videoId: '(.+)'", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * Tries video_3, then video_2, then video_1 and returns the first one present. getJSONObject
     * throws instead of returning null, so each miss is caught and the next key is tried.
     */
    public static JSONObject getRealVideo(JSONObject videoList) {
        JSONObject videoInfo = null;
        try {
            videoInfo = videoList.getJSONObject("video_3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoInfo != null) {
            return videoInfo;
        }

        try {
            videoInfo = videoList.getJSONObject("video_2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoInfo != null) {
            return videoInfo;
        }

        try {
            videoInfo = videoList.getJSONObject("video_1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoInfo != null) {
            return videoInfo;
        }

        return null;
    }

    public static String parseVideoUrl(String url64) {
        // Decodes with the platform default charset. Invalid Base64 throws
        // IllegalArgumentException, which is not a JSONException and is caught by the task's
        // general catch.
        return new String(Base64.decode(url64.getBytes(),Base64.DEFAULT));
    }
}
