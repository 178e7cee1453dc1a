/*
 * A message dialog with one positive button and no click listener, so tapping the button does
 * nothing but close the dialog.
 */
package app.call.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.billion.yishow.R;

/**
 * Tells the user that the video could not be downloaded (download failed, or no network when
 * applying) and that trying again later may help.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.download_error_retry));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.i_know), (DialogInterface.OnClickListener) null);
    }
}
