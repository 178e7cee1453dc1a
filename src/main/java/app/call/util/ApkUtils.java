/*
 * Starts the system package installer for an APK file, picking the form of the file URI by Android
 * version, and reports whether the installer could be started.
 */
package app.call.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer. From Android 7 the file goes through the app's
 * FileProvider (authority "<package>.fileprovider", paths in res/xml/wall_file_paths.xml).
 */
public final class ApkUtils {
    private ApkUtils() {
    }

    /**
     * False when the file is missing or the provider can't share it.
     */
    public static boolean installApk(Context context, File apk) {
        if (apk == null || !apk.isFile()) {
            Logger.w("ApkUtils", "no apk at " + apk);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            } catch (IllegalArgumentException e) {
                Logger.e("ApkUtils", e);
                return false;
            }
            // Lets the installer read the content URI without holding any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may not be an activity, for example the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
