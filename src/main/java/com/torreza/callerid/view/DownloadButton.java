/*
 * A compound download and apply button that stacks a circular progress bar, four Lottie animations
 * and two icons, and shows one stage at a time. setCaller picks the starting stage from the
 * Video's progress. Tapping the pre-animation leads into the progress bar, afterAnim leads to the
 * apply stage, and tapping apply either sends a broadcast or opens ApplyVideoDialog. setStatus is
 * the shared switch that every callback and the owner use to move between stages. setCaller has to
 * run before any apply click or setStatus(6), because both read caller.
 */
package com.torreza.callerid.view;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.billion.yishow.R;
import com.sollavex.global.table.Video;

import app.call.util.AnalyticsHelper;
import app.call.util.AppPrefs;
import app.call.util.ApplyVideoDialog;
import app.call.util.StrategyCache;

public class DownloadButton extends RelativeLayout implements View.OnClickListener {

    private Context context;
    /**
     * Set only in setCaller, and true exactly when the ad icon is shown. While true, tapping apply
     * sends the broadcast instead of opening the dialog.
     */
    private boolean applyAdVisible;
    /**
     * Created once in initViews and reused for every apply tap.
     */
    private ApplyVideoDialog applyDialog;

    CircleProgressBar progressBar;
    LottieAnimationView preAnimation;
    LottieAnimationView applyAnimation;
    LottieAnimationView applyBackAnimation;
    LottieAnimationView applyingAnimation;
    ImageView applyIcon, applyAdIcon;

    /**
     * These three listeners are supplied by the owner, and each forwarding site skips one that is
     * null.
     */
    private CircleProgressBar.OnFinishedListener progressFinishListener;
    private ApplyVideoDialog.ClickListener dialogClickListener;
    private View.OnClickListener progressClickListener;

    /**
     * The Video currently shown; assigned only by setCaller.
     */
    private Video caller;


    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the dialog, analytics and the broadcast in sendApplyBroadcast.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the item_download children to this
        // RelativeLayout, so the lookups below find them.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_download, this);
        progressBar = rootView.findViewById(R.id.progress);
        preAnimation = rootView.findViewById(R.id.lottie_pre);
        applyAnimation = rootView.findViewById(R.id.lottie_apply);
        applyBackAnimation = rootView.findViewById(R.id.lottie_apply_back);
        applyingAnimation = rootView.findViewById(R.id.lottie_applying);
        applyIcon = rootView.findViewById(R.id.iv_apply);
        applyAdIcon = rootView.findViewById(R.id.iv_apply_ad);

        // The ad icon's taps go to this class's own onClick.
        applyAdIcon.setOnClickListener(this);

