/*
 * Default call-screen view with a slide-to-answer control. The user drags the central answering
 * button right toward the answer area or left toward the reject area. On release it snaps to the
 * chosen side and calls answer() or refuse() on the CallActionHandler, or glides back to the
 * screen centre. touchState carries the decision from the touch listener into
 * animateBackToPosition and animateScale, and currentX holds the button's left edge between them.
 * The button is moved by direct layout() calls while ObjectAnimators scale it, so position and
 * size are driven independently.
 */
package com.eltaria.internal.template;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.call.util.CallActionHandler;
import app.call.util.DensityUtils2;
import app.call.util.Logger;
import com.billion.yishow.R;

/**
 * Call UI, default
 */
public class Template0CallView extends RelativeLayout {
    /**
     * Container whose layout params setIsFromCall rewrites.
     */
    private View callLayout;
    /**
     * Lottie view that is hidden while the button is pressed and shown again only when the button
     * settles back at rest.
     */
    private LottieAnimationView callJsonView;
    private ImageView answeredIv;
    private ImageView rejectIv;
    /**
     * The draggable button: touch moves it through layout() and animateScale changes its scaleX
     * and scaleY.
     */
    private ImageView answeringView;
    private View rejectLayout;
    private View answerLayout;
    private CallActionHandler callHandler;

    private Context context;

    /**
     * Finger x at touch-down, relative to answeringView; each move is measured from it.
     */
    private float touchStartX;
    private int touchState = 0; // 0 no-operation, 1 answer, 2 reject

    /**
     * Sizes in px, with circleSize as the base that scale factors are taken against. Pressing
     * grows the button to 67/61 ≈ 1.10 of its size, and a decided button rests at 54/61 ≈ 0.89.
     */
    private float circleSize = DensityUtils2.dp2px(61);
    private float smallSize = DensityUtils2.dp2px(54);
    private float normalSize = DensityUtils2.dp2px(67);

    /**
     * Computed on the first touch-down, when the layouts have real widths; a value of 0 means not
     * yet computed.
     */
    private float answerThreshold;
    private float rejectThreshold;

    private boolean isFromCall = true;

    public Template0CallView(Context context) {
        this(context, null);
    }

