/*
 * Callers extend this to follow downloads. DownloadManager sets taskId through the package-private
 * setter, once when download returns and again before each callback, so callers only read it.
 */
package app.call.util;

/**
 * Callbacks of one download started through DownloadManager, all on the main thread. One listener
 * may serve several downloads in turn; getTaskId tells which task the current callback comes from.
 */
public abstract class DownloadTaskListener {

    /**
     * 0 until DownloadManager first sets it; pauseDownloadTask skips 0.
     */
    private int taskId;

    /**
     * The id of the task that delivers the current callback (after download returns: the task
     * just started).
     */
    public int getTaskId() {
        return taskId;
    }

    void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The download began (queued tasks report this when their turn comes).
     */
    public abstract void onConnect();

    /**
     * The server answered; startPoint is the percentage already on disk (0 for a fresh file).
     */
    public abstract void onStart(DownloadTask task, int startPoint);

    /**
     * Percentage downloaded, 0 to 100.
     */
    public abstract void onProgress(int progress);

    /**
     * The whole file is at path.
     */
    public abstract void onFinish(String path);

    /**
     * message comes from the download's exception and may be null.
     */
    public abstract void onFailure(String message);

    public abstract void onPaused();
}
