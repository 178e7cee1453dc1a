/*
 * Process-wide static holder for strategy ad data: pending keys, videos and counts keyed by
 * string, two URLs, two strategy keys, two broadcast action names and two counters. volatile
 * covers reads and writes of each field reference; the lists and maps are ordinary collections.
 */
package app.call.util;

import com.torreza.callerid.bean.AdVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 策略广告缓存
 */
public class StrategyCache {
    public static volatile List<String> pendingKeys = new ArrayList<>();

    public static volatile Map<String, AdVideo> adVideoMap = new HashMap<>();

    public static volatile Map<String, Integer> adVideoCounts = new HashMap<>();

    /**
     * Both URLs start as empty strings rather than null.
     */
    public static volatile String cachedUrl = "";

    public static volatile String pendingUrl = "";

    // 策略广告缓存的两个key
    public static volatile String STRATEGY_95_KEY = "app_inside_strategy_95_key";
    public static volatile String STRATEGY_96_KEY = "app_inside_strategy_96_key";

    // 加载广告的广播action
    public static volatile String ACTION_LOAD_AD_FROM_DOWNLOAD = "broadcastreceiver_action_load_ad_from_downloadbutton";
    public static volatile String ACTION_LOAD_AD_FROM_CALL_DETAILS = "broadcastreceiver_action_load_ad_from_calldetails";
    /**
     * Both counters start at 0 as plain int fields.
     */
    public static volatile int thumbnailClickCount;
    public static volatile int loadingCount;
}
