/*
 * Default call screen on a RelativeLayout root. The constructor creates every view once, and each
 * create method styles those same instances and pairs them with layout params, so getContentView
 * can rebuild the tree by detaching and re-adding them. The button row is also the call container,
 * holding a refuse image and a Lottie answer view whose clicks go to the CallActionHandler. The
 * name and number start with fixed text until setName and setNumber replace it.
 */
package app.call.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sollavex.global.view.RoundedImageView;

public class BaseCallView extends AbstractCallView {
    protected CallActionHandler actionHandler;
    protected LottieAnimationView answerAnimation;
    protected ImageView refuseButton;
    protected TextView numberView;
    protected TextView nameView;
    protected ImageView avatarView;

    protected LinearLayout buttonRow;
    protected RelativeLayout backgroundLayout;
    protected RelativeLayout rootLayout;
    protected ObjectAnimator animator;

    /**
     * actionHandler may be null; the two click listeners then do nothing.
     */
    public BaseCallView(Context context, CallActionHandler actionHandler) {
        super(context);
        this.actionHandler = actionHandler;

        rootLayout = new RelativeLayout(context);
        buttonRow = new LinearLayout(context);
        numberView = new TextView(context);
        nameView = new TextView(context);
        backgroundLayout = new RelativeLayout(context);
        avatarView = new RoundedImageView(context);
        answerAnimation = new LottieAnimationView(context);
        refuseButton = new ImageView(context);
    }

    @Override
    protected ViewHolder createButtonRow() {
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row is 130 dp tall, pinned to the bottom with a 90 dp bottom margin, so it runs from
        // 220 dp to 90 dp above the root's lower edge. Its gravity centres the 120 dp answer and
        // 70 dp refuse views vertically.
        RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils2.dp2px(context, 130));
        rowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonRow.setPadding(DensityUtils2.dp2px(context, 10), 0, DensityUtils2.dp2px(context, 10), 0);
        // A clickable row consumes taps that land between the buttons, so they do not reach the
        // views behind it.
        buttonRow.setClickable(true);
        rowLayoutParams.bottomMargin = DensityUtils2.dp2px(context, 90);

        return new ViewHolder(buttonRow, rowLayoutParams);
    }

    @Override
    protected ViewHolder createBackgroundLayout() {
        // getContentView adds this first, so every later part draws above it.
        backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        return new ViewHolder(backgroundLayout, backgroundLayoutParams);
    }

    @Override
    protected ViewHolder createAvatarLayout() {
        avatarView.setImageResource(R.drawable.icon_new_avatar);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // An 81 dp square, 91 dp from the top and centred, so it ends at 172 dp, just above the
        // name at 188 dp.
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(DensityUtils2.dp2px(context, 81),
                DensityUtils2.dp2px(context, 81));
        avatarLayoutParams.topMargin = DensityUtils2.dp2px(context, 91);
        avatarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return new ViewHolder(avatarView, avatarLayoutParams);
    }

    @Override
    protected ViewHolder createNumberLayout() {
        // Sizes in dip do not follow the user's font scale.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        numberView.setTextColor(context.getResources().getColor(android.R.color.white));
        numberView.setShadowLayer(3, 3, 3, Color.parseColor("#5b5a5a"));
        // Initial text, kept until setNumber receives a non-blank value.
        numberView.setText("123-4567-8910");
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.topMargin = DensityUtils2.dp2px(context, 220);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return new ViewHolder(numberView, textLayoutParams);
    }

    @Override
    protected ViewHolder createNameLayout() {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        nameView.setTextColor(context.getResources().getColor(android.R.color.white));
        nameView.setShadowLayer(3, 3, 3, Color.parseColor("#5b5a5a"));
        // Initial text until setName is called; a long name stays on one line and is cut with an
        // ellipsis at the end.
        nameView.setText("Alice");
        nameView.setTypeface(Typeface.DEFAULT_BOLD);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Name at 188 dp and number at 220 dp, so the name sits above the number.
        textLayoutParams.topMargin = DensityUtils2.dp2px(context, 188);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return new ViewHolder(nameView, textLayoutParams);
    }

    @Override
    protected ViewHolder createAnswerButton() {
        answerAnimation.setClickable(true);

        answerAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionHandler != null) {
                    actionHandler.answer();
                }
            }
        });
        // Width 0 with weight 1, here and in the refuse params, splits the row into equal halves
        // after its 10 dp side padding.
        LinearLayout.LayoutParams answerButtonLayoutParams = new LinearLayout.LayoutParams(0, DensityUtils2.dp2px(context, 120));
        answerButtonLayoutParams.weight = 1;


        return new ViewHolder(answerAnimation, answerButtonLayoutParams);
    }

    @Override
    protected ViewHolder createRefuseButton() {
        refuseButton.setImageResource(R.drawable.template2_refuse);
        refuseButton.setClickable(true);
        refuseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionHandler != null) {
                    actionHandler.refuse();
                }
            }
        });
        LinearLayout.LayoutParams refuseButtonLayoutParams = new LinearLayout.LayoutParams(0, DensityUtils2.dp2px(context, 70));
        refuseButtonLayoutParams.weight = 1;
        return new ViewHolder(refuseButton, refuseButtonLayoutParams);
    }

    @Override
    public ViewGroup getContainer() {
        return rootLayout;
    }

    @Override
    public ViewGroup getCallContainer() {
        return buttonRow;
    }

    @Override
    public AbstractCallView setNumber(String numberTxt) {
        if (isValidNumber(numberTxt)) {
            numberTxt = AppUtils3.formatPhoneNumber(numberTxt);
            numberView.setText(numberTxt);
        }
        return this;
    }

    @Override
    public AbstractCallView setName(String name) {
        nameView.setText(name);
        return this;
    }

    @Override
    public void startAnim() {
        // Loads answer_call.json from the assets, takes its images from the answer folder and
        // repeats it without end until stopAnim cancels it.
        answerAnimation.setAnimation("answer_call.json");
        answerAnimation.setRepeatCount(ValueAnimator.INFINITE);
        answerAnimation.setImageAssetsFolder("answer");
        answerAnimation.playAnimation();
    }

    @Override
    public void stopAnim() {
        answerAnimation.cancelAnimation();
    }

    protected boolean isValidNumber(String number) {
        // For example, "  " trims to an empty string and gives false.
        return number != null && number.trim().length() != 0;
    }


    @Override
    public void setAvatar(Bitmap avatarBmp) {
        // A null bitmap keeps the current image, which starts as icon_new_avatar.
        if (avatarView != null && avatarBmp != null)
            avatarView.setImageBitmap(avatarBmp);
    }

    @Override
    public void setAvatar(Uri avatarUri) {
        // A null URI keeps the current image, as with the bitmap overload.
        if (avatarView != null && avatarUri != null)
            avatarView.setImageURI(avatarUri);

    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getLable() {
        return "Base";
    }

}
