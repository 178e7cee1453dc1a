/*
 * Receives a parse task's outcome on the main thread, either a video or a failure.
 */
package app.call.util;

import com.torreza.callerid.douyinshare.bean.ThirdVideo;

public interface ParseCallback {
    void parseSuccess(ThirdVideo video);
    void parseFailed();
}
