/*
 * Stand-in for the GDT ad SDK's NativeExpressADView (com.qq.e.ads.nativ), which can't be had here.
 * render() lays a labelled placeholder into the view and reports onRenderSuccess; the exposure is
 * reported once the rendered view is on screen; a tap on it is a click.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdPlaceholder;

public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize size, String posId,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int width = size.width > 0 ? (int) (size.width * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = size.height > 0 ? (int) (size.height * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public void render() {
        AdPlaceholder.post(() -> {
            if (listener == null || rendered) {
                return;
            }
            View label = AdPlaceholder.label(getContext(), "native express", posId);
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked(this);
                }
            });
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rendered = true;
            // onRenderFail is never reported here; the real view reports it when rendering fails.
            listener.onRenderSuccess(this);
            reportExposure();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdPlaceholder.post(this::reportExposure);
    }

    private void reportExposure() {
        if (rendered && !exposed && listener != null && isAttachedToWindow()) {
            exposed = true;
            listener.onADExposure(this);
        }
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
