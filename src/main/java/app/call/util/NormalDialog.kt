/*
 * A themed dialog shows a message and reports taps on its two buttons to one optional listener.
 * The init block inflates the layout and wires both buttons. The setters change the texts, window
 * width, listener and dismiss behaviour. show() hides the negative button when its label is empty,
 * shows the dialog, then sizes the window. A positive tap hands the listener either the message
 * text or the edit field's text, depending on whether the message view is visible.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

class NormalDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.LeDialog): Dialog(context, themeResId) {

    /**
     * Zero means no width was set, so show() falls back to R.dimen.dialog_width.
     */
    private var width = 0
    private var listener: DialogListener? = null
    /**
     * When true, either button tap dismisses the dialog before the listener is called.
     */
    private var dismissAfterButton = true

    init {
        // Inflate with the dialog's themed context rather than the constructor argument
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.dialog, null, false))
        findViewById<TextView>(R.id.dialog_normal_negative)
                .setOnClickListener {
                    handleNegativeClick()
                }
        findViewById<TextView>(R.id.dialog_normal_positive)
                .setOnClickListener {
                    handlePositiveClick()
                }
    }

    fun setText(@StringRes textResId: Int) {
        setText(context.resources.getString(textResId))
    }

    fun setText(content: String) {
        findViewById<TextView>(R.id.dialog_normal_text)?.run {
            text = content
        }
    }

    fun setNegativeText(@StringRes textResId: Int) {
        setNegativeText(context.resources.getString(textResId))
    }

    fun setNegativeText(content: String) {
        findViewById<TextView>(R.id.dialog_normal_negative)?.run {
            text = content
        }
    }

    fun setPositiveText(@StringRes textResId: Int) {
        setPositiveText(context.resources.getString(textResId))
    }

    fun setPositiveText(content: String) {
        findViewById<TextView>(R.id.dialog_normal_positive)?.run {
            text = content
        }
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setOnDialogListener(listener: DialogListener) {
        this.listener = listener
    }

    private fun handleNegativeClick() {
        // Dismissal happens even when no listener is set.
        if (dismissAfterButton) dismiss()
        listener?.run {
            onNegativeClick()
        }
    }

    private fun handlePositiveClick() {
        if (dismissAfterButton) dismiss()
        listener?.run {
            // The message view's visibility picks the source: its own text when VISIBLE, otherwise
            // the edit field's text.
            val content = if (findViewById<TextView>(R.id.dialog_normal_text)?.visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.dialog_normal_text)?.text.toString()
            } else {
                findViewById<EditText>(R.id.dialog_normal_edit)?.text.toString()
            }
            onPositiveClick(content)
        }
    }

    /**
     * Passing false keeps the dialog open after a tap, so the listener or caller must dismiss it.
     */
    fun setDismissAfterButton(dismiss: Boolean) {
        dismissAfterButton = dismiss
    }

    override fun show() {
        // This is checked on every show(), so the negative button's visibility follows the label
        // set most recently.
        findViewById<TextView>(R.id.dialog_normal_negative).visibility = if (TextUtils.isEmpty(findViewById<TextView>(R.id.dialog_normal_negative).text)) View.GONE else View.VISIBLE
        super.show()
        window?.run {
            // A caller's width is used in pixels as given. The height always wraps the content.
            val w = if (width == 0) context.resources.getDimensionPixelSize(R.dimen.dialog_width) else width
            setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    interface DialogListener {
        fun onNegativeClick()
        fun onPositiveClick(content: String)
    }
}
