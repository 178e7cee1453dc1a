/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: where the SDK posts its events.
 */
package app.call.util;

final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    static EventBus getInstance() {
        return INSTANCE;
    }

    void post(EventMessage event) {
        EventStore.add(event);
    }
}
