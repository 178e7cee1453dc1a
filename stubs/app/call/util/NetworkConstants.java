/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: the address the SDK resolves its server to. With no server here it stays empty.
 */
package app.call.util;

final class NetworkConstants {
    static volatile String serverIp = "";

    private NetworkConstants() {
    }
}
