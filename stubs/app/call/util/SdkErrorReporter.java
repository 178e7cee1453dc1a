/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: reports the SDK's own errors as "sdk/error" events (ErrorReportTask), each distinct
 * message once, on one background thread.
 */
package app.call.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SdkErrorReporter {
    static final Set<String> reportedErrors = Collections.synchronizedSet(new HashSet<String>());

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sdk-error-report");
        thread.setDaemon(true);
        return thread;
    });

    private SdkErrorReporter() {
    }

    static void postSDKError(Throwable throwable) {
        if (throwable != null) {
            EXECUTOR.execute(new ErrorReportTask(throwable));
        }
    }

    static String getStackTrace(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