        preAnimation.addAnimatorListener(preAnimListener);
        // A tap only plays the animation; the stage change happens in preAnimListener once it ends
        // or is cancelled.
        preAnimation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                preAnimation.playAnimation();
            }
        });

        // Taps are forwarded so the owner can register its listener at any time after
        // construction.
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressClickListener != null) {
                    progressClickListener.onClick(v);
                }
            }
        });

        applyAnimation.setOnClickListener(applyClickListener);
        applyBackAnimation.addAnimatorListener(applyBackListener);

        applyingAnimation.addAnimatorListener(applyingListener);

        applyDialog = new ApplyVideoDialog(context);
        applyDialog.setClickListener(new ApplyVideoDialog.ClickListener() {
            @Override
            public void onVideoClick() {
                if (dialogClickListener != null) {
                    dialogClickListener.onVideoClick();
                }
            }

            @Override
            public void onVideoAndMusicClick() {
                if (dialogClickListener != null) {
                    dialogClickListener.onVideoAndMusicClick();
                }
            }
        });
        // If the apply animation is still visible on dismiss, status 4 plays the apply-back
        // animation. If setStatus(5) ran first, apply is already hidden and nothing changes.
        applyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (applyAnimation.getVisibility() == VISIBLE) {
                    setStatus(4);
                }
            }
        });
    }

    private Animator.AnimatorListener preAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Shows the progress bar and runs its preAnim, then reports to progressFinishListener
            // once the bar signals finished.
            setStatus(1);
            progressBar.preAnim(new CircleProgressBar.OnFinishedListener() {
                @Override
                public void finished() {
                    if (progressFinishListener != null) {
                        progressFinishListener.finished();
                    }
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel is handled the same as an end, so the progress bar still appears when the
            // animation is cut short.
            setStatus(1);
            progressBar.preAnim(new CircleProgressBar.OnFinishedListener() {
                @Override
                public void finished() {
                    if (progressFinishListener != null) {
                        progressFinishListener.finished();
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private OnClickListener applyClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The ad path sends only the broadcast: no analytics event and no dialog.
            if (applyAdVisible) {
                sendApplyBroadcast();
            } else {
                // The event is logged with caller's id, so caller must already be set.
                AnalyticsHelper.getInstance(context).sendFirebaseAnalytics(context, "d0_videostore_clickapply", caller.getId());
                applyAnimation.playAnimation();
                // The dialog is told whether the video has sound before it is shown.
                applyDialog.showAudio(caller.isSound());
                applyDialog.show();
            }
        }
    };

    private Animator.AnimatorListener applyBackListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Once apply-back finishes, status 3 hides and rewinds it and shows the apply
            // animation again.
            setStatus(3);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener applyingListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The listener removes itself here, so only the first applying run on this view
            // switches to status 6.
            applyingAnimation.removeAnimatorListener(applyingListener);
            setStatus(6);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public void setCaller(Video caller) {
        this.caller = caller;
        int progress = caller.getProgress();
        // Example: progress 0 or below shows the pre-animation, 100 or more shows apply, and 40
        // shows the progress bar.
        if (progress <= 0) {
            preAnimation.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            applyAnimation.setVisibility(GONE);
            applyBackAnimation.setVisibility(GONE);
            applyingAnimation.setVisibility(GONE);
            applyIcon.setVisibility(GONE);
        } else if (progress >= 100) {
            preAnimation.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            applyBackAnimation.setVisibility(GONE);
            applyingAnimation.setVisibility(GONE);
            // A selected video shows the finished applying icon in place of the apply animation.
            if (caller.isSelected()) {
                applyAnimation.setVisibility(GONE);
                applyIcon.setVisibility(VISIBLE);
            } else {
                applyAnimation.setVisibility(VISIBLE);
                applyIcon.setVisibility(GONE);
            }
        } else {
            preAnimation.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            applyAnimation.setVisibility(GONE);
            applyBackAnimation.setVisibility(GONE);
            applyingAnimation.setVisibility(GONE);
            applyIcon.setVisibility(GONE);
        }
        // The bar gets the progress in every branch, even when it is hidden.
        progressBar.setProgress(caller.getProgress());
        // The asset is chosen here so that a later setStatus(5) plays the sound or silent variant.
        applyingAnimation.setAnimation(caller.isSound() ? "applying_audio.json" : "applying.json");
        applyIcon.setImageResource(caller.isSound() ? R.drawable.ic_applying_music : R.drawable.ic_applying);
        // The flag is stored in AppPrefs under the video's id and defaults to false. The ad icon
        // shows only for an isApplyad video whose flag is not true.
        boolean isWatched = AppPrefs.get().getBoolean(caller.getId(), false);
        if (caller.isApplyad() && !isWatched) {
            applyAdIcon.setVisibility(VISIBLE);
            applyAdVisible = true;
        } else {
            applyAdVisible = false;
            applyAdIcon.setVisibility(GONE);
        }
    }

    /**
     * This only moves the bar and never changes the stage; afterAnim does that.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void afterAnim() {
        // The bar's closing animation runs first, and its finished callback then shows apply
        // through status 2.
        progressBar.afterAnim(new CircleProgressBar.OnFinishedListener() {
            @Override
            public void finished() {
                setStatus(2);
            }
        });
    }

    /**
     * The tag is ignored, and each call replaces the previous listener.
     */
    public void setProgressClickListener(OnClickListener listener, int tag) {
        this.progressClickListener = listener;
    }

    public void setDialogClickListener(ApplyVideoDialog.ClickListener listener) {
        dialogClickListener = listener;
    }

    public void setProgressFinishListener(CircleProgressBar.OnFinishedListener listener) {
        progressFinishListener = listener;
    }

    // 1: downloading, 2: download finished, 3: apply, 4: apply back,
    // 5: applying started, 6: applying finished
    public void setStatus(int status) {
        // Each case touches only the views it names, and an unknown value does nothing. Example: 4
        // hides apply, rewinds it to frame 0 and plays apply-back; applyBackListener then calls 3
        // when that ends.
        switch (status) {
            case 1:
                preAnimation.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 2:
                applyAnimation.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case 3:
                applyBackAnimation.setVisibility(GONE);
                // Cancelling and rewinding to 0 makes the next play of this animation start from
                // its first frame.
                applyBackAnimation.cancelAnimation();
                applyBackAnimation.setProgress(0);
                applyAnimation.setVisibility(VISIBLE);
                break;
            case 4:
                applyAnimation.setVisibility(GONE);
                applyAnimation.cancelAnimation();
                applyAnimation.setProgress(0);
                applyBackAnimation.setVisibility(VISIBLE);
                applyBackAnimation.playAnimation();
                break;
            case 5:
                applyAnimation.setVisibility(GONE);
                applyAnimation.cancelAnimation();
                applyAnimation.setProgress(0);
                applyingAnimation.setVisibility(VISIBLE);
                applyingAnimation.playAnimation();
                break;
            case 6:
                applyingAnimation.setVisibility(GONE);
                applyingAnimation.cancelAnimation();
                applyingAnimation.setProgress(0);
                applyIcon.setVisibility(VISIBLE);
                // The icon is set again from caller's sound flag, matching the choice made in
                // setCaller.
                applyIcon.setImageResource(caller.isSound() ? R.drawable.ic_applying_music : R.drawable.ic_applying);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The ad icon sends the broadcast only while the apply animation is visible. A tap during
        // download, apply-back or applying does nothing.
        if (v.getId() == R.id.iv_apply_ad) {
            if (applyAnimation.getVisibility() == VISIBLE) {
                sendApplyBroadcast();
            }
        }
    }

    private void sendApplyBroadcast() {
        // With no caller set, nothing is sent. Otherwise caller travels as a Parcelable under the
        // key "caller" in a broadcast with StrategyCache's action.
        if (caller != null) {
            Intent srcIntent = new Intent();
            srcIntent.setAction(StrategyCache.ACTION_LOAD_AD_FROM_DOWNLOAD);
            Bundle bundle = new Bundle();
            bundle.putParcelable("caller", caller);
            srcIntent.putExtras(bundle);
            context.sendBroadcast(srcIntent);
        }
    }
}
