/*
 * Keeps one FileDownloader setup for the process and turns each VideoFile into a FileDownloader
 * task. Each task's callbacks reach the caller's DownloadTaskListener through ListenerAdapter.
 * download writes the new id on the listener at once, and the adapter writes the calling task's id
 * again before each callback, so a listener reused for several tasks reads the current one. Byte
 * counts become whole percentages through percent.
 */
package app.call.util;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.sollavex.global.table.Video;

/**
 * Downloads video files through FileDownloader and reports to a DownloadTaskListener on the main
 * thread. A task's id comes from its url and path, so the same video always gets the same id, and
 * starting it again while it runs does not start a second download.
 */
public class DownloadManager {

    /**
     * Volatile, so a thread that skips the lock sees a fully built instance.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {
        // Runs once, since the constructor is only reached through getInstance.
        FileDownloader.setup(ContextUtils.getAppContext());
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts (or resumes) downloading file.url to file.path and returns the task id.
     */
    public int download(VideoFile file, DownloadTaskListener listener) {
        int taskId = FileDownloader.getImpl().create(file.getUrl())
                .setPath(file.getPath())
                .setListener(new ListenerAdapter(listener))
                .start();
        listener.setTaskId(taskId);
        return taskId;
    }

    public void pauseDownloadTask(int taskId) {
        // 0 is what a listener holds before any download, so it is skipped.
        if (taskId != 0) {
            FileDownloader.getImpl().pause(taskId);
        }
    }

    public void pauseAllDownloadTask(Context context) {
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Where the video's file is: a bundled video keeps its own path, any other is the file that
     * download writes for it.
     */
    public String getVideoPath(Video video) {
        // Any local value other than 1 is treated as a downloaded video.
        if (video.getLocal() == 1) {
            return video.getVideoPath();
        }
        return VideoFile.video2File(video).getPath();
    }

    private static int percent(long soFarBytes, long totalBytes) {
        // The int counts widen to long before multiplying, because 30,000,000 bytes times 100
        // would overflow an int. 512 of 2048 gives 25; an unknown or zero total gives 0.
        return totalBytes <= 0 ? 0 : (int) (soFarBytes * 100 / totalBytes);
    }

    /**
     * Turns FileDownloader's callbacks into DownloadTaskListener's, each with the task id of the
     * task that calls back.
     */
    private static class ListenerAdapter extends FileDownloadListener {
        private final DownloadTaskListener listener;

        ListenerAdapter(DownloadTaskListener listener) {
            this.listener = listener;
        }

        /**
         * Every callback passes through here, so getTaskId in the listener names the task that is
         * calling back.
         */
        private DownloadTaskListener of(BaseDownloadTask task) {
            listener.setTaskId(task.getId());
            return listener;
        }

        /**
         * Queued tasks stay silent until they start.
         */
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void started(BaseDownloadTask task) {
            of(task).onConnect();
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            // On resume startPoint is the share already on disk: 1,048,576 of 4,194,304 bytes
            // gives 25.
            of(task).onStart(new DownloadTask(task.getId(), task.getUrl(), task.getTargetFilePath()),
                    percent(soFarBytes, totalBytes));
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            of(task).onProgress(percent(soFarBytes, totalBytes));
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            of(task).onFinish(task.getTargetFilePath());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            of(task).onPaused();
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The listener gets the exception's message, which may be null.
            of(task).onFailure(e.getMessage());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // The same file is already downloading: its own listener keeps reporting.
        }
    }
}
