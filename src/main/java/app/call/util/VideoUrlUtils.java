/*
 * Classifies pasted text by site and picks the matching parse task. Each site check compares the
 * whole input against a regex held in string resources through String.matches, so any surrounding
 * text makes the check fail. stripUrl pulls the first web URL out of longer text. parseTaskFor
 * tests the Douyin, Houshan and Xigua patterns in that order and returns the task for the first
 * hit, or null when none match.
 */
package app.call.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Patterns;

import com.billion.yishow.R;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUrlUtils {
    /**
     * find accepts a match anywhere in the input, unlike the whole-string matches used by the site
     * checks.
     */
    public static boolean contains(String input, Pattern pattern) {
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static boolean containsUrl(String input) {
        return contains(input, Patterns.WEB_URL);
    }

    /**
     * Returns the first web-URL match, or null when the input contains none.
     */
    public static String stripUrl(String input) {
        String url = null;
        Matcher matcher = Patterns.WEB_URL.matcher(input);
        if (matcher.find()) {
            url = matcher.group(0);
        }
        return url;
    }

    public static boolean containsDouyinUrl(Context context, String input) {
        // The resource regex has to describe the entire string; a URL followed by other text does
        // not match.
        return input.matches(context.getResources().getString(R.string.url_douyin_regex));
    }

    public static boolean containsHoushanUrl(Context context, String input) {
        return input.matches(context.getResources().getString(R.string.url_houshan_regex));
    }

    public static boolean containsXiguaUrl(Context context, String input) {
        return input.matches(context.getResources().getString(R.string.url_xigua_regex));
    }

    public static AsyncTask<String, Void, ThirdVideo> parseTaskFor(Context context, String input, ParseCallback callback) {
        // The order matters only when an input matches more than one regex; the earlier site wins.
        AsyncTask<String, Void, ThirdVideo> parseTask = null;
        if (containsDouyinUrl(context, input)) {// 抖音
            parseTask = new DouyinParseTask(callback);
        } else if (containsHoushanUrl(context, input)) {// 火山
            parseTask = new HoushanParseTask(callback);
        } else if (containsXiguaUrl(context, input)) {// 西瓜
            parseTask = new XiguaParseTask(callback);
        }
        // Callers must check for null before calling execute.
        return parseTask;
    }

    /**
     * True exactly when parseTaskFor would return a task.
     */
    public static boolean isNeedDownLoadVideoUrl(Context context, String url) {
        if (VideoUrlUtils.containsDouyinUrl(context, url)
                || VideoUrlUtils.containsHoushanUrl(context, url)
                || VideoUrlUtils.containsXiguaUrl(context, url)) {
            return true;
        } else {
            return false;
        }
    }
}
