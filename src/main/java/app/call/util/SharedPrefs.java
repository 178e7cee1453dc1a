package app.call.util;

import android.content.Context;

public class SharedPrefs {

    /**
     * The Context argument is never used; every read and write goes to AppPrefs.get().
     */
    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return AppPrefs.get().getBoolean(key, defVal);
    }

    /**
     * In the save methods, defVal is the value stored, not a default.
     */
    public static void saveBoolean(Context context, String key, boolean defVal) {
        AppPrefs.get().putBoolean(key, defVal);
    }

    public static int getInt(Context context, String key, int defVal) {
        return AppPrefs.get().getInt(key, defVal);
    }

    public static void saveInt(Context context, String key, int defVal) {
        AppPrefs.get().putInt(key, defVal);
    }

    public static String getString(Context context, String key, String defVal) {
        return AppPrefs.get().getString(key, defVal);
    }

    public static void saveString(Context context, String key, String defVal) {
        AppPrefs.get().putString(key, defVal);
    }

    public static void saveLong(Context context, String key, Long value) {
        AppPrefs.get().putLong(key, value);
    }

    public static Long getLong(Context context, String key, Long defVal) {
        return AppPrefs.get().getLong(key, defVal);
    }


}
