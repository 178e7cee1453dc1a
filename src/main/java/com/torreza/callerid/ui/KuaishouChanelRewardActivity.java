/*
 * Shows a reward dialog layout inside a plain activity and finishes the activity when its receive
 * button is tapped.
 */
package com.torreza.callerid.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.billion.yishow.R;
import com.sollavex.global.basic.BasicActivity;

public class KuaishouChanelRewardActivity extends BasicActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with no parent drops the root's layout params, so full-width, wrap-content
        // params are set explicitly before the view is added to the content frame.
        final View rewardView = LayoutInflater.from(this).inflate(R.layout.kuaishou_chanel_reward_dialog, null, false);
        rewardView.findViewById(R.id.recive_tx).setOnClickListener(v -> onCloseClick(v));
        rewardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) findViewById(android.R.id.content)).addView(rewardView);
    }

    private void onCloseClick(View v) {
        finish();
    }
}
