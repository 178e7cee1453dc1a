/*
 * Callback through which a click on a task hands that Task to the listener.
 */
package app.call.util;

import com.sollavex.global.table.Task;

public interface TaskClickListener {
    void onTaskClick(Task task);
}
