package app.call.util;

import android.support.annotation.Nullable;

import com.sollavex.global.table.Task;
import com.sollavex.integralwall.data.TrackingResult;

/**
 * Notify task progress result
 */
public interface TaskProgressListener {
    /**
     * Called when reporting the progress of a task has finished.
     */
    void onReportTaskProgressFinished(@Nullable TrackingResult result, Task task);

}
