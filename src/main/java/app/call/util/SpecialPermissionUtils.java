/*
 * Static entry points for special permissions and settings screens that ordinary runtime requests
 * do not cover. Each check method returns the answer of the shared PermissionChecker, and each
 * goto method hands off to the shared PermissionGuider, so this class holds no state of its own.
 * Two methods do their own work: requestPermissions asks the system directly for runtime
 * permissions still missing, and the default-dialer method for problem devices opens a settings
 * screen itself.
 */
package app.call.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.sollavex.global.GlobalApplication;

import java.util.ArrayList;
import java.util.List;

public class SpecialPermissionUtils {

    /**
     * 是否允许锁屏时显示
     *
     * @return true允许锁屏时显示，false不允许锁屏显示
     */
    public static boolean showWhenLockedEnable() {
        return PermissionChecker.get().checkShowWhenLocked();
    }

    public static void gotoShowWhenLocked(Activity activity) {
        PermissionGuider.get().guideShowWhenLocked();
    }


    /**
     * 后台弹出界面
     *
     * @return true允许后台弹界面，false不允许
     */
    public static boolean backgroundStartActivityEnable() {
        return PermissionChecker.get().checkBackgroundStartActivity();
    }

    public static void gotoBackgroundStartActivity() {
        PermissionGuider.get().guideBackgroundStartActivity();
    }


    /**
     * 是否开启了写系统设置权限
     */
    public static boolean writeSettingsEnable() {
        return PermissionChecker.get().checkWriteSettings();
    }

    /**
     * 去开启写系统设置权限
     */
    public static void gotoWriteSettings() {
        PermissionGuider.get().guideWriteSettings();
    }

    /**
     * 检查是否允许显示通知
     */
    public static boolean showNotificationEnable() {
        return PermissionChecker.get().checkShowNotification();
    }

    public static void gotoShowNotification() {
        PermissionGuider.get().guideShowNotification();
    }

    /**
     * 通知管理器权限
     */
    public static boolean notificationListenerEnable(Context context) {
        return PermissionChecker.get().checkAccessNotification();
    }

    public static void gotoNotificationAccessSetting(Context context) {
        PermissionGuider.get().guideAccessNotification();
    }

    /**
     * 检测悬浮窗权限
     *
     * @param context 上下文
     * @return 是否允许
     */
    public static boolean windowEnable(Context context) {
        return PermissionChecker.get().checkWindowManager();
    }

    public static void gotoWindowManagerAccessSetting(Context context) {
        PermissionGuider.get().guideWindowManager();
    }

    /**
     * 判断当前权限申请结果是否为成功
     *
     * @param grantResults 权限申请结果
     * @return 全部权限申请通过时返回true，有一个未通过返回false
     */
    public static boolean isGranted(int[] grantResults) {

        // An empty array counts as granted; {GRANTED, GRANTED} gives true and {GRANTED, DENIED}
        // gives false.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 直接向系统申请尚未授予的权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (!ActivityUtils.isAvailable(activity)) {
            return;
        }

        // Every early return skips the system call entirely, so the activity's
        // onRequestPermissionsResult is not invoked, and callers must not wait for it.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        List<String> needChecks = new ArrayList<String>(permissions.length);
        // Blank entries are skipped and held permissions are filtered out. For example, {CAMERA,
        // "", RECORD_AUDIO} with CAMERA held requests only {RECORD_AUDIO}.
        for (String str : permissions) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (activity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                needChecks.add(str);
            }
        }

        if (needChecks.isEmpty()) {
            return;
        }

        String[] need = new String[needChecks.size()];
        needChecks.toArray(need);
        // requestCode comes back unchanged in the activity's onRequestPermissionsResult, so the
        // caller can match the answer to this request.
        activity.requestPermissions(need, requestCode);
    }

    public static boolean checkDefaultDialer() {
        return PermissionChecker.get().checkDefaultDialer();
    }

    public static void gotoDefaultDialerSetting() {
        PermissionGuider.get().guideDefaultDialer();
    }

    /**
     * For one device model, matched case-insensitively against Build.MODEL, the app settings
     * screen is opened by explicit component. Every other device gets the telecom
     * change-default-dialer request naming this app's package.
     */
    public static void gotoDefaultDialerSettingContainsBadDevices() {
        if ("HUAWEI CAZ-AL10".equalsIgnoreCase(Build.MODEL)) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$AdvancedAppsActivity"));
                // The intent is started from the application context rather than an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GlobalApplication.get().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the screen does not exist on the device, the error is logged and the call
                // returns quietly.
                Logger.e("PermissionUtils", e);
            }
        } else {
            try {
                Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER")
                        .putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", GlobalApplication.get().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GlobalApplication.get().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e("PermissionUtils", e);
            }
        }
    }
}
