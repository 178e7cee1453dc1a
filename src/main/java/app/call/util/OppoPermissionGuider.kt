/*
 * Opens the settings app's installed-app details page for notification guidance and falls back to
 * the base notification guide if that start throws. The hint overlay goes through the overridden
 * single-argument showGuideAnim, which posts it only when isNeedGuiderAnim is true. The jump is
 * handed to DeferredTaskQueue.plan with a flag that is true exactly when no overlay was requested.
 */
package app.call.util

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import com.sollavex.global.GlobalApplication

class OppoPermissionGuider : PermissionGuider() {

    companion object {
    }

    override fun guideShowNotification() {
        showGuideAnim(showNotificationText())
        val task = object : Runnable {
            override fun run() {
                val context = GlobalApplication.get()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setComponent(ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"))
                    .putExtra("package", context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    context.startActivity(intent)
                } catch (e : Exception) {
                    Logger.e("OppoPermissionGuider", e)
                    // The base guide checks PermissionChecker again and schedules its own settings
                    // jump and overlay.
                    super@OppoPermissionGuider.guideShowNotification()
                }
            }
        }
        // Waits for the overlay when one was requested, else runs at once.
        DeferredTaskQueue.get().plan(task, !isNeedGuiderAnim())
    }

    open override fun showGuideAnim(guideTextCharSequence: CharSequence) {
        if (isNeedGuiderAnim()) {
            super.showGuideAnim(guideTextCharSequence)
        }
    }
 }
