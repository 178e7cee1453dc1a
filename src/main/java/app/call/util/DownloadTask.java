/*
 * An immutable record that DownloadManager's adapter fills when a task connects, holding
 * FileDownloader's id, the source url and the target file path.
 */
package app.call.util;

/**
 * One download kept by DownloadManager: where the file comes from and where it goes.
 */
public class DownloadTask {

    private final int id;
    private final String url;
    private final String path;

    DownloadTask(int id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
