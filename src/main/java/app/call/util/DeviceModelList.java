/*
 * Static, mutable list of device model strings, seeded once at class load.
 */
package app.call.util;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelList {
    public static List<String> MODEL_LIST = new ArrayList<>();

    static {
        MODEL_LIST.add("LGM-G600K");
    }
}
