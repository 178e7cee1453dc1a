/*
 * Settings screen for the call display features. initViews binds the switches to stored booleans
 * and wires the click targets. Each toggle writes its flag and logs one StatTracker event for on
 * or off. The replace-call-view switch is re-synced in every onResume from the "faker_setting"
 * flag combined with whether this package is the default dialer, so it reflects changes made in
 * system settings on return. A repair item opens a PermissionDialog that onResume refreshes while
 * it is showing, and repeated title taps open an app information dialog.
 */
package com.torreza.callerid.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.telecom.TelecomManager;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.billion.yishow.R;
import com.torreza.callerid.base.BaseCallActivity;

import app.call.util.AppPrefs;
import app.call.util.BasePresenter;
import app.call.util.DensityUtils2;
import app.call.util.DeviceModelList;
import app.call.util.DialogUtils;
import app.call.util.PrefUtils2;
import app.call.util.PermissionDialog;
import app.call.util.SpecialPermissionUtils;
import app.call.util.StatTracker;

public class SettingActivity extends BaseCallActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * replaceCallViewSwitch gets no initial value in initViews; onResume sets it.
     */
    private Switch callShowSwitch,replaceCallViewSwitch, callInfoSwitch;

    /**
     * Counts title taps and is never reset, so every tap from the fifth onward opens another
     * information dialog.
     */
    private int clickCount = 0;
    /**
     * Replaced on each repair tap and kept so onResume can refresh the dialog while it is still
     * showing.
     */
    private PermissionDialog repairDialog;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        LinearLayout ll_title_bar = findViewById(R.id.ll_title_bar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getTitle());
        tv_title.setOnClickListener(this::onTitleClicked);
        if (!DeviceModelList.MODEL_LIST.contains(DensityUtils2.getSystemModel())) {
            immersionBar.titleBar(ll_title_bar, false)
                    .transparentBar()
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarEnable(false)
                    .init();
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_enter).setOnClickListener(this);
        findViewById(R.id.share_video_layout).setOnClickListener(this);
        findViewById(R.id.ll_repair).setOnClickListener(this);
        callShowSwitch = findViewById(R.id.sw_call_show);
        replaceCallViewSwitch = findViewById(R.id.sw_replace_call_view);
        callInfoSwitch = findViewById(R.id.sw_call_info);
        // Both switches default to on when nothing is stored, and they are set before their
        // listeners attach, so this initial state causes no preference write or event.
        callInfoSwitch.setChecked(AppPrefs.get().getBoolean("open_call_information_monitor", true));
        callShowSwitch.setChecked(AppPrefs.get().getBoolean("yishow_enable", true));
        callShowSwitch.setOnCheckedChangeListener(this);
        replaceCallViewSwitch.setOnCheckedChangeListener(this);
        callShowSwitch.setOnCheckedChangeListener(this);
        callInfoSwitch.setOnCheckedChangeListener(this);
        (findViewById(R.id.iv_service_agreement)).setOnClickListener(this);
        (findViewById(R.id.iv_privacy_policy)).setOnClickListener(this);
        (findViewById(R.id.iv_eclaration_of_rights_and_guidelines_for_complaints)).setOnClickListener(this);
        // The row is hidden below API 23, where onResume skips the re-sync and the default dialer
        // query is unavailable.
        findViewById(R.id.sw_replace_call_layout).setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);
    }

    private void onTitleClicked(View view) {
        showAppInfoDialog();
    }

    private void showAppInfoDialog() {
        // Pre-increment makes the fifth tap the first that shows the dialog; taps one to four only
        // count.
        if (++clickCount >= 5) {
            // The message is fixed HTML turned into styled text by Html.fromHtml, and the dialog
            // is non-cancelable, so only CLOSE dismisses it.
            new AlertDialog.Builder(this)
                    .setTitle("App Information")
                    .setMessage(Html.fromHtml("<b>\u6e20\u9053:</b> meizu<br/><b>\u7248\u672c\u53f7:</b> 6<br/><b>\u7248\u672c\u540d\u79f0:</b> 1.2.0<br/><b>Build Type:</b> release<br/><b>\u5305\u540d:</b> com.billion.yishow<br/><b>\u79ef\u5206\u5899\u670d\u52a1\u5668:</b> https://rewards.example<br/><b>\u89c6\u9891\u7d20\u6750\u670d\u52a1\u5668:</b> https://media.example"))
                    .setPositiveButton("CLOSE", SettingActivity::dismissDialog)
                    .setCancelable(false)
                    .show();
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The re-sync is no choice of the user's: no listener hears it.
            replaceCallViewSwitch.setOnCheckedChangeListener(null);
            // Checked only when the stored flag, which defaults to true, is set and this app is
            // the default dialer, so a stored true with another dialer still shows off.
            replaceCallViewSwitch.setChecked(AppPrefs.get().getBoolean("faker_setting", true)
                    && isDefaultDialer()
            );
            // From here on changes go to the static handler; onCheckedChanged has no case for this
            // switch anyway.
            replaceCallViewSwitch.setOnCheckedChangeListener(SettingActivity::onReplaceCallChanged);
        }


        if (repairDialog != null && repairDialog.isShowing()) {
            repairDialog.refreshState();
        }
    }



    /**
     * Turning on stores the flag first and, if this app is not the default dialer, opens the
     * dialer settings. Turning off only clears the flag. If the user declines there, the next
     * onResume shows the switch off even though "faker_setting" stays true.
     */
    private static void onReplaceCallChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            AppPrefs.get().putBoolean("faker_setting", true);
            if (!SpecialPermissionUtils.checkDefaultDialer()){
                SpecialPermissionUtils.gotoDefaultDialerSettingContainsBadDevices();
            }
            StatTracker.event("about_defaultcall_turnon");
        } else {
            StatTracker.event("about_defaultcall_turnoff");
            AppPrefs.get().putBoolean("faker_setting", false);
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isDefaultDialer() {
        TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        if (tm == null) {
            return false;
        }
        return getPackageName().equals(tm.getDefaultDialerPackage());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_enter:
                startActivity(new Intent(this, AboutusActivity.class));
                break;

            case R.id.iv_privacy_policy:
                DensityUtils2.openWeb("https://docs.example/privacy-policy");
                break;
            case R.id.iv_service_agreement:
                DensityUtils2.openWeb("https://docs.example/service-agreement");
                break;
            case R.id.iv_eclaration_of_rights_and_guidelines_for_complaints:
                DensityUtils2.openWeb("https://docs.example/complaint-guidelines");
                break;
            case R.id.ll_repair:
                //点击了主动修复权限对话框
                repairDialog = new PermissionDialog(this,false,true);
                repairDialog.setOnCancelListener(() -> DialogUtils.dismiss(repairDialog));
                repairDialog.showIfNeed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_call_show:
                callShowSwitch.setChecked(isChecked);
                // Written under the key that initViews reads back through AppPrefs.
                AppPrefs.get().putBoolean("yishow_enable", isChecked);
                if (isChecked) {
                    StatTracker.event("about_mainfunc_turnon");
                } else {
                    StatTracker.event("about_mainfunc_turnoff");
                }
                break;
            case R.id.sw_call_info:
                callInfoSwitch.setChecked(isChecked);
                // Unlike the other switches, this one is saved through PrefUtils2's common
                // preferences, with the activity as context.
                PrefUtils2.setCommonSP(SettingActivity.this, "open_call_information_monitor", isChecked);
                if (isChecked) {
                    StatTracker.event("about_recordcall_turnon");
                } else {
                    StatTracker.event("about_recordcall_turnoff");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
