/*
 * Cancels the guide dialog on a button click; a null dialog is ignored.
 */
package app.call.util

import com.sollavex.integralwall.dialog.GuideDialog

class GuideCancelListener : GuideDialog.OnGuideButtonClickListener {
    override fun onGuideButtonClick(dialog: GuideDialog?) {
        dialog?.cancel()
    }
}
