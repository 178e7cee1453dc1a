/*
 * A bottom-anchored dialog offers two choices, video only or video with music. Tapping either
 * choice forwards to the ClickListener and then closes the dialog. showAudio has to be called
 * before the first show, because onCreate reads mShowAudio once while it builds the view, and
 * later calls do not change the row's visibility. addGuideMask and removeGuideMask use a view that
 * onCreate looks up, so they need the dialog to have been created first; until then mGuideMask is
 * null.
 */
package app.call.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.billion.yishow.R;

public class ApplyVideoDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private TextView mVideo;
    private TextView mVideoMusic;
    private View mDivide;
    /**
     * Read only in onCreate. It is false by default, so the music option and its divider stay
     * hidden unless showAudio(true) came earlier.
     */
    private boolean mShowAudio;
    private View mGuideMask;
    private ClickListener mClickListener;

    public ApplyVideoDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        mContext = context;
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addGuideMask() {
        mGuideMask.setVisibility(View.VISIBLE);
    }

    public void removeGuideMask() {
        mGuideMask.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so the root has no layout params until setContentView adds
        // it to the window. That is why the cast and resize come after setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply_video, null);
        mVideo = view.findViewById(R.id.tv_video);
        mVideo.setOnClickListener(this);
        mVideoMusic = view.findViewById(R.id.tv_video_music);
        mDivide = view.findViewById(R.id.v_line);
        mGuideMask = view.findViewById(R.id.tv_mask);
        mVideoMusic.setOnClickListener(this);
        if (mShowAudio) {
            mDivide.setVisibility(View.VISIBLE);
            mVideoMusic.setVisibility(View.VISIBLE);
        } else {
            mDivide.setVisibility(View.GONE);
            mVideoMusic.setVisibility(View.GONE);
        }
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        // The card is the screen width minus 16 dp. If dp2px(16) returns 48, a 1080 px screen
        // gives a card 1032 px wide.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtils2.dp2px(mContext, 16.0F);
        lp.bottomMargin = DensityUtils2.dp2px(mContext, 8.0F);
        view.setLayoutParams(lp);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
    }

    public void showAudio(boolean showAudio) {
        mShowAudio = showAudio;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                if (null != mClickListener) {
                    mClickListener.onVideoClick();
                }
                dismiss();
                break;
            case R.id.tv_video_music:
                if (null != mClickListener) {
                    mClickListener.onVideoAndMusicClick();
                }
                dismiss();
                break;
        }


    }

    @Override
    public void show() {
        // When ContextUtils reports the context as unavailable, the dialog is silently not shown.
        if (!ContextUtils.isContextAvailable(getContext())) {
            return;
        }
        super.show();
    }

    public interface ClickListener {
        void onVideoClick();
        void onVideoAndMusicClick();
    }
}
