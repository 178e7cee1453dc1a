/*
 * Runs EventDispatcher work on the given looper's thread, chosen by message code: 1 processes
 * pending events, 2 processes scheduled ones, 3 reloads, and 4 combines a reload with pending
 * processing before arming code 2 after 600000 ms.
 */
package app.call.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DispatchHandler extends Handler {
    final EventDispatcher dispatcher;

    DispatchHandler(EventDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than 1 to 4 match no case and are ignored.
        switch (msg.what) {
            case 1:
                dispatcher.processPending();
                break;
            case 2:
                dispatcher.processScheduled();
                break;
            case 3:
                dispatcher.reload();
                break;
            case 4:
                // reload, process, then schedule message 2 in ten minutes
                dispatcher.reload();
                dispatcher.processPending();
                dispatcher.sendDelayed(2, 600000L);
        }
    }
}
