/*
 * Shows a confirmation dialog whose title and message are given at construction. onCreate inflates
 * the layout and wires both buttons to onClick, which passes this dialog to the matching
 * ConfirmListener method, so the listener decides whether and how to close it.
 */
package app.call.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

    private TextView titleText, contentText, cancelButton, sureButton;

    private ConfirmListener callback;

    private String title, content;

    public ConfirmDialog(@NonNull Context context, String title, String content, ConfirmListener callback) {
        super(context);
        this.callback = callback;
        this.title = title;
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_other);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.titleText = findViewById(R.id.title_other_dialog);
        this.contentText = findViewById(R.id.content_other_dialog);
        this.cancelButton = findViewById(R.id.cancel_button);
        this.sureButton = findViewById(R.id.sure_button);

        //设置相关属性
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //注册事件
        this.cancelButton.setOnClickListener(this);
        this.sureButton.setOnClickListener(this);

        //初始化数据
        titleText.setText(title);
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // The callback is invoked with no null check, so a listener must be supplied; clicks from
        // any other view do nothing.
        int id = v.getId();
        if (id == R.id.cancel_button) {
            callback.cancelButtonClick(this);
        } else if (id == R.id.sure_button) {
            callback.sureButtonClick(this);
        }
    }

    public interface ConfirmListener {
        void cancelButtonClick(Dialog dialog);

        void sureButtonClick(Dialog dialog);
    }
}
