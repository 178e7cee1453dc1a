/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: the dispatch loop; DispatchHandler runs its steps one at a time on its own thread.
 */
package app.call.util;

import android.os.HandlerThread;

final class EventDispatcher {
    private final DispatchHandler handler;
    private ReportUploader uploader;

    EventDispatcher(ServerEndpoint endpoint) {
        HandlerThread thread = new HandlerThread("event-dispatch");
        thread.setDaemon(true);
        thread.start();
        handler = new DispatchHandler(this, thread.getLooper());
        uploader = new ReportUploader(endpoint);
    }

    /** Hands the waiting events, if any, to the uploader. */
    void processPending() {
        if (EventStore.hasPending()) {
            uploader.schedule();
        }
    }

    /** The ten-minute round: sends what waits, then plans the next round. */
    void processScheduled() {
        processPending();
        sendDelayed(2, 600000L);
    }

    /** Follows a change of server (EventStore.start with another endpoint). */
    void reload() {
        ServerEndpoint current = ServerEndpoint.current;
        if (current != null && current != uploader.endpoint) {
            uploader = new ReportUploader(current);
        }
    }

    void sendDelayed(int what, long delayMillis) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