    public Template0CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Inflating with a null parent drops the layout root's own params. All children are then
     * replaced by the inflated tree, so calling this twice cannot stack two copies.
     */
    private void initView() {
        View root = LayoutInflater.from(context)
                .inflate(R.layout.call_template_default_0, null);
        callLayout = root.findViewById(R.id.template_call_layout);
        callJsonView = root.findViewById(R.id.call_json_view);
        answeringView = root.findViewById(R.id.answering_view);
        answeredIv = root.findViewById(R.id.answered_iv);
        answerLayout = root.findViewById(R.id.answer_layout);
        rejectIv = root.findViewById(R.id.reject_iv);
        rejectLayout = root.findViewById(R.id.reject_layout);

        removeAllViews();
        addView(root);

        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        answeringView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug("Template0CallView", "X:" + event.getX());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (answerThreshold == 0) {
                            // A threshold is how far short of a target's left edge a release still
                            // counts: normalSize minus the padding on each side of the icon. For
                            // example, 67 px with a 100 px wide layout around a 60 px icon gives
                            // 67 - 20 = 47 px.
                            answerThreshold = normalSize - (answerLayout.getWidth() - answeredIv.getWidth()) / 2f;
                            rejectThreshold = normalSize - (rejectLayout.getWidth() - rejectIv.getWidth()) / 2f;
                        }
                        touchStartX = event.getX();
                        // Zero marks a fresh press with no drag yet; animateBackToPosition relies
                        // on this.
                        currentX = 0;
                        // Keeps scrolling parents from intercepting the horizontal drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (callJsonView.getVisibility() == View.VISIBLE) {
                            callJsonView.setVisibility(View.INVISIBLE);
                        }
                        // touchState is not reset here, so the grow starts from whatever resting
                        // scale the previous gesture left.
                        animateScale(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX() - touchStartX;
                        Logger.debug("Template0CallView", "moveX:" + moveX);
                        // The button is relaid out under the finger on each move, so event.getX
                        // stays near touchStartX. moveX is therefore roughly the step since the
                        // last move, added to the current left: left 300 with moveX 12 gives 312.
                        float left = answeringView.getLeft();
                        currentX = left + (int) moveX;

                        // This first clamp uses the left edge from before the move, pulling a
                        // button that is already past a target back to that target's edge.
                        if (left > answerLayout.getLeft()) {
                            Logger.debug("Template0CallView", "right limit");
                            currentX = answerLayout.getLeft();
                        } else if (left < rejectLayout.getLeft()) {
                            Logger.debug("Template0CallView", "left limit");
                            currentX = rejectLayout.getLeft();
                        }

                        // This second clamp stops the new position from overshooting in the
                        // direction of travel. For example, an answer edge at 600, a left of 590
                        // and moveX 20 give 610, which is clamped to 600.
                        if (currentX > answerLayout.getLeft() && moveX > 0) {
                            Logger.debug("Template0CallView", "right limit");
                            currentX = answerLayout.getLeft();
                        } else if (currentX < rejectLayout.getLeft() && moveX < 0) {
                            Logger.debug("Template0CallView", "left limit");
                            currentX = rejectLayout.getLeft();
                        }
                        // layout() sets the bounds directly without touching layout params, so a
                        // later layout pass of the parent may put the button back in place.
                        answeringView.layout((int) (currentX), answeringView.getTop(), (int) (currentX) + answeringView.getWidth(), answeringView.getBottom());
                        break;

                    case MotionEvent.ACTION_UP:
                        int answerVal = answerLayout.getLeft();
                        int rejectVal = rejectLayout.getLeft();
                        // With an answer edge at 600 and a threshold of 47, any currentX of 553 or
                        // more counts as answer. A tap with no move leaves currentX at 0 and may
                        // meet the reject test, but animateBackToPosition resets touchState in
                        // that case.
                        if (currentX >= answerVal - answerThreshold) {
                            touchState = 1;
                            animateBackToPosition();
                        } else if (currentX <= rejectVal + rejectThreshold) {
                            touchState = 2;
                            animateBackToPosition();
                        } else { // 回到原来的位置
                            touchState = 0;
                            animateBackToPosition();
                        }
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    private float currentX;
    /**
     * Waits 20 ms after release, then moves the button's left edge from currentX to the target
     * over 120 ms. The handler call is made only on the final frame.
     */
    private void animateBackToPosition() {
        // currentX is 0 from touch-down until the first move, so a tap with no drag skips the snap
        // and fires no handler call; it only shrinks the view back to its normal look once the
        // 60 ms enlarge is over.
        if (currentX == 0) {
            touchState = 0;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateScale(false);
                }
            }, 60L);
            return;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The start is captured once, and currentX is not updated during the snap, so a
                // new press during the animation starts from the stale release value.
                final float oriPosX = currentX;
                float toX;

                if (touchState == 1) { // answered
                    toX = answerLayout.getLeft();
                }
                else if (touchState == 2) { // rejected
                    toX = rejectLayout.getLeft();
                }
                else { // unaltered
                    // The rest position centres the button on the screen: a 1080 px screen and a
                    // 180 px button give (1080 - 180) / 2 = 450.
                    toX = (DensityUtils2.getScreenWidth() - answeringView.getWidth()) / 2f;
                }

                Logger.debug("Template0CallView", "toX :" + toX);
                final float delta = toX - oriPosX;
                ValueAnimator animatorV = ValueAnimator.ofFloat(0f, 1f);
                animatorV.setDuration(120L);
                animatorV.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float val = (float) animation.getAnimatedValue();
                        float curX = oriPosX + val * delta;
                        answeringView.layout((int) (curX), answeringView.getTop(),
                                (int) (curX) + answeringView.getWidth(), answeringView.getBottom());

