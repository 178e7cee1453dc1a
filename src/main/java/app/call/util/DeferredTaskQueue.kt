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
     * With zero or several pending tasks nothing runs. The queue is cleared before the task runs,
     * so a task may plan the next one (a fallback guide).
     */
    fun execute() {
        val pending = ArrayList(tasks)
        Logger.d("PermissionGuiderToDo", "try to clear")
        tasks.clear()
        if (pending.size == 1) {
            pending[0].run()
        } else {
            Logger.w("PermissionGuiderToDo", "不只一个Runnable，不执行")
        }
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
