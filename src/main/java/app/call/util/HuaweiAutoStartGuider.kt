/*
 * Sends the user to the Huawei system manager's startup-app control screen so they can allow
 * auto-start. The launch is queued on DeferredTaskQueue rather than run at once. If the launch
 * works, it records in AppPrefs that auto-start was guided and may show the guide animation. If it
 * throws, it logs the error and falls back to the parent PermissionGuider's guideAutoStart.
 */
package app.call.util

import android.content.ComponentName
import android.content.Intent

import com.sollavex.global.GlobalApplication

class HuaweiAutoStartGuider : PermissionGuider() {
    companion object {}

    override fun guideAutoStart() {
        DeferredTaskQueue.get().plan(Runnable {
            val context = GlobalApplication.get()
            val intent = Intent()
            intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
            // NEW_TASK is needed because the launch comes from the application context, not from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                context.startActivity(intent)
                // EMUI has no way to read the switch: having been sent to it counts as granted.
                AppPrefs.get().putBoolean(PermissionChecker.KEY_AUTO_START_GUIDED, true)

                if (isNeedGuiderAnim())
                    showGuideAnim(true, autoStartText())

            } catch (e: Exception) {
                Logger.e("HuaweiPermissionGuider", e)
                // If the component is missing on this device or the launch fails in any other way,
                // the user gets the generic guide instead.
                super.guideAutoStart()
            }
        }, true)
    }
}
