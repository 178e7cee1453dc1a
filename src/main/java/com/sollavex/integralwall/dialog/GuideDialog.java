/*
 * Shows a centred, non-cancelable guide popup whose layout, button set-up and content formatting
 * are chosen by the GuideDialogEnum inside GuideParams. onCreate picks one of two layouts, adjusts
 * the buttons for the type and calls setContent; show then attaches an ad view once. For the
 * download-progress type, callers drive setProgress, which switches from a percentage display to a
 * success state at 100 and notifies an OnProgressFullListener. Button clicks go to optional
 * listeners that receive the dialog itself, and only the back and cancel buttons close it.
 */
package com.sollavex.integralwall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billion.yishow.R;
import com.sollavex.global.view.LeProgress;

import app.call.util.DensityUtils2;

public class GuideDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the dialog so the handler can close it, because a confirm click does not close it
     * by itself.
     */
    public interface OnGuideButtonClickListener{
        void onGuideButtonClick(GuideDialog dialog);
    }

    /**
     * Called before the dialog is cancelled and dismissed.
     */
    public interface OnGuideBackClickListener{
        void onGuideBackButtonClick(GuideDialog dialog);
    }

    /**
     * 领取按钮点击监听
     */
    public OnGuideButtonClickListener buttonListener;

    /**
     * 返回按钮点击监听
     */
    public OnGuideBackClickListener backListener;

    /**
     * 返回按钮
     */
    private View backButton;

    /**
     * 内容
     */
    private TextView contentText;

    /**
     * 领取按钮
     */
    private TextView confirmButton;

    /** 下载进度条 */
    private LeProgress progressBar;

    /** 下载进度 */
    private int progress;

    /** 进度完成回调监听 */
    private OnProgressFullListener progressFullListener;

    private Context context;

    private GuideParams params;

    private FrameLayout adContainer;

    /**
     * Set once the ad is added, so repeated show calls never add the view to the container twice.
     */
    private boolean adAdded;

    View adView;
    
    /** 外部自定义的按钮文案 */
    private String positiveText;

    /**
     * Leaves backListener null, so the back button then only closes the dialog.
     */
    public GuideDialog(@NonNull Context context, GuideParams params, OnGuideButtonClickListener buttonListener) {
        super(context);
        this.context = context;
        this.params = params;
        this.buttonListener = buttonListener;
    }

    public GuideDialog(@NonNull Context context, GuideParams params, OnGuideButtonClickListener buttonListener, OnGuideBackClickListener backListener) {
        super(context);
        this.context = context;
        this.params = params;
        this.backListener = backListener;
        this.buttonListener = buttonListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each enum value maps to one of the two layouts; both must supply the views used below
        // without null checks.
        if (params.getGuideDialogEnum() == GuideDialogEnum.SetYishow
                || params.getGuideDialogEnum() == GuideDialogEnum.Kuaishou
                || params.getGuideDialogEnum() == GuideDialogEnum.DownVideoSchedule) {
            setContentView(R.layout.dialog_guide);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.DownloadApp
                || params.getGuideDialogEnum() == GuideDialogEnum.ImportVideo
                || params.getGuideDialogEnum() == GuideDialogEnum.AnswerCall){
            setContentView(R.layout.dialog_text_guide);
        }

        Window win = getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.CENTER);
        // With both calls the back key and outside touches do nothing, leaving the buttons as the
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        contentText = findViewById(R.id.tv_dialog_content);
        backButton = findViewById(R.id.dialog_back_button);
        confirmButton = findViewById(R.id.dialog_button);
        adContainer = findViewById(R.id.ad_view);
        // If this leaves the field null, setProgress looks the bar up again.
        progressBar = findViewById(R.id.lp_dialog_down);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (params.getGuideDialogEnum() == GuideDialogEnum.SetYishow){
            confirmButton.setText(R.string.go_2_video_open);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.Kuaishou) {
            confirmButton.setText(R.string.open_kuaishou);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.AnswerCall
                || params.getGuideDialogEnum() == GuideDialogEnum.ImportVideo) {
            // AnswerCall and ImportVideo become single-button notices: the cancel button and view1
            // are hidden and the confirm button is widened to 200dp, with the cast assuming a
            // LinearLayout parent.
            findViewById(R.id.view1).setVisibility(View.GONE);
            findViewById(R.id.cancel_button).setVisibility(View.GONE);
            LinearLayout.LayoutParams confirmParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
            confirmParams.width = DensityUtils2.dp2px(200);
            confirmButton.setLayoutParams(confirmParams);
            confirmButton.setText(R.string.i_know);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.DownloadApp) {
            // Only DownloadApp wires cancel_button to onClick, so for the other types that button
            // has no handler here; the back button is hidden instead.
            backButton.setVisibility(View.GONE);
            findViewById(R.id.cancel_button).setOnClickListener(this);

        } else if (params.getGuideDialogEnum() == GuideDialogEnum.DownVideoSchedule) {
            // INVISIBLE keeps the button's space, so nothing shifts when setProgress(100) shows
            // it.
            confirmButton.setVisibility(View.INVISIBLE);
        }

        // Runs last so the DownloadApp branch can apply a positiveText stored before onCreate.
        setContent(params.getContent(), params.getGold());
    }

    /**
     * 获取下载进度值
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置下载进度值
     */
    public void setProgress(int progress) {
        // contentText and confirmButton are used unchecked, so calls must follow onCreate.
        if(progressBar == null){
            progressBar = findViewById(R.id.lp_dialog_down);
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        // For example setProgress(42) shows the bar at 42 and the text "42%".
        contentText.setText(progress + "%");
        this.progress = progress;
        // Only exactly 100 finishes. The listener runs first, then the text and buttons switch to
        // the success state. Values above 100 keep the percentage display, and each further call
        // with 100 fires the listener again.
        if(progress == 100) {//下载完成
            if(progressFullListener != null){
                progressFullListener.onProgressFull();
            }
            contentText.setText(R.string.apply_success);
            confirmButton.setVisibility(View.VISIBLE);//去使用按钮
            confirmButton.setText(R.string.guide_ok);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 设置进度完成监听
     */
    public void setOnProgressFullListener(OnProgressFullListener progressFullListener){
        this.progressFullListener = progressFullListener;
    }

    /**
     * The branch depends on the type in params, not on the arguments, and gold is used only for
     * SetYishow.
     */
    public void setContent(String content, int gold) {
        if(params.getGuideDialogEnum() == GuideDialogEnum.SetYishow){
            // With content "Go" and gold 50 the text is "Go\n50" followed by the guide_gold
            // string; indices 0–2 get white at 16sp and 2 to the end, newline included, yellow at
            // 22sp.
            String goldText = gold + context.getString(R.string.guide_gold);
            String text = content + "\n" + goldText;
            SpannableString spanText = new SpannableString(text);
            AbsoluteSizeSpan sizeSpan;
            sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(16));
            spanText.setSpan(sizeSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan;
            colorSpan = new ForegroundColorSpan(Color.WHITE);
            spanText.setSpan(colorSpan, 0,  content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeSpan = new AbsoluteSizeSpan(DensityUtils2.sp2px(22));
            spanText.setSpan(sizeSpan, content.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorSpan = new ForegroundColorSpan(Color.YELLOW);
            spanText.setSpan(colorSpan, content.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            contentText.setText(spanText);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.Kuaishou){
            StringBuilder sb = new StringBuilder(content);
            // Content must contain a comma: otherwise indexOf returns -1 and StringBuilder.insert
            // throws for a negative offset. The newline goes before the comma, so "a,b" becomes
            // "a\n,b".
            int index = content.indexOf(",");
            sb.insert(index, "\n");
            contentText.setText(sb);
        } else if (params.getGuideDialogEnum() == GuideDialogEnum.DownloadApp) {
            contentText.setText(content);
            // Only this branch applies positiveText, so text stored by setPositiveText before
            // onCreate reaches the button only for DownloadApp.
            if (!TextUtils.isEmpty(positiveText)) {
                confirmButton.setText(positiveText);
            }
            contentText.setGravity(Gravity.CENTER);
        } else{
            contentText.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        // 返回按钮
        if (v.getId() == R.id.dialog_back_button) {
            if(backListener != null){
                backListener.onGuideBackButtonClick(this);
            }
            // Notifies first, then closes; cancel also runs any OnCancelListener set on the
            // dialog.
            this.cancel();
            this.dismiss();
        } else if (v.getId() == R.id.dialog_button) {
            if (buttonListener != null) {
                buttonListener.onGuideButtonClick(this);
            }
        } else if (v.getId() == R.id.cancel_button) {
            this.cancel();
        }

    }

    /**
     * Read through its getters by onCreate and setContent; setter changes affect only code that
     * runs afterwards, such as a later setContent call.
     */
    public static class GuideParams{

        /**
         * 描述内容
         */
        private String content;

        /**
         * 跳转引导点击的view类型
         */
        private GuideDialogEnum guideDialogEnum;

        private int gold;

        public GuideParams(String content, int gold, GuideDialogEnum guideDialogEnum) {
            this.content = content;
            this.guideDialogEnum = guideDialogEnum;
            this.gold = gold;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public GuideDialogEnum getGuideDialogEnum() {
            return guideDialogEnum;
        }

        public void setGuideDialogEnum(GuideDialogEnum guideDialogEnum) {
            this.guideDialogEnum = guideDialogEnum;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

    }

    /**
     * Selects the layout in onCreate, the button set-up there, and the content formatting in
     * setContent.
     */
    public enum GuideDialogEnum {
        SetYishow,
        Kuaishou,//快手
        ImportVideo,//导入视频
        AnswerCall,//接电话
        DownloadApp,//下载App
        DownVideoSchedule,//下载进度
    }

    /**
     * 设置进度完成监听接口
     */
    public interface OnProgressFullListener {
        void onProgressFull();
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so adContainer exists before the ad is
        // added; an ad set after the first show is added on the next one.
        super.show();
        if(!adAdded && adView != null) {
            adContainer.addView(adView);
            adAdded = true;
        }
    }
    
    public void setPositiveText(@StringRes int textId) {
        // Resolves the resource through the dialog's context and passes the string to the String
        // overload.
        setPositiveText(getContext().getString(textId));
    }
    
    public void setPositiveText(String text) {
        // Before onCreate confirmButton is null, so the text is only stored for setContent to
        // apply.
        this.positiveText = text;
        if(confirmButton != null) 
            confirmButton.setText(text);
    }
    
    public void setAdview(View view) {
        // Must come before show to appear on it; once adAdded is true, a view set here is never
        // added.
        this.adView = view;
    }
}
