/*
 * Call screen variant that keeps the base views but puts the avatar on the left with the name and
 * number beside it. It replaces the base answer and refuse views with one Template0CallView in the
 * button row. Both button create methods return null, so addItem skips them, and the template view
 * is the only part given the CallActionHandler. startAnim and stopAnim also drive the template
 * view once it exists.
 */
package app.call.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltaria.internal.template.Template0CallView;

public class Template0CallLayout extends BaseCallView {

    private Template0CallView templateView;
    /**
     * Avatar width and left margin in dp; the text's left margin is derived from both.
     */
    private float avatarWidthDp = 48;
    private float avatarLeftDp = 30;
    /**
     * Passed to the template view; stays false with the two-argument constructor.
     */
    private boolean fromCall;
    private LinearLayout tempContainer;

    public Template0CallLayout(Context context, CallActionHandler actionHandler) {
        super(context, actionHandler);
    }

    public Template0CallLayout(Context context, CallActionHandler actionHandler, boolean fromCall) {
        super(context, actionHandler);
        this.fromCall = fromCall;
        tempContainer = new LinearLayout(context);
    }

    @Override
    protected ViewHolder createButtonRow() {
        RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        templateView = new Template0CallView(context);
        templateView.setIsFromCall(fromCall);
        templateView.setCallHandler(actionHandler);
        // getContentView has just cleared buttonRow, so each build adds one fresh
        // Template0CallView.
        buttonRow.addView(templateView);
        return new ViewHolder(buttonRow, rowLayoutParams);
    }

    @Override
    protected ViewHolder createAvatarLayout() {
        avatarView.setImageResource(R.drawable.icon_new_avatar);
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(DensityUtils2.dp2px(context, avatarWidthDp),
                DensityUtils2.dp2px(context, 70));
        avatarLayoutParams.topMargin = DensityUtils2.dp2px(context, 80);
        avatarLayoutParams.leftMargin = DensityUtils2.dp2px(context, avatarLeftDp);
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        return new ViewHolder(avatarView, avatarLayoutParams);
    }

    @Override
    protected ViewHolder createNumberLayout() {
        // Called for the styling it gives numberView (colour, shadow, initial text); its holder is
        // discarded and the size and params are replaced.
        super.createNumberLayout();
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        numberView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DensityUtils2.dp2px(context, 100);
        // 30 + 10 + 48 = 88 dp, so the text starts 10 dp right of the avatar's right edge.
        textLayoutParams.leftMargin = DensityUtils2.dp2px(context, avatarLeftDp + 10 + avatarWidthDp);
        return new ViewHolder(numberView, textLayoutParams);
    }

    @Override
    protected ViewHolder createNameLayout() {
        super.createNameLayout();
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Name at 77 dp and number at 100 dp, both beside the avatar, which spans 80 to 150 dp
        // from the top.
        textLayoutParams.topMargin = DensityUtils2.dp2px(context, 77);
        textLayoutParams.leftMargin = DensityUtils2.dp2px(context, avatarLeftDp + 10 + avatarWidthDp);
        return new ViewHolder(nameView, textLayoutParams);
    }

    @Override
    public View getContentView() {
        // Only the three-argument constructor creates tempContainer
        if (tempContainer != null) {
            tempContainer.removeAllViews();
        }
        return super.getContentView();
    }

    @Override
    public void stopAnim() {
        super.stopAnim();
        // templateView stays null until getContentView has run createButtonRow; before that only
        // the base animation is affected.
        if(templateView != null){
            templateView.reset();
        }
    }

    @Override
    public void startAnim() {
        super.startAnim();
        if(templateView != null){
            templateView.startAnim();
        }
    }

    @Override
    protected ViewHolder createRefuseButton() {
        // Null makes addItem skip this part; the same holds for the answer button below.
        return null;
    }

    @Override
    protected ViewHolder createAnswerButton() {
        return null;
    }
}
