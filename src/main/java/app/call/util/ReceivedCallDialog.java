/*
 * Shows a top-aligned call reward dialog with the call number and time, a two-size reward line and
 * an optional ad view, and tries to play a coin sound whenever it is shown. The constructor stores
 * a CallRewardData that onCreate later reads, hiding the double button when doubled is false;
 * setAdView has to run before show for the ad to be attached. onClick sends each button press to
 * the ReceivedCallListener, the collect button also opens the app's main activity, and every
 * handled click ends with dismiss.
 */
package app.call.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class ReceivedCallDialog extends Dialog implements View.OnClickListener {
    private View backButton;
    private TextView titleText, contentText,phoneNumber, phoneTime, collectButton, goldDoubleButton;
    private ViewGroup adContainer;
    private View adView;
    /**
     * Used by onClick with no null check, so a listener must be supplied before any button is
     * pressed.
     */
    public ReceivedCallListener listener;
    private Context context;

    private final String tag = getClass().getSimpleName();

    private CallRewardData data;

    public ReceivedCallDialog(@NonNull Context context, CallRewardData data, ReceivedCallListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        //初始化数据
        initData(data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_received_call);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.TOP);

        //设置相关属性
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //注册弹窗控件
        this.backButton = findViewById(R.id.dialog_back_button);
        this.titleText = findViewById(R.id.tv_dialog_text);
        this.contentText = findViewById(R.id.tv_dialog_content);
        this.phoneNumber =  findViewById(R.id.tv_phone_number);
        this.phoneTime = findViewById(R.id.tv_phone_time);
        this.collectButton = findViewById(R.id.collect_button);
        this.goldDoubleButton = findViewById(R.id.gold_double_button);
        this.adContainer = findViewById(R.id.ad_view);

        //注册事件
        this.collectButton.setOnClickListener(this);
        this.goldDoubleButton.setOnClickListener(this);

        // Without doubling, the double button and view1 are removed and the collect button is
        // widened to 200 dp, converted to pixels by DensityUtils2, so it stands alone in the row.
        if (!data.doubled) {
            findViewById(R.id.view1).setVisibility(View.GONE);
            goldDoubleButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) collectButton.getLayoutParams();
            params.width = DensityUtils2.dp2px(200);
            collectButton.setLayoutParams(params);
        }

        titleText.setText("X");
        //注册事件
        setBackButtonClickEvent();
        setContent(data.getContent(), data.getGold());
        setPhoneContent(data.getNumber(), data.getTime());
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public void show() {
        // adContainer is only looked up in onCreate, which runs during the first show, so the ad
        // view is added after super.show; before then the field is null and the check skips it.
        super.show();
        if (this.adContainer != null && this.adView != null) {
            this.adContainer.addView(this.adView);
        }
        // A sound that fails to load is only logged, so the dialog still appears.
        try {
            AudioPlayer.playAudioFromAsset("coin_light.mp3");
        } catch (IOException e) {
            Logger.e(tag, e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_back_button) {
            // Back cancels, notifies onClickClose, then falls through to the common dismiss.
            this.cancel();
            this.listener.onClickClose();
        } else if (id == R.id.collect_button) {
            // Collect reports getDoubleAlreadyClick when the reward was doubled and
            // getMoreTaskClick otherwise, then starts the main activity by class name with go2Item
            // set to 1; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the top
            // instead of stacking a new one.
            if (data.doubled) {
                this.listener.getDoubleAlreadyClick();
            } else {
                this.listener.getMoreTaskClick();
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("go2Item", 1);
            intent.setClassName(context.getPackageName(), "com.torreza.callerid.MainActivity");
            context.startActivity(intent);
            this.cancel();
        } else if (id == R.id.gold_double_button) {
            // The double button only notifies the listener; the dialog is still dismissed below.
            this.listener.getDoubleClick();
        }
        dismiss();
    }

    public void initData(CallRewardData data) {
        this.data = data;
    }

    /**
     * Builds text, gold and the suffix into one string, sizing the given text 16 sp in white and
     * the number with suffix 22 sp in yellow. With text "You got " (8 chars) and gold 50, the
     * spans cover 0 to 8 and 8 to 12.
     */
    public void setContent(String contentText, int gold) {

        String content = contentText + gold + "金币";
        SpannableString spannableString = new SpannableString(content);

        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils2.sp2px(16)), 0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils2.sp2px(22)), contentText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.YELLOW), contentText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.contentText.setText(spannableString);
    }

    /**
     * Only usable after onCreate, since both text views are found there.
     */
    public void setPhoneContent(String phone, String time) {
        this.phoneNumber.setText(phone);
        this.phoneTime.setText(time);
    }

    public void setBackButtonClickEvent() {
        //注册事件
        this.backButton.setOnClickListener(this);
    }

    /**
     * Plain holder for the reward shown; the dialog reads doubled directly, while isDouble and
     * setDouble expose the same field.
     */
    public static class CallRewardData {

        private String content;
        private int gold;
        private String number;
        private String time;
        private boolean doubled;

        public CallRewardData(String content, int gold, String number, String time, boolean doubled) {
            this.content = content;
            this.gold = gold;
            this.number = number;
            this.time = time;
            this.doubled = doubled;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public boolean isDouble() {
            return doubled;
        }

        public void setDouble(boolean doubled) {
            this.doubled = doubled;
        }
    }
}
