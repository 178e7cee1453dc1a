/*
 * Shows a guide dialog for importing video. Its header depends on the type given at construction,
 * and a tap on its action text is reported to an optional listener. Everything is inflated and
 * wired once in init, so type is read only then, while mWidth and mListener can be set any time
 * before show() or the tap.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class ImportVideoGuideDialog @JvmOverloads
constructor(context: Context, private val type: Int = 0, themeResId: Int = R.style.LeDialog) : Dialog(context, themeResId) {

    var view: View

    var mListener: ActionListener? = null
    var mWidth: Int = 0

    init {

        view = LayoutInflater.from(getContext()).inflate(R.layout.dialg_import_video_guide, null, false)
        setContentView(view)

        findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener {
            dismiss()
        }

        // Type 1 shows the top image and the first-page title. Every other value, including the
        // default 0, hides the image and uses the default title.
        when(type) {
            1 -> {
                findViewById<ImageView>(R.id.frist_page_top).apply { visibility = View.VISIBLE }
                findViewById<TextView>(R.id.import_title).apply { setText(this@ImportVideoGuideDialog.context.getText(R.string.import_video_title_frist_page)) }
            }
            else -> {
                findViewById<ImageView>(R.id.frist_page_top).apply { visibility = View.GONE }
                findViewById<TextView>(R.id.import_title).apply { setText(this@ImportVideoGuideDialog.context.getText(R.string.import_video_title_default)) }
            }
        }

        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closed.
        findViewById<TextView>(R.id.import_action_text).setOnClickListener {
            dismiss()
            mListener?.onActionClick()
        }

        // Back presses and outside touches are ignored, so only the close icon or the action text
        // closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        // Sizing is applied after super.show(). A zero mWidth means the screen width less 60 dp,
        // and the height wraps the content.
        window?.setLayout(
                if (mWidth == 0) DensityUtils2.getScreenWidth() - DensityUtils2.dp2px(60f) else mWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface ActionListener{
        fun onActionClick()
    }
}
