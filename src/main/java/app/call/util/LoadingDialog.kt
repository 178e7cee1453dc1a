/*
 * Shows a loading dialog inflated from dialog_loading, with a cancel icon that dismisses it and
 * then notifies a ClickCloseListener. show() and dismiss() keep a shown flag so that repeated show
 * calls don't stack. Each dismiss also calls the optional OnDismissListener given to the
 * constructor.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

open class LoadingDialog @JvmOverloads constructor(context: Context, listener: DialogInterface.OnDismissListener? = null, themeResId: Int = R.style.LeDialog) : Dialog(context, themeResId) {

    private var closeButton: ImageView? = null
    private var contentView: View? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Keeps a second show() from stacking on a shown dialog; dismiss() clears it for a later show.
     */
    private var shown = false

    init {
        initView(listener)
    }

    /**
     * It runs from init, so the content view exists before any show(). Calling it again replaces
     * both the view and the dismiss listener.
     */
    fun initView(listener: DialogInterface.OnDismissListener?) {
        this.dismissListener = listener
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false)
        closeButton = contentView?.findViewById(R.id.iv_cancel)
        closeButton?.setOnClickListener {
            dismiss()
            // This runs after dismiss(), so the dismiss listener fires before the close listener.
            clickCloseListener?.onClickClose()
        }
        setContentView(contentView)

    }

    override fun dismiss() {
        super.dismiss()
        shown = false
        // This fires on every dismiss() call, even when the dialog was already closed.
        dismissListener?.onDismiss(this)
    }

    override fun show() {
        if (!shown) {
            super.show()
            shown = true
        }
    }

    private var clickCloseListener: ClickCloseListener? = null

    fun setClickCloseListener(listener: ClickCloseListener) {
        clickCloseListener = listener
    }

    interface ClickCloseListener {
        fun onClickClose()
    }
}
