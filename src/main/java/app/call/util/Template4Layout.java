/*
 * Builds the fourth call template on BaseCallView with its own answer button beside the base
 * refuse button. startAnim pulses the button's size, stored in the animator field the base holds,
 * and stopAnim cancels it.
 */
package app.call.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Template 4: the base avatar, name and number, with refuse and answer buttons in the bottom row;
 * the answer button beats, growing and shrinking, until the call is taken. A tap acts.
 */
public class Template4Layout extends BaseCallView {

    private final ImageView answerButton;

    public Template4Layout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
        answerButton = new ImageView(context);
    }

    @Override
    protected ViewHolder createAnswerButton() {
        answerButton.setImageResource(R.drawable.template2_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when no handler was given.
                if (actionHandler != null) {
                    actionHandler.answer();
                }
            }
        });
        // Width comes from a weight-1 share of the row, alongside its other weighted children. The
        // button is 70 dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils2.dp2px(context, 70));
        params.weight = 1;
        return new ViewHolder(answerButton, params);
    }

    @Override
    public void startAnim() {
        // Cancelling any running animator first means repeated starts never stack pulses.
        stopAnim();
        // Both axes run 1, 1.25, 1 together. The button grows by a quarter and back within each
        // 1000 ms cycle and ends every cycle at its normal size.
        animator = ObjectAnimator.ofPropertyValuesHolder(answerButton,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.25f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.25f, 1f));
        animator.setDuration(1000);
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
        return "Template4";
    }
}
