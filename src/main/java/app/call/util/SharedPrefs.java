/*
 * Static typed getters and savers for settings, each passing its key and its value or default
 * unchanged to the shared store from AppPrefs.get(). The Context parameter of every method is
 * never read, so reads and writes go to the same store whichever context, or null, is passed.
 */
package app.call.util;

import android.content.Context;

public class SharedPrefs {

    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return AppPrefs.get().getBoolean(key, defVal);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        AppPrefs.get().putBoolean(key, value);
    }

    public static int getInt(Context context, String key, int defVal) {
        return AppPrefs.get().getInt(key, defVal);
    }

    public static void saveInt(Context context, String key, int value) {
        AppPrefs.get().putInt(key, value);
    }

    public static String getString(Context context, String key, String defVal) {
        return AppPrefs.get().getString(key, defVal);
    }

    public static void saveString(Context context, String key, String value) {
        AppPrefs.get().putString(key, value);
    }

    public static void saveLong(Context context, String key, Long value) {
        AppPrefs.get().putLong(key, value);
    }

    public static Long getLong(Context context, String key, Long defVal) {
        return AppPrefs.get().getLong(key, defVal);
    }


}
