/*
 * Callbacks a call reward dialog uses to report button presses and closing.
 */
package app.call.util;

import android.app.Dialog;

public interface ReceivedCallListener {

    void getDoubleClick();

    void getDoubleAlreadyClick();

    void getMoreTaskClick();

    void onDismiss(Dialog dialog);

    void onClickClose();
}
