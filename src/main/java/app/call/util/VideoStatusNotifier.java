/*
 * A single process-wide Observable that pushes a changed Video to each registered observer.
 */
package app.call.util;

import com.sollavex.global.table.Video;

import java.util.Observable;

public class VideoStatusNotifier extends Observable {
    private static volatile VideoStatusNotifier instance;

    /**
     * Creates the shared instance on the first call only.
     */
    public static synchronized VideoStatusNotifier getInstance() {
        if (instance == null) {
            synchronized (VideoStatusNotifier.class) {
                if (instance == null) {
                    instance = new VideoStatusNotifier();
                }
            }
        }
        return instance;
    }

    public void updateStatus(Video video) {
        // Observable sends nothing while its changed flag is clear, so setChanged must come before
        // each notify. notifyObservers clears the flag again.
        setChanged();
        notifyObservers(video);
    }
}
