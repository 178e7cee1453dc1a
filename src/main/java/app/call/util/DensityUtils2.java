/*
 * Static helpers over display metrics, telephony and the package manager, plus a pref write, a
 * background swap, a browser launch and id strings. Every metrics form that takes a context falls
 * back to the application context when given null, so the overloads without a context simply pass
 * null.
 */
package app.call.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.UUID;

/**
 * The screen and device helper: dp/sp to px, screen size, device model and ids. The forms without
 * a context use the application's resources.
 */
public class DensityUtils2 {

    /**
     * Null picks ContextUtils.getAppContext(), whose metrics are the application's and not those
     * of a particular activity.
     */
    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context : ContextUtils.getAppContext()).getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 is 27.5, plus 0.5 is 28.0, cast
        // to 28. The cast cuts toward zero, so -10 dp gives -27.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2px(int dp) {
        return dp2px(null, (float) dp);
    }

    public static int sp2px(Context context, int sp) {
        // SP also scales by the user's font size: 14 sp at density 3 with font scale 1.15 is 48.3,
        // rounded to 48.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    public static int sp2px(int sp) {
        return sp2px(null, sp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    public static int getPhoneWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight() {
        return metrics(null).heightPixels;
    }

    /**
     * The status bar's height in px, 0 when the system declares none.
     */
    public static int getStatusBarHeight() {
        Resources resources = ContextUtils.getAppContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details; the lookup is for the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Stores now as the time the app was last left.
     */
    public static void saveLastOpenAppTime(Context context) {
        // Milliseconds since the epoch, under the key last_open_app_time.
        AppPrefs.get().putLong("last_open_app_time", System.currentTimeMillis());
    }

    /**
     * Sets the view's background to resId (0 clears it) and frees the bitmap of the one it had.
     */
    public static void setAndRecycleBackground(View view, int resId) {
        // The old background is taken before the new one replaces it, and its bitmap is freed only
        // afterwards, so the view is never left drawing a recycled bitmap.
        Drawable old = view.getBackground();
        view.setBackgroundResource(resId);
        if (old instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Opens the url in the browser.
     */
    public static void openWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so the browser has to start in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ContextUtils.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the url, the failure is logged and nothing is shown.
            Logger.e("DensityUtils2", e);
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUUID() {
        // A fresh random value on every call, so it differs between calls unless the caller stores
        // it.
        return UUID.randomUUID().toString();
    }

    /**
     * The device id, or "" when the app may not read it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        TelephonyManager manager = (TelephonyManager) ContextUtils.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without the phone-state permission; that, a
            // missing service and a null id all give "".
            String id = manager == null ? null : manager.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