                        // Only the update where val equals 1f runs the shrink and the handler
                        // call, so each happens at most once per snap.
                        if (val == 1f) {
                            animateScale(false);

                            // Without a handler, the button still settles at the chosen side but
                            // no answer or refuse is sent.
                            if (2 == touchState) {
                                if (callHandler != null)
                                    callHandler.refuse();
                            } else if (1 == touchState) {
                                if (callHandler != null)
                                    callHandler.answer();
                            }
                        }
                    }
                });

                animatorV.start();
            }
        }, 20L);
    }

    // true while a scale animation of the answering view is running
    boolean animating = false;
    /**
     * Grows the button over 60 ms when it is pressed, or shrinks it when it settles. The resting
     * scale depends on touchState: 1 while undecided, smallSize/circleSize once answer or reject
     * is chosen.
     */
    private void animateScale(boolean mustToBig) {
        animating = true;

        if (mustToBig) { // to big animation
            float bigScale, restScale;

            if (touchState == 0) {
                bigScale = normalSize / circleSize;
                restScale = 1;
            } else {
                bigScale = normalSize / circleSize;
                restScale = smallSize / circleSize;
            }

            ObjectAnimator animX = ObjectAnimator.ofFloat(answeringView, "scaleX", restScale, bigScale);
            ObjectAnimator animY = ObjectAnimator.ofFloat(answeringView, "scaleY", restScale, bigScale);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(60L);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The icon stays invisible on the plain circle for as long as the button is
                    // held, until the shrink's final frame restores the alpha.
                    answeringView.setImageAlpha(0);
                    answeringView.setBackgroundResource(R.drawable.bg_shape_call_circle);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.playTogether(animX, animY);
            animatorSet.start();

        }
        else { // from big to small
            float bigScale, restScale;

            if (touchState == 0) {
                bigScale = normalSize / circleSize;
                restScale = 1;
            } else {
                bigScale = normalSize / circleSize;
                restScale = smallSize / circleSize;
            }

            ObjectAnimator animX = ObjectAnimator.ofFloat(answeringView, "scaleX", bigScale, restScale);
            ObjectAnimator animY = ObjectAnimator.ofFloat(answeringView, "scaleY", bigScale, restScale);

            AnimatorSet animatorSet = new AnimatorSet();

            // A decided button reaches its small size in 1 ms, so the answered or rejected look
            // appears almost at once; only the return to rest takes 50 ms.
            if (touchState == 0) {
                animatorSet.setDuration(50L);
            } else {
                animatorSet.setDuration(1L);
            }

            final float endScale = restScale;
            animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float curVal = (float) animator.getAnimatedValue();
                    // Reaching the exact end scale on scaleX marks the last frame. At that point
                    // the icon and background are swapped to match touchState.
                    if (curVal == endScale) {
                        animating = false;
                        answeringView.setImageAlpha(255);

                        int imageId = 0, bgId = 0;
                        if (touchState == 1) {
                            imageId = R.drawable.ic_template0_answer_white;
                            bgId = R.drawable.bg_shape_template_ansered;
                        } else if (touchState == 2) {
                            imageId = R.drawable.ic_template0_refuse_white;
                            bgId = R.drawable.bg_shape_template_rejected;
                        } else {
                            imageId = R.drawable.ic_template0_call;
                            bgId = R.drawable.bg_shape_call_circle;
                            // Only the undecided rest state brings the Lottie view back, undoing
                            // the hide done at touch-down.
                            if (callJsonView.getVisibility() != VISIBLE) {
                                callJsonView.setVisibility(VISIBLE);
                            }
                        }

                        if (imageId != 0) {
                            answeringView.setImageResource(imageId);
                            answeringView.setBackgroundResource(bgId);
                        }
                    }
                }
            });

            animatorSet.playTogether(animX, animY);
            animatorSet.start();
        }
    }

    public void reset() {

    }

    public void startAnim(){

    }

    public void stopAnim(){

    }

    public void setImageResource(int resourceId) {

    }

    /**
     * May be null; the snap animation checks the handler before each call.
     */
    public void setCallHandler(CallActionHandler callHandler){
        this.callHandler = callHandler;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only false changes anything: it adds ALIGN_BOTTOM and sets a fixed 250 dp height, and a
     * later true does not undo it. The cast requires callLayout's params to be
     * RelativeLayout.LayoutParams, otherwise it throws ClassCastException.
     */
    public void setIsFromCall(boolean is) {
        isFromCall = is;
        if (!is) {
            RelativeLayout.LayoutParams params = (LayoutParams) callLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM);
            params.height = DensityUtils2.dp2px(250);
            callLayout.setLayoutParams(params);
        }
    }
}
