/*
 * Shows a reward dialog whose background, tips, action label and reward amount are filled in by
 * setters after construction. Taps are forwarded to a RedEnvelopeListener set through
 * setOnDialogListener. The action text only notifies the listener and leaves the dialog open,
 * while the close icon notifies and then dismisses. setWidth must be called before show() to
 * affect the size.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.support.annotation.DrawableRes
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class RedEnvelopeDialog @JvmOverloads
constructor(context: Context,
            themeResId: Int = R.style.LeDialog
) : Dialog(context, themeResId) {

    var view: View

    private var listener: RedEnvelopeListener? = null
    private var width: Int = 0

    init {
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialg_wall_open_red_envelope, null, false)
        setContentView(view)

        view.findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener {
            listener?.onCloseClick()
            dismiss()
        }

        // There is no dismiss here, so closing after the action is up to the listener.
        view.findViewById<TextView>(R.id.text_rewards_actions).setOnClickListener {
            listener?.onActionClick()
        }

    }

    // Every dismiss, including the one from the close icon, calls onDismissClick. So the close
    // icon fires onCloseClick and then onDismissClick.
    override fun dismiss() {
        listener?.onDismissClick()
        super.dismiss()
    }

    fun setBackGround(@DrawableRes drawable: Int) {
        view.findViewById<ImageView>(R.id.dialog_bg_layout).setImageResource(drawable)
    }

    fun setTipsText(text: String) {
        view.findViewById<TextView>(R.id.text_type).setText(text)
    }

    fun setActionText(text: String) {
        view.findViewById<TextView>(R.id.text_rewards_actions).setText(text)
    }

    fun setOnDialogListener(listener: RedEnvelopeListener) {
        this.listener = listener
    }

    // A zero width falls back to the dialog_width dimension resource, and the height wraps the
    // content.
    override fun show() {
        super.show()
        window?.setLayout(
                if (width == 0) context.resources.getDimensionPixelSize(R.dimen.dialog_width) else width,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setRewardText(rewardStr: String) {
        // An empty reward clears the field instead of showing the coin word on its own.
        if (TextUtils.isEmpty(rewardStr)) {
            view.findViewById<TextView>(R.id.rewards_text).setText("")
        } else {
            // The coin word is appended and drawn at 15 dp from its first occurrence to the end.
            // With "100" and a one-character coin word G, total is "100G" and the span covers
            // index 3 up to the exclusive end 4. If rewardStr already contains the coin word, the
            // span starts at that earlier spot.
            val coinStr = context.getString(R.string.gold)
            val total = rewardStr + coinStr
            val spanText = SpannableString(total)
            spanText.setSpan(AbsoluteSizeSpan(15, true), total.indexOf(coinStr), total.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.findViewById<TextView>(R.id.rewards_text).setText(spanText)
        }
    }

    interface RedEnvelopeListener{
        fun onActionClick()
        /**
         * This has an empty default body, so implementers may leave it out.
         */
        fun onCloseClick() {}
        fun onDismissClick()
    }

}
