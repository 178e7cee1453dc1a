/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: one event.
 */
package app.call.util;

import java.util.Map;

final class EventMessage {
    String category;
    String action;
    Map<String, Object> extras;
    /** The server the event is meant for. */
    ServerEndpoint header;
}
