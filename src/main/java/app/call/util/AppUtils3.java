package app.call.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtils3 {

    /**
     * 检查网络状态
     * @param context
     * @return
     */
    public static boolean isNetworkOK(Context context) {
        // A null context gives false before any system service is requested.
        if (context == null)
            return false;
        boolean isOK = false;
        // Any exception from the service lookup is reported as no network instead of being thrown.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // A network that exists but is not yet connected, such as one still connecting,
                // counts as not OK.
                if (info != null && info.isConnected()) {
                    isOK = true;
                }
            }
        } catch (Exception e) {
            isOK = false;
        }
        return isOK;
    }

    /**
     * google play
     * @param context
     * @param appPackageName
     * @return
     */
    public static boolean gotoGoogleMarket(Context context, String appPackageName, boolean show) {
        if (context != null && !TextUtils.isEmpty(appPackageName) ) {
            if (isMarketInstalled(context)) {
                try {
                    Uri uri = null;
                    if (appPackageName.startsWith("market://details?id=")) {
                        uri = Uri.parse(appPackageName);
                    } else if (appPackageName.startsWith("http://play.google.com/store/apps/details")) {
                        appPackageName = appPackageName.substring(appPackageName.indexOf("id=") + "id=".length());
                        appPackageName = "market://details?id=" + appPackageName;
                        uri = Uri.parse(appPackageName);
                    } else if (appPackageName.startsWith("https://play.google.com/store/apps/details")) {
                        appPackageName = appPackageName.substring(appPackageName.indexOf("id=") + "id=".length());
                        appPackageName = "market://details?id=" + appPackageName;
                        uri = Uri.parse(appPackageName);
                    } else if (appPackageName.startsWith("http://") || appPackageName.startsWith("https://")) {
                        // Other web links skip the store app and go to openInStore unchanged.
                        return openInStore(context, appPackageName);
                    } else {
                        appPackageName = "market://details?id=" + appPackageName;
                        uri = Uri.parse(appPackageName);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Pinning the intent to the store package means only the Play Store app can
                    // handle it, so no browser or chooser is offered.
                    intent.setPackage("com.android.vending");
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; an
                    // Activity caller keeps the store page off its back stack with NO_HISTORY
                    // instead.
                    if (context instanceof Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    openInStore(context, appPackageName);
                }
            } else {
                // Without the store app, show decides whether the browser fallback is tried at
                // all.
                if (show) {
                    return openInStore(context, appPackageName);
                }
            }
        }
        return false;
    }
    /**
     * 检测google play
     * @param context
     * @return
     */
    protected static boolean isMarketInstalled(Context context) {
        return isAppExist(context, "com.android.vending");
    }
    /**
     * 检测应用是否存在
     * @param context
     * @param pkg
     * @return
     */
    public static boolean isAppExist(Context context, String pkg) {
        boolean isExist = false;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            try {
                // getPackageInfo throws for a package that is not installed, and that exception is
                // what turns into false; the flag only changes what extra data is fetched.
                context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SHARED_LIBRARY_FILES);
                isExist = true;
            } catch (Exception e) {
                isExist = false;
            }
        }
        return isExist;
    }

    /**
     * 通过浏览器打开
     *
     * @param context
     * @param link
     * @return
     */
    protected static boolean openInStore(Context context, String link) {
        if (context != null && !TextUtils.isEmpty(link)) {
            if (!link.startsWith("http://play.google.com/store/apps/details") &&
                    !link.startsWith("https://play.google.com/store/apps/details") &&
                    (link.startsWith("market://details?id=") ||
                            !link.startsWith("http://") && !link.startsWith("https://"))) {
                // A plain package name becomes the page's id query too.
                if (link.startsWith("market://details?id=")) {
                    link = link.replace("market://details?id=", "?id=");
                } else {
                    link = "?id=" + link;
                }
                link = "https://play.google.com/store/apps/details" + link;
            }
            try {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The first resolving activity is made the explicit target so no chooser appears;
                // if nothing resolves, the intent stays implicit, and a failed startActivity lands
                // in the catch and returns false.
                List<ResolveInfo> resolveList = context.getPackageManager().queryIntentActivities(intent, 0);
                if (resolveList != null && resolveList.size() > 0) {
                    ActivityInfo activityInfo = resolveList.get(0) != null ? resolveList.get(0).activityInfo : null;
                    String pkgName = activityInfo != null ? activityInfo.packageName : null;
                    String className = activityInfo != null ? activityInfo.name : null;
                    if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(className)) {
                        intent.setClassName(pkgName, className);
                    }
                }
                if (context instanceof Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 格式化电话号码，显示为×××-××××-××××
     * @param number
     * @return
     */
    public static String formatPhoneNumber(String number) {
        // Null or whitespace-only input gives an empty string, never null.
        if (number == null || number.trim().length() == 0)
            return "";
        number = number.trim().replace(" ", "").replace("-", "");
        // Only exactly 11 characters after stripping spaces and hyphens get 3-4-4 grouping: "138
        // 1234 5678" becomes "13812345678" and then "138-1234-5678"; other lengths come back
        // stripped but ungrouped.
        if (number.length() == 11)
            number = number.substring(0, 3) + "-" + number.substring(3, 7) + "-" + number.substring(7, 11);
        return number;
    }

    /**
     * 通过反射创建 PhoneWindow
     * @param context
     * @return
     */
    public static Window getWindow(Context context) {
        // Tries the older internal class name first, then the newer one, and returns null if both
        // fail; both are hidden platform classes reached only through reflection.
        Window window = null;
        try {
            //旧版Android
            Class<?> phoneWindowClass = Class.forName(
                    "com.android.internal.policy.impl.PhoneWindow");
            Constructor<?> cons = phoneWindowClass.getConstructor(
                    new Class[]{Context.class});
            window = (Window) cons.newInstance(context);
        } catch (Exception e) {
            try {
                //新版Android
                Class<?> phoneWindowClass = Class.forName(
                        "com.android.internal.policy.PhoneWindow");
                Constructor<?> cons = phoneWindowClass.getConstructor(
                        new Class[]{Context.class});
                window = (Window) cons.newInstance(context);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
        return window;
    }

    /**
     * Holds the next id to hand out and is shared by every caller of generateViewId.
     */
    private static final AtomicInteger viewIdSeed = new AtomicInteger(0x00000001);

    public static int generateViewId() {
        // The compare-and-set retries if another thread moved the seed between get and set, so
        // concurrent callers get distinct values until the wrap. Example: with the seed at
        // 0x00FFFFFF the call returns 0x00FFFFFF and resets the seed to 1.
        while (true) {
            final int result = viewIdSeed.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 0x00000001; // Roll over to 1, not 0.
            if (viewIdSeed.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
