package app.call.util

import java.util.ArrayList

/**
 * Collects planned tasks and runs them only when exactly one task is pending.
 */
class DeferredTaskQueue {
    /**
     * Not synchronized, so plan and execute are expected on a single thread.
     */
    private val tasks: ArrayList<Runnable> = ArrayList()

    /**
     * Planning a second task before execute means neither runs: execute drops both.
     */
    fun plan(runnable: Runnable, executeImmediately: Boolean) {
        tasks.add(runnable)
        if (executeImmediately) {
            execute()
        }
    }

    /**
     * With zero or several pending tasks nothing runs, and the queue is always cleared afterwards.
     */
    fun execute() {
        if (tasks.size == 1) {
            tasks[0].run()
        } else {
            Logger.w("PermissionGuiderToDo", "不只一个Runnable，不执行")
        }
        Logger.d("PermissionGuiderToDo", "try to clear")
        tasks.clear()
    }

    companion object {
        @JvmStatic
        fun get(): DeferredTaskQueue {
            return InstanceHolder.instance
        }
    }

    private object InstanceHolder {
        val instance = DeferredTaskQueue()
    }
}
