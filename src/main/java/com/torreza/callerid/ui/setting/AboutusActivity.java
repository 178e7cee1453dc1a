/*
 * Shows an about screen with the activity title in the title bar and the app version prefixed with
 * "v". The status bar is styled unless the device model is in DeviceModelList.MODEL_LIST. The back
 * icon is the only click target, and it closes the screen.
 */
package com.torreza.callerid.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billion.yishow.R;
import com.torreza.callerid.base.BaseActivity;

import app.call.util.BasePresenter;
import app.call.util.DensityUtils2;
import app.call.util.DeviceModelList;

public class AboutusActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        LinearLayout ll_title_bar = findViewById(R.id.ll_title_bar);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
        // Devices whose model is listed skip this status bar styling entirely.
        if (!DeviceModelList.MODEL_LIST.contains(DensityUtils2.getSystemModel())) {
            immersionBar.titleBar(ll_title_bar, false)
                    .transparentBar()
                    .statusBarColor(R.color.white)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText("v" + DensityUtils2.getVersionName(this));
    }

    @Override
    public void onClick(View v) {

        // Only the back icon is registered with this listener, so no id check is needed before
        // closing.
        finish();

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }
}
