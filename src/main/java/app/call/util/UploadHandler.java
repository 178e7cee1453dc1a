/*
 * Runs ReportUploader steps on the given looper's thread by message code: 1 prepares, 2 uploads, 3
 * cleans up, and other codes do nothing.
 */
package app.call.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UploadHandler extends Handler {
    final ReportUploader uploader;

    UploadHandler(ReportUploader uploader, Looper looper) {
        super(looper);
        this.uploader = uploader;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any throwable from a step goes to SdkErrorReporter, so it never escapes the looper's
        // thread.
        try {
            switch (msg.what) {
                case 1:
                    uploader.prepare();
                    break;
                case 2:
                    uploader.upload();
                    break;
                case 3:
                    uploader.cleanup();
            }
        } catch (Throwable e) {
            SdkErrorReporter.postSDKError(e);
        }
    }
}
