/*
 * Part of the stand-in for the event (analytics) SDK whose internals sit in app.call.util
 * (DispatchHandler, UploadHandler, ErrorReportTask, InitStoreCallback, UnifiedSdkServer); the SDK
 * and its server can't be had here. Events posted to EventBus wait in EventStore; once the store is
 * started, EventDispatcher hands them in batches to ReportUploader, which keeps the batches it
 * delivers in memory, as the analytics stand-in AnalyticsSdk does.
 * This file: a server the events go to, with the folders the SDK keeps its files in.
 */
package app.call.util;

import java.io.File;

abstract class ServerEndpoint {
    /** The server EventStore was last started with. */
    static volatile ServerEndpoint current;

    private final String rootFolder;
    private final int fileLimitType;

    ServerEndpoint(String rootFolder, int fileLimitType) {
        this.rootFolder = rootFolder;
        this.fileLimitType = fileLimitType;
    }

    public String getRootFolder() {
        return rootFolder;
    }

    public String getDataFolder() {
        return new File(rootFolder, "data").getPath();
    }

    public int getFileLimitType() {
        return fileLimitType;
    }

    public abstract String getIP();

    public abstract String getCert();

    public abstract String getHost();

    public abstract String getMessageFormat();

    public abstract String getUrl();
}
