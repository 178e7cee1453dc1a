/*
 * Closes the given ImportVideoGuideDialog when its action button is clicked.
 */
package app.call.util

class DialogDismissListener(private val dialog: ImportVideoGuideDialog) : ImportVideoGuideDialog.ActionListener {
    override fun onActionClick() {
        dialog.dismiss()
    }

}
