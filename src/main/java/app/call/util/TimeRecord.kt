/*
 * Holds a counted time and tests it against TopAppTimeTracker's limit. Equal counts as over: a
 * limit of 60000 with a timestamp of 60000 gives true.
 */
package app.call.util

/**
 * Foreground time of the "kuaiShou" task's app counted since the task was started (timestamp, in
 * ms), kept in the task's extra. The task is done once it reaches TopAppTimeTracker's over time.
 */
class TimeRecord {
    var timestamp: Long = 0

    val isOverKuaishouTime: Boolean
        get() = timestamp >= TopAppTimeTracker.getTopAppOverTime()
}
