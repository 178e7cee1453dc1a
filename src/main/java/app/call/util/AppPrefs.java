/*
 * A stateless singleton over one SharedPreferences file, with typed get and put calls by key plus
 * named accessors for the app's fixed keys. Each call looks the file up again through the
 * application, and every write goes through apply.
 */
package app.call.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. SharedPrefs and PrefUtils2 read and write through it too, so a
 * key written through any of them is read back through any other.
 */
public class AppPrefs {
    /**
     * Created eagerly; it holds no fields, so the single instance only gives callers a shared
     * entry point.
     */
    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs get() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = ContextUtils.getAppContext();
        // The name is the package name plus "_preferences", the same file that the platform's
        // default shared preferences use, so values written through either are one set. The
        // platform caches SharedPreferences by name, so calling this on every access does not
        // reread the file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A key stored with another type throws ClassCastException here rather than returning the
        // default.
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but the value may not be on disk yet when this returns.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** "count;last sign-in time in ms", empty before the first sign-in. */
    public String getSigninTimesCountAndLastSignedTime() {
        // Both parts live in one string value, so they always change together in a single write.
        return getString("signin_times_count_and_last_signed_time", "");
    }

    public void putSigninTimesCountAndLastSignedTime(String value) {
        putString("signin_times_count_and_last_signed_time", value);
    }

    /** Whether a caller video has been applied once (the first-apply reward is then done). */
    public boolean isSettedYiShow() {
        return getBoolean("setted_yishow", false);
    }

    public void putSettedYiShow(boolean value) {
        putBoolean("setted_yishow", value);
    }

    public void putSettedYiShowFirstTime(boolean value) {
        putBoolean("setted_yishow_first_time", value);
    }

    public boolean isShowedImportVideo() {
        return getBoolean("showed_import_video", false);
    }

    public void putShowedImportVideo(boolean value) {
        putBoolean("showed_import_video", value);
    }

    /** The short-video app's foreground-time baseline of the running task, -1 when none. */
    public long getLastTaskKuaishouEndTime() {
        // Defaults to -1 rather than 0, so a stored time of 0 is not mistaken for no value.
        return getLong("last_task_kuaishou_end_time", -1L);
    }

    public void putLastTaskKuaishouEndTime(long value) {
        putLong("last_task_kuaishou_end_time", value);
    }

    public long getLastWatchVideo() {
        // Unlike the task end time, an unset value here reads as 0.
        return getLong("last_watch_video", 0L);
    }

    public void putLastWatchVideo(long value) {
        putLong("last_watch_video", value);
    }

    /** "last time in ms;count" of today's reward videos, empty before the first. */
    public String getTodaySeeVideoTimes() {
        return getString("today_see_video_times", "");
    }

    public void putTodaySeeVideoTimes(String value) {
        putString("today_see_video_times", value);
    }

    public String getUUID() {
        // Empty until something stores a value; nothing in this class creates one.
        return getString("uuid", "");
    }

    public void putUUID(String value) {
        putString("uuid", value);
    }

    public boolean isRewardedWithdraw() {
        return getBoolean("rewarded_withdraw", false);
    }

    public void putRewardedWithdraw(boolean value) {
        putBoolean("rewarded_withdraw", value);
    }

    public boolean isReportTouTiaoCallBack() {
        return getBoolean("report_toutiao_callback", false);
    }

    public void putReportTouTiaoCallBack(boolean value) {
        putBoolean("report_toutiao_callback", value);
    }
}
