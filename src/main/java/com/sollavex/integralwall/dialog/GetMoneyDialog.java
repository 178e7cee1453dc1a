/*
 * Shows a top-aligned, non-cancelable reward popup whose layout and text come from the RewardInfo
 * passed to the constructor. onCreate inflates the layout and picks the button arrangement from
 * the dialog type and the double-button flag. It then fills the content text with sized and
 * coloured spans. show attaches any ad view set beforehand and plays a coin sound. Clicks go
 * through onClick to an optional ReceivedCallListener, and the collect button also launches the
 * main activity and closes the dialog.
 */
package com.sollavex.integralwall.dialog;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billion.yishow.R;
import java.io.IOException;

import app.call.util.AudioPlayer;
import app.call.util.DensityUtils2;
import app.call.util.Logger;
import app.call.util.ReceivedCallListener;

public class GetMoneyDialog extends Dialog implements View.OnClickListener {

    private final String tag = "GetMoneyDialog";

    /**
     * Only DoubleMoney changes behaviour inside this dialog; every other value takes the same
     * paths in onCreate and onClick.
     */
    public enum GetMoneyDialogEnum {
        CallMoney,
        ShareMoney,
        LookVideoMoney,
        DoubleMoney,
        ShareKuaiShouVideoDoubleMoney,
        KuaiShouMoney,
        ImportVideo,
        AnswerCall,
        SetDetaultCall,
        KuaiShouChannel,
        SIGNIN,
        FIRST_WITHDRAW,

    }

    //取消按钮
    private View backButton;
    //红包应该内容文字
    private TextView dialogText;
    //红包内容
    private TextView contentText;
    //提示
    private TextView tipText;
    //领取按钮
    private TextView collectButton;
    //金币翻倍按钮
    private TextView goldDoubleButton;
    //默认金币
    private final int defaultGold = 5800;
    //是否首次设置默认内容
    private boolean useFirstSetContent;

    /**
     * Can also be replaced through setDialogListener and may stay null; clicks then still close or
     * navigate but report nothing.
     */
    public ReceivedCallListener listener;

    /**
     * Kept for onClick, which needs it for the package name and to start the main activity.
     */
    private Context context;
    //展示内容配置
    private RewardInfo config;

    /**
     * Set through setAdView; null means show adds no ad.
     */
    private View adView;

    /**
     * Leaves listener null and useFirstSetContent false, so config.gold is shown and clicks are
     * reported to no one until setDialogListener is called.
     */
    public GetMoneyDialog(@NonNull final Context context, RewardInfo config) {
        super(context);
        this.context = context;
        this.config = config;
    }

    public GetMoneyDialog(@NonNull final Context context, RewardInfo config, ReceivedCallListener listener) {
        super(context);
        this.context = context;
        this.config = config;
        this.listener = listener;
    }


    /**
     * When useFirstSetContent is true, onCreate shows defaultGold (5800) and the withdraw tip instead of
     * config.gold.
     */
    public GetMoneyDialog(@NonNull final Context context, RewardInfo config, ReceivedCallListener listener, boolean useFirstSetContent) {
        super(context);
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.useFirstSetContent = useFirstSetContent;
    }

    /**
     * Looked up in onCreate, so it stays null until the dialog is first shown.
     */
    private ViewGroup adContainer;

