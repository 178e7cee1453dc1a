/*
 * Shared static values: a video cache directory read from VideoStorage when the class loads, an
 * init flag, and two strategy key strings.
 */
package app.call.util;

public class AppConstants {
    public static final String VIDEO_CACHE_DIR = VideoStorage.getVIDEO_CACHE();

    public static boolean initialized = false;
    public static volatile String STRATEGY_95_KEY = "app_inside_strategy_95_key";
    public static volatile String STRATEGY_96_KEY = "app_inside_strategy_96_key";
}
