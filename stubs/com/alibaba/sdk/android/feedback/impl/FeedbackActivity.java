/*
 * Part of the stand-in for the feedback SDK (com.alibaba.sdk.android.feedback.*), which can't be had
 * here: the feedback screen FeedbackAPI.openFeedbackActivity opens. A plain screen: the back icon set
 * through FeedbackAPI.setBackIcon (it closes the screen) and a text saying that no feedback service
 * is there to write to.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (FeedbackAPI.backIcon != 0) {
            ImageView back = new ImageView(this);
            back.setImageResource(FeedbackAPI.backIcon);
            back.setContentDescription("back");
            back.setOnClickListener(v -> finish());
            root.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView text = new TextView(this);
        text.setText("Feedback (placeholder: no feedback service here)");
        text.setPadding(0, pad, 0, 0);
        root.addView(text);
        setContentView(root);
    }
}
