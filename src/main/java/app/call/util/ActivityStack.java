/*
 * Tracks activities in one static list, each held once, and finishes any activity whose component
 * short class name equals one fixed name.
 */
package app.call.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    private static List<Activity> activities = new ArrayList<>();

    /**
     * A repeat put moves the activity to the end instead of adding a duplicate, so the list order
     * is the order of the latest puts.
     */
    public static void put(Activity context) {
        if (activities.contains(context)) {
            activities.remove(context);
        }
        activities.add(context);
    }

    public static void remove(Activity context) {
        if (activities.contains(context)) {
            activities.remove(context);
        }
    }

    /**
     * 关闭空activity
     */
    public static void closeEmptyActivity() {
        try {
            for (Activity activity : activities) {
                if (activity.getComponentName().getShortClassName().equals("com.eltaria.NoDisplayActivity2")) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
