/*
 * A centered dialog with one message and two buttons, made only through the nested Builder because
 * the constructor is private. The Builder collects texts and listeners, and build copies them onto
 * a new dialog. onCreate, which runs on first show, puts those values into the layout views. Each
 * button first dismisses the dialog and then calls its own listener if one was set. The back key
 * and taps outside are both switched off, so pressing a button is the only way to close it.
 */
package app.call.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.billion.yishow.R;

public class CancelApplyDialog extends Dialog {
    private String mainText;
    private String confirmText;
    private String backText;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    private CancelApplyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The texts were copied in by build before show ran this; a null text leaves its TextView
        // empty.
        setContentView(R.layout.dialog_cancel_apply_video);
        TextView tvBack = findViewById(R.id.tv_back);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvMainText = findViewById(R.id.tv_main_text);
        tvBack.setText(backText);
        tvConfirm.setText(confirmText);
        tvMainText.setText(mainText);
        tvBack.setOnClickListener(
                view -> onBackClick(view)
        );
        tvConfirm.setOnClickListener(
                view -> onConfirmClick(view)
        );
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        // 点返回键忽略
        setCancelable(false);
        // 点dialog外部不关闭
        setCanceledOnTouchOutside(false);
    }

    private void onBackClick(View view) {
        // Dismissed before the listener runs, so the listener sees the dialog already gone; with
        // no listener set the press just closes it.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onBack();
        }
    }

    private void onConfirmClick(View view) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public interface CancelListener {
        void onBack();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public static class Builder {
        private Context context;
        private String mainText;
        private String confirmText;
        private String backText;
        private ConfirmListener confirmListener;
        private CancelListener cancelListener;
        //构造方法
        public Builder(Context context) {
            this.context = context;
        }
        //设置主内容text
        public Builder setMainText(String content) {
            this.mainText = content;
            return this;
        }
        //设置确认按钮text
        public Builder setPositiveText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }
        //设置取消按钮text
        public Builder setNegativeText(String backText) {
            this.backText = backText;
            return this;
        }
        //设置确认按钮监听
        public Builder setPositiveListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }
        //设置取消按钮监听
        public Builder setNegativeListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        //构建
        public CancelApplyDialog build() {
            // Each call makes a fresh dialog from the builder's current values, so setters called
            // afterwards change only dialogs built later.
            CancelApplyDialog applyDialog = new CancelApplyDialog(context);
            applyDialog.mainText = mainText;
            applyDialog.backText = backText;
            applyDialog.confirmText = confirmText;
            applyDialog.confirmListener = confirmListener;
            applyDialog.cancelListener = cancelListener;
            return applyDialog;
        }
    }
}
