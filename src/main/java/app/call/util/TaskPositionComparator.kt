/*
 * Orders tasks by ascending position, returning -1, 1 or 0 from the sign of the difference.
 */
package app.call.util

import com.sollavex.global.table.Task

import java.util.Comparator

internal object TaskPositionComparator : Comparator<Task> {
    override fun compare(o1: Task, o2: Task): Int {
        return if (o1.position - o2.position < 0) -1
        else if (o1.position - o2.position > 0) 1 else 0
    }
}