    private ImageView closeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_getmoney);
        Window win = getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.TOP);

        // With both calls the back key and outside touches do nothing, so the dialog closes only
        // through the back or collect buttons or code calling cancel or dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        backButton = findViewById(R.id.dialog_back_button);
        dialogText = findViewById(R.id.tv_dialog_text);
        contentText = findViewById(R.id.tv_dialog_content);
        collectButton = findViewById(R.id.collect_button);
        tipText = findViewById(R.id.tv_tip);
        // Hidden by default; only setContentFirstSet makes the tip visible.
        tipText.setVisibility(View.INVISIBLE);
        goldDoubleButton = findViewById(R.id.gold_double_button);
        adContainer = findViewById(R.id.ad_view);
        closeImage = findViewById(R.id.close_image);

        collectButton.setOnClickListener(this);
        goldDoubleButton.setOnClickListener(this);

        // DoubleMoney turns the collect button into one 200dp button for more tasks, and onClick
        // then reports getMoreTaskClick instead of getDoubleAlreadyClick.
        if (this.config.dialogType == GetMoneyDialogEnum.DoubleMoney) {//更多任务
            findViewById(R.id.view1).setVisibility(View.GONE);
            goldDoubleButton.setVisibility(View.GONE);
            // The cast assumes the collect button's parent in dialog_getmoney is a LinearLayout.
            LinearLayout.LayoutParams collectButtonParams = (LinearLayout.LayoutParams) collectButton.getLayoutParams();
            collectButtonParams.width = DensityUtils2.dp2px(200);
            collectButton.setLayoutParams(collectButtonParams);
            collectButton.setText(R.string.more_getmoney_task);
        } else if (this.config.showDoubleButton) {
            findViewById(R.id.view1).setVisibility(View.VISIBLE);
            goldDoubleButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view1).setVisibility(View.GONE);
            goldDoubleButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams collectButtonParams = (LinearLayout.LayoutParams) collectButton.getLayoutParams();
            collectButtonParams.width = DensityUtils2.dp2px(200);
            collectButton.setLayoutParams(collectButtonParams);
        }

        // The first-set path ignores config.gold and always shows defaultGold, with the amount
        // above the text rather than below it.
        if(useFirstSetContent){
            setContentFirstSet(this.config.content, defaultGold);
        }else {
            setContent(this.config.content, this.config.gold);
        }

        // Both run for every type after the content is set, so dialogText is never shown and the
        // close image always is.
        dialogText.setVisibility(View.GONE);
        closeImage.setVisibility(View.VISIBLE);

        // Needs backButton from the lookup above, so SetBackButtonClickEvent has to run after
        // onCreate.
        SetBackButtonClickEvent();
    }

    /**
     * 首次设置默认的描述内容
     */
    public void setContentFirstSet(String text, int gold) {
        // With gold 5800 the amount part is "5800金币", six characters, so indices 0–6 get yellow at
        // 22sp and everything from the newline on gets white at 16sp.
        String goldStr = gold + "金币";
        String goldText = goldStr + "\n" + text;

        SpannableString spanText = new SpannableString(goldText);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(22));
        spanText.setSpan(sizeSpan, 0, goldStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(16));
        spanText.setSpan(sizeSpan, goldStr.length(), goldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.YELLOW);
        spanText.setSpan(colorSpan, 0, goldStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(Color.WHITE);
        spanText.setSpan(colorSpan, goldStr.length(), goldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(spanText);
        tipText.setVisibility(View.VISIBLE);

        // The tip string is fixed and does not depend on gold; the yellow span covers indices 1 to
        // 7, because the end index 8 is exclusive.
        String tip = "还差8200金币可立即提现";
        SpannableString tipSpanText = new SpannableString(tip);
        colorSpan = new ForegroundColorSpan(Color.YELLOW);
        tipSpanText.setSpan(colorSpan, 1, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(tipSpanText);
    }


    /**
     * 设置描述内容
     */
    public void setContent(String text, int gold) {
        // Text comes first and the amount second. For text "Done" and gold 300 the string is
        // "Done\n300金币", ten characters: indices 0–4 get white at 16sp, and 4–10, newline
        // included, get yellow at 22sp. contentText exists only after onCreate.
        String goldStr = gold + "金币";
        String goldText = text + "\n" + goldStr;

        SpannableString spanText = new SpannableString(goldText);
        AbsoluteSizeSpan sizeSpan;
        sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(16));
        spanText.setSpan(sizeSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan;
        colorSpan = new ForegroundColorSpan(Color.WHITE);
        spanText.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(22));
        spanText.setSpan(sizeSpan, text.length(), goldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(Color.YELLOW);
        spanText.setSpan(colorSpan, text.length(), goldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(spanText);
    }

    @Override
    public void show() {
        super.show();
        // adContainer only exists after onCreate, which super.show() triggers, so the ad is added
        // after it; a second show finds it there already.
        if (adView != null && adView.getParent() == null)
            adContainer.addView(adView);
        // A playback failure is only logged, so show still returns with the dialog visible.
        try {
            AudioPlayer.playAudioFromAsset("coin_light.mp3");
        } catch (IOException e) {
            Logger.e(tag,e);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancels before notifying, so the listener runs with the dialog already closed.
        if (v.getId() == R.id.dialog_back_button) {   // 返回按钮
            Logger.d(tag, "close reward dialog");
            this.cancel();
            if (listener != null) {
                listener.onClickClose();
            }
        } else if (v.getId() == R.id.collect_button) {//点击领取
            if (this.config.dialogType == GetMoneyDialogEnum.DoubleMoney) {
                if (listener != null) {
                    listener.getMoreTaskClick();
                }
            } else {
                if (listener != null) {
                    listener.getDoubleAlreadyClick();
                }
            }
            // Runs whether or not a listener exists. The intent names a MainActivity class in this
            // app's own package, passes go2Item=1, and carries FLAG_ACTIVITY_NEW_TASK so that
            // starting it from a non-Activity context is allowed.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("go2Item", 1);
            intent.setClassName(context.getPackageName(), "com.torreza.callerid.MainActivity");
            context.startActivity(intent);
            this.cancel();
        } else if (v.getId() == R.id.gold_double_button) {//点击金币翻倍
            if (listener != null) {
                listener.getDoubleClick();
            }
        }
    }

    /**
     * onClick reads the field on every click, so a listener set after show takes effect on the
     * next click.
     */
    public void setDialogListener(ReceivedCallListener listener) {
        this.listener = listener;
    }

    public void SetBackButtonClickEvent() {
        backButton.setOnClickListener(this);
    }

    /**
     * Only stored here. show adds it to adContainer only when it has no parent, so it must be set
     * before a show call to appear on that show.
     */
    public void setAdView(@NonNull View adView) {
        this.adView = adView;
    }

    /**
     * 奖励信息
     */
    public static class RewardInfo {

        /**
         * 内容
         */
        private String content;

        /**
         * 金币
         */
        private int gold;

        /**
         * 展示类型
         */
        private GetMoneyDialogEnum dialogType;

        /**
         * 是否显示翻倍按钮
         */
        private boolean showDoubleButton;

        /**
         * The only place showDoubleButton is set, since it has no accessor; the dialog reads all
         * four fields directly in onCreate, so later setter calls do not update a created view.
         */
        public RewardInfo(String content, int gold, GetMoneyDialogEnum dialogType, boolean showDoubleButton) {
            this.content = content;
            this.gold = gold;
            this.dialogType = dialogType;
            this.showDoubleButton = showDoubleButton;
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

        /**
         * Returns dialogType under the enum's name.
         */
        public GetMoneyDialogEnum getGetMoneyDialogEnum() {
            return dialogType;
        }

        public void setGetMoneyDialogEnum(GetMoneyDialogEnum dialogType) {
            this.dialogType = dialogType;
        }

    }

}
