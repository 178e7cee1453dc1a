/*
 * Short-lived bridge activity: it reads the permission names from the intent extra "permissions",
 * obtains a grant result for each, passes them to PermissionUtil.setResults and finishes.
 */
package com.sollavex.global;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.call.util.PermissionUtil;

public class PermissionRequestingActivity extends Activity {
    /** The action of this activity's intent filter in the manifest; PermissionUtil starts it by it. */
    public static final String ACTION = "com.billion.yishow.action.REQUEST_PERMISSIONS";

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }

        // From Android 6.0 permissions are requested at runtime with request code 1; earlier
        // versions grant them at install time, so each one is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1);
        } else {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; ++i) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            PermissionUtil.setResults(this, permissions, grantResults);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays arrive when the request is interrupted; no results are reported then, but
        // the activity still finishes.
        if (requestCode == 1 && permissions.length > 0 && grantResults.length > 0) {
            PermissionUtil.setResults(this, permissions, grantResults);
        }
        finish();
    }
}
