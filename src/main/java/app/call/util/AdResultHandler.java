/*
 * Delivers the fetch tasks' results to callbacks on the handler's thread. Each message's what
 * picks both the callback and the type of obj: 1 and 6 carry a List of TaskInfo, 3 a TaskInfo, and
 * 0, 4 and 5 an error string. Codes with no case are dropped.
 */
package app.call.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class AdResultHandler extends Handler {
    final AdTaskManager controller;

    AdResultHandler(final AdTaskManager controller) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so callbacks
        // run on the thread that builds this object; a thread without a Looper throws.
        super();

        this.controller = controller;
    }

    @Override
    public void handleMessage(final Message msg) {

        switch (msg.what) {

            case 1: {
            	final List<TaskInfo> list = (List<TaskInfo>) msg.obj;
                controller.downloadCallback.getAdListSucceeded(list);
                break;
            }

            case 0: {
                String extraInfo = (String)msg.obj;
                controller.downloadCallback.getAdListFailed(extraInfo);
                break;
            }

            case 4: {
                String extraInfo = (String)msg.obj;
                controller.adCallback.addPointsFailed(extraInfo);
                break;
            }

            // Unpacks label, description and flags from the TaskInfo before handing them to the
            // points callback.
            case 3: {
                TaskInfo adInfo = (TaskInfo)msg.obj;
                controller.adCallback.addPointsSucceeded(adInfo.getLabel(), adInfo.getDescription(), adInfo.getFlags());
                break;
            }

            case 6: {
                final List<TaskInfo> list = (List<TaskInfo>) msg.obj;
                controller.infoCallback.getAdListSucceeded(list);
                break;
            }

            case 5: {
                String extraInfo = (String)msg.obj;
                controller.infoCallback.getAdListFailed(extraInfo);
                break;
            }

        }
    }
}
