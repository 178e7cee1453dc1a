/*
 * Date helpers in local time: seconds or milliseconds formatted as text, a duration as minutes and
 * seconds, and the start of today with a test for it.
 */
package app.call.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a time given in seconds, as the wall server sends it, e.g. "2024-03-05 14:07:09".
     */
    public static String getYYMMDDHHmmss(long seconds) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; seconds times
        // 1000 gives the milliseconds that Date expects.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * The day of a time in milliseconds, e.g. "2024-03-05".
     */
    public static String getYYMMDD(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Minutes and seconds of a duration in milliseconds, e.g. 65000 gives "01:05"; a negative
     * duration counts as 0.
     */
    public static String getMMss(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        // Minutes are not capped at 59: 3725000 ms gives 3725 s, shown as "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Today's midnight, local time, in milliseconds.
     */
    public static long getTodayMillis() {
        // Uses the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * True when the time in milliseconds falls on today's local date.
     */
    public static boolean isToday(long millis) {
        long start = getTodayMillis();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start);
        // Adds a calendar day rather than 86,400,000 ms, so on a day with a daylight-saving change
        // the end is still the next midnight.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return millis >= start && millis < end.getTimeInMillis();
    }
}
