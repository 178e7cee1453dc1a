/*
 * Runs runtime permission requests through a separate PermissionRequestingActivity rather than the
 * caller's own result callback. A request first filters out permissions already held. If none
 * remain, the callback fires synchronously with every result GRANTED. Otherwise the callback is
 * parked in a static slot and the activity is started with the missing permissions. The result
 * must later be fed to setResults, which dispatches to the parked callback, may show a denial
 * toast, and clears the slot, so only one request can be pending at a time.
 */
package app.call.util;

import com.sollavex.global.PermissionRequestingActivity;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限工具类 --<br>
 */
public class PermissionUtil {

    /**
     * Holds at most one pending callback. saveCallback clears the list before adding, and
     * setResults drops it after dispatch. It is static so the callback is still here when the
     * result comes back from PermissionRequestingActivity.
     */
    private static List<PermissionCallback> callbacks;

    /**
     * Only permissions not yet granted are sent to PermissionRequestingActivity in the "permissions" extra.
     * If all are already granted, the callback runs at once on this thread. A null or empty array
     * throws.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("权限不能为空");
        }

        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasSelfPermission(activity, permission)) {
                needRequestPermissions.add(permission);
            }
        }

        if (needRequestPermissions.isEmpty()) {
            Logger.d("PermissionUtil", "Permissions granted." + "Call callback.");
            if (callback != null) {
                // The full original array is reported here, not a subset, with results built to
                // the same length so the indices line up.
                callback.onRequestPermissionsResult(permissions, createGrantedResults(permissions.length));
            }
        } else {
            String[] notGranted = new String[needRequestPermissions.size()];
            needRequestPermissions.toArray(notGranted);
            Logger.d("PermissionUtil", "Permissions requesting " + Arrays.toString(notGranted));
            // A null callback is not stored, so any callback left by an earlier unfinished request
            // stays pending and will receive this request's results.
            saveCallback(callback);
            Intent intent = new Intent(PermissionRequestingActivity.ACTION);
            // Restricting the intent to this app's package means the action is resolved only
            // against this app's own activities.
            intent.setPackage(activity.getPackageName());
            intent.putExtra("permissions", notGranted);
            activity.startActivity(intent);
        }
    }

    /**
     * 申请权限， 自动判断是否需要申请权限
     *
     * @param activity   activity
     * @param permission 权限，如：Manifest.permission.PROCESS_OUTGOING_CALLS
     */
    public static void requestPermissions(Activity activity, String permission, PermissionCallback callback) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("权限不能为空");
        }
        requestPermissions(activity, new String[]{permission}, callback);
    }

    /**
     * Follows the same flow as the Activity overload, but each check goes through the fragment's
     * activity and the request activity is started from the fragment.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("权限不能为空");
        }

        List<String> needRequestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A detached fragment has no activity, so every permission counts as not granted and
            // is sent on to be requested.
            if (!hasSelfPermission(fragment, permission)) {
                needRequestPermissions.add(permission);
            }
        }
        if (needRequestPermissions.isEmpty()) {
            Logger.d("PermissionUtil", "Permissions granted." + "Call callback.");
            if (callback != null) {
                callback.onRequestPermissionsResult(permissions, createGrantedResults(permissions.length));
            }
        } else {
            String[] notGranted = new String[needRequestPermissions.size()];
            needRequestPermissions.toArray(notGranted);
            Logger.d("PermissionUtil", "Permissions requesting " + Arrays.toString(notGranted));
            saveCallback(callback);
            Intent intent = new Intent(PermissionRequestingActivity.ACTION);
            intent.setPackage(fragment.getContext().getPackageName());
            intent.putExtra("permissions", notGranted);
            fragment.startActivity(intent);
        }
    }

    public static void requestPermissions(Fragment fragment, String permission, PermissionCallback callback) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("权限不能为空");
        }

        requestPermissions(fragment, new String[]{permission}, callback);
    }

    /**
     * 是否可以弹出请求权限提示框（提示用户的权限申请原因）
     *
     * @param permission 权限
     * @return true弹框说明，false不需要弹
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasSelfPermission(Fragment fragment, String permission) {
        Activity activity;
        if (fragment instanceof BaseFragment) {
            activity = ((BaseFragment) fragment).getAvailableActivity();
        } else {
            activity = fragment.getActivity();
        }

        if (activity == null) {
            // 没有Activity，视为未授权
            return false;
        }

        return hasSelfPermission(activity, permission);
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    private static void saveCallback(PermissionCallback callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            } else {
                callbacks.clear();
            }
            callbacks.add(callback);
        }
    }

    /**
     * Every saved callback gets the raw results. Only the first result decides the denial toast:
     * {GRANTED, DENIED} shows no toast, nor do empty results. The list is then dropped, so a
     * result with no pending request does nothing.
     */
    public static void setResults(Activity activity, String[] permissions, int[] grantResults) {
        // grantResults must be non-null whenever a callback is pending, since its length is read
        // after dispatch.
        if (callbacks != null) {
            for (PermissionCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            }
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort(activity, R.string.permission_deny);
            }
            callbacks.clear();
            callbacks = null;
        }
    }

    /**
     * Builds count copies of PERMISSION_GRANTED; count 2 gives {GRANTED, GRANTED}, matching the
     * permissions array on the already-granted path.
     */
    private static int[] createGrantedResults(int count) {
        int[] results = new int[count];
        for (int i = 0; i < count; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }

        return results;
    }

    /**
     * Before M there are no runtime grants, so camera access is probed by opening the back camera
     * and releasing it at once. An exception or a null camera yields false. On M and later it
     * returns true without probing.
     */
    public static boolean isCameraAvailableBeforeM() {
        if (!isAboveMarshmallow()) {
            Camera camera;
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e) {
                Logger.e("PermissionUtil", "isCameraAvailableBeforeL", e);
                return false;
            }
            if (camera == null) {
                return false;
            } else {
                try {
                    // Release failures are ignored because the camera already opened, which is all
                    // the probe checks.
                    camera.release();
                } catch (Exception e) {
                }

            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * An empty array counts as granted. Otherwise one non-GRANTED entry gives false; for example,
     * {GRANTED, DENIED} returns false.
     */
    public static boolean isGranted(int[] grantResults) {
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
     * 权限申请回调
     */
    public interface PermissionCallback {
        /**
         * The two arrays are parallel. On the immediate path this is the full requested array with
         * every result GRANTED; on the deferred path it is whatever is passed to setResults.
         */
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
}
