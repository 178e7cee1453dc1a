/*
 * Shows a guide asking the user to make this app the default phone app. showIfNeeded opens it only
 * while its checks pass. The close icon raises a counter in AppPrefs that those checks read, so
 * three closes stop the guide from coming back. The setting button closes it and hands over to
 * PermissionGuider.guideDefaultDialer, and show resizes the window every time the dialog opens.
 */
package app.call.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.billion.yishow.R

/**
 * 修改默认拨号应用的引导
 */
class DefaultDialerGuideDialog(context: Context) : Dialog(context) {
    private var customWidth: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_default_dialer_setting)

        findViewById<ImageView>(R.id.default_dialer_setting_close).setOnClickListener {
            // Each close counts toward the limit of 3 in showIfNeeded. Tapping the setting button
            // does not count.
            AppPrefs.get().putInt("set_default_dialog_next_time_times",
                    AppPrefs.get().getInt("set_default_dialog_next_time_times", 0) + 1)

            dismiss()
        }

        // The dialog closes before the guide starts, and this path leaves the close counter alone,
        // so a later showIfNeeded can still show it.
        findViewById<TextView>(R.id.default_dialer_setting_button).setOnClickListener {
            dismiss()

            PermissionGuider.get().guideDefaultDialer()
        }
    }

    override fun show() {
        super.show()

        // The width is applied after super.show(), which overrides the layout's own width.
        window?.let {
            // A customWidth of 0 falls back to the dialog_width dimension.
            val width = if (customWidth == 0) {
                context.resources.getDimensionPixelSize(R.dimen.dialog_width)
            } else {
                customWidth
            }
            // Only the width is fixed; the height follows the content.
            it.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun showIfNeeded() {
        // Shown only when VideoInitializer.hasPermissions() is true, this app is not the default
        // dialer, and the dialog was closed fewer than 3 times.
        if (VideoInitializer.hasPermissions() && !PermissionChecker.get().checkDefaultDialer() &&
                AppPrefs.get().getInt("set_default_dialog_next_time_times", 0) < 3) {
            show()
        }
    }

}
