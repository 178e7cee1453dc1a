/*
 * Static logging gate: every method writes to Android Log only while enabled is true, which it is
 * not until set, under the tag AdLib or AdLib[subTag].
 */
package app.call.util;

import android.util.Log;

public class LogUtils {
    private static String tag = "AdLib";
    public static boolean enabled;

    /**
     * The d variants log at info level, with the tag shaped as "AdLib[subTag]".
     */
    public static void d(String subTag, String msg) {
        if (enabled) {
            Log.i(tag + "[" + subTag + "]", msg);
        }
    }

    public static void d(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void i(String subTag, String msg) {
        if (enabled) {
            Log.i(tag + "[" + subTag + "]", msg);
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }


    public static void e(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logs a long string in chunks of limitLength characters through i, which must be positive.
     * Example with limit 4: "abcdefghij" logs "abcd", recurses on "efghij", which logs "efgh" and
     * then the tail "ij". The splitting runs even while logging is disabled.
     */
    public static void showLogCompletion(String str, int limitLength) {
        if (str.length() > limitLength) {
            i("" + str.substring(0, limitLength));
            if ((str.length() - limitLength) > limitLength) {
                showLogCompletion(str.substring(limitLength, str.length()), limitLength);
            } else {
                i("" + str.substring(limitLength, str.length()));
            }

        } else {
            i("" + str);
        }
    }
}
