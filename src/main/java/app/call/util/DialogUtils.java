/*
 * Lets callers close a dialog from any state without checking it first.
 */
package app.call.util;

import android.app.Dialog;

public class DialogUtils {

    /**
     * Dismisses the dialog when it is showing; null is ignored.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
