/*
 * Builds the third call template on BaseCallView with its own answer button and the base refuse
 * button given another picture. startAnim runs an endless rotation on the answer button, stored in
 * the animator field the base holds, and stopAnim cancels it.
 */
package app.call.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Template 3: the base avatar, name and number, with round refuse and answer buttons in the
 * bottom row; the answer button rocks like a ringing handset until the call is taken. A tap acts.
 */
public class Template3Layout extends BaseCallView {

    private final ImageView answerButton;

    public Template3Layout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
        answerButton = new ImageView(context);
    }

    @Override
    protected ViewHolder createAnswerButton() {
        answerButton.setImageResource(R.drawable.template1_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when no handler was given.
                if (actionHandler != null) {
                    actionHandler.answer();
                }
            }
        });
        // A width of 0 with weight 1 lets the row share its width among its weighted children. The
        // height is 80 dp converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils2.dp2px(context, 80));
        params.weight = 1;
        return new ViewHolder(answerButton, params);
    }

    @Override
    protected ViewHolder createRefuseButton() {
        ViewHolder holder = super.createRefuseButton();
        // super.createRefuseButton fills refuseButton, so only the picture is swapped and the
        // base's behaviour stays.
        refuseButton.setImageResource(R.drawable.template1_refuse);
        return holder;
    }

    @Override
    public void startAnim() {
        // Cancelling first keeps a second start from leaving an earlier animator running alongside
        // the new one.
        stopAnim();
        // The keyframes swing the button through -15 and 15 degrees twice per 800 ms cycle. Each
        // cycle starts and ends at 0 degrees, so every repeat joins the last.
        animator = ObjectAnimator.ofFloat(answerButton, "rotation", 0f, -15f, 15f, -15f, 15f, 0f);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public String getLable() {
        return "Template3";
    }
}
