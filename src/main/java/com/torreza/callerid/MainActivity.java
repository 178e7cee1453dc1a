/*
 * Registers two local receivers, one for finished logins and one for clipboard text, then routes
 * the launch intent and every later one to the presenter after the current layout pass. setCaller
 * chains the checks the call video needs: runtime permissions first, then the special-permission
 * dialog, then openCallFlash. onDestroy unregisters exactly the two receivers onCreate registered.
 */
package com.torreza.callerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.billion.yishow.R;
import com.sollavex.global.table.Video;
import com.sollavex.integralwall.data.WallUser;
import com.torreza.callerid.base.BaseActivity;
import com.torreza.callerid.douyinshare.bean.ThirdVideo;
import com.torreza.callerid.ui.main.MainPresenter;
import com.torreza.callerid.ui.setting.CustomDialogActivity;

import java.util.List;

import app.call.util.AppPrefs;
import app.call.util.PermissionDialog;
import app.call.util.PermissionUtil;
import app.call.util.VideoInitializer;
import app.call.util.VideoUrlUtils;

/**
 * The main screen: video shop, reward wall and personal tabs (run by MainPresenter). It also takes
 * the requests other screens send it as intent extras: "go2Item" (tab to show),
 * "clipboard_thirdvideo" (a share video to import) and "task_notification_code" (a finished
 * Kuaishou task).
 */
public class MainActivity extends BaseActivity<MainPresenter> {

    /**
     * Kept as fields so onDestroy can unregister the same instances onCreate registered.
     */
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver clipboardReceiver;
    /**
     * Kept so onResume can refresh it. It is null until setCaller reaches the special-permission
     * step.
     */
    private PermissionDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The account arrives as a Serializable extra; a broadcast without it is ignored.
                WallUser user = (WallUser) intent.getSerializableExtra("wall_login_done");
                if (user != null) {
                    presenter.updateUser(user);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("actions_login_finish"));
        // AppStateManager sends the clipboard text when the app comes to the front; only a
        // link of a supported share site opens the import dialog.
        clipboardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String text = intent.getStringExtra("clipboard_string");
                // A null from stripUrl stops here, and so does a link isNeedDownLoadVideoUrl
                // rejects.
                String url = VideoUrlUtils.stripUrl(text);
                if (url != null && VideoUrlUtils.isNeedDownLoadVideoUrl(context, url)) {
                    // The full clipboard text, not the stripped url, is passed on to the dialog.
                    startActivity(new Intent(context, CustomDialogActivity.class).putExtra("clipboard_string", text));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(clipboardReceiver,
                new IntentFilter("action_clipboard"));
        presenter.needVisitor();
        presenter.touTiaoCallBack();
        // The launch intent goes through the same path as later ones from onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads; handleIntent is still given the new
        // intent directly.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Runs after the pager has made its pages, as the tabs' fragments serve the requests.
     */
    private void handleIntent(Intent intent) {
        // post runs the lambda on the main thread after the work already queued. The lambda
        // captures this intent, so a later intent doesn't change what it reads.
        getWindow().getDecorView().post(() -> {
            // The hasExtra check keeps an absent go2Item from selecting tab 0, the default of
            // getIntExtra.
            if (intent.hasExtra("go2Item")) {
                presenter.setPagerItem(intent.getIntExtra("go2Item", 0));
            }
            // Each extra is handled on its own, so one intent can carry several requests, served
            // in this order: tab, share video, task code.
            ThirdVideo thirdVideo = intent.getParcelableExtra("clipboard_thirdvideo");
            if (thirdVideo != null) {
                presenter.downloadShareVideo(thirdVideo);
            }
            String taskCode = intent.getStringExtra("task_notification_code");
            // isEmpty covers both a missing extra (null) and an empty string.
            if (!TextUtils.isEmpty(taskCode)) {
                presenter.kuaishouReward(taskCode);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a settings page the permission dialog opened.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.refreshState();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the two registrations in onCreate;
        // LocalBroadcastManager would otherwise keep the receivers and, through them, this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clipboardReceiver);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The new-user guide runs until the user has set a call video for the first time.
     */
    @Override
    protected MainPresenter createPresenter() {
        // The third argument is true exactly while isSettedYiShow is false.
        return new MainPresenter(this, immersionBar, !AppPrefs.get().isSettedYiShow());
    }

    /**
     * Applies the video as the call video once the permissions it needs are granted: the runtime
     * ones first, then the special ones through the permission dialog.
     */
    public void setCaller(Video video) {
        // The presenter gets the video before any permission is settled. A refusal therefore
        // leaves it chosen, but openCallFlash is never reached.
        presenter.setCaller(video);
        // Asks only for the runtime permissions not yet granted; an empty list skips the request
        // entirely.
        List<String> notGranted = VideoInitializer.dangerousPermissionsNotGranted();
        if (notGranted.isEmpty()) {
            checkSpecialPermissions();
        } else {
            PermissionUtil.requestPermissions(this, notGranted.toArray(new String[0]),
                    (permissions, grantResults) -> {
                        // When isGranted reports false, the chain stops here and the special
                        // permissions are never checked.
                        if (PermissionUtil.isGranted(grantResults)) {
                            checkSpecialPermissions();
                        }
                    });
        }
    }

    private void checkSpecialPermissions() {
        // A new dialog is made on each call and replaces the field, so onResume only refreshes the
        // latest one.
        permissionDialog = new PermissionDialog(this, false);
        permissionDialog.setPermissionGrantedListener(() -> presenter.openCallFlash());
        // false from showIfNeed means there was nothing to ask, so the flash opens at once.
        // Otherwise the listener opens it when the dialog reports the permissions granted.
        if (!permissionDialog.showIfNeed()) {
            presenter.openCallFlash();
        }
    }

    public void toWallFragment() {
        presenter.toWallFragment();
    }
}
