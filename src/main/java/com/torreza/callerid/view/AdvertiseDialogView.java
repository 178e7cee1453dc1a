/*
 * A frame layout that inflates an ad dialog layout into itself, with a cancel icon, a progress
 * text and an ad container. Every constructor runs initViews, which starts loading a native ad
 * only when the context is an Activity. Callers push download progress through setProgress,
 * receive cancel taps through the CancelListener given to setCancelListener, and call clearAd to
 * release the ad.
 */
package com.torreza.callerid.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.billion.yishow.R;

import app.call.util.AdListener;
import app.call.util.AdView;
import app.call.util.AdViewFactory;

public class AdvertiseDialogView extends FrameLayout {

    private TextView progressText;
    /**
     * onCancelIconClicked calls this without a null check, so it must be set before the cancel
     * icon can be tapped.
     */
    private CancelListener cancelListener;
    /**
     * Assigned only for an Activity context; clearAd uses it directly, so it holds only in that
     * case.
     */
    private AdView adController;

    public AdvertiseDialogView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public AdvertiseDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AdvertiseDialogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setProgress(int progress) {
        // Exactly 100 shows the success text. Any other value, including negatives or values above
        // 100, is formatted into the progress string; for example, 42 fills its placeholder with
        // 42.
        if (progress == 100) {
            progressText.setText(R.string.apply_success);
        } else progressText.setText(
                String.format(getContext().getString(R.string.download_progress),
                        progress
                )
        );
    }

    private void initViews() {
        // With this view as the root, the layout is attached here, so the lookups below search
        // this frame's own children.
        View view = inflate(getContext(), R.layout.view_advertise_dialog, this);
        ViewGroup adContainer = view.findViewById(R.id.ad_container);
        ImageView cancelIcon = view.findViewById(R.id.img_cancel);
        progressText = view.findViewById(R.id.tv_progress);

        cancelIcon.setOnClickListener(this::onCancelIconClicked);
        // 绑定广告数据直接在这里进行处理
        if (getContext() instanceof Activity) {
            adController = AdViewFactory.getAdView(
                    1,
                    (Activity) getContext(),
                    adContainer,
                    new AdListener() {
                        @Override
                        public void onADReceiv() {
                        }

                        @Override
                        public void onNoAD() {
                        }
                    },
                    "YOUR_AD_SLOT_ID");
            adController.setPosition("apply_native");
            adController.loadAd();
        }

    }

    private void onCancelIconClicked(View view) {
        cancelListener.onCancelClick();
    }

    public void clearAd() {
        adController.clearAd();
    }

    public interface CancelListener {
        void onCancelClick();
    }
}
