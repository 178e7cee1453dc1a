/*
 * Sends the user to system settings pages to grant notification access, app notifications,
 * system-settings writes, overlay display, accessibility or default-dialer rights, optionally with
 * a hint overlay shown by PermissionGuiderActivity. Most guides follow one order: return early if
 * PermissionChecker already reports the right, post the overlay at once unless isHuaweiOrHonor,
 * wrap the settings jump in a Runnable and hand it to DeferredTaskQueue.plan. On isHuaweiOrHonor
 * devices the overlay is posted only after the jump, 500 ms late. The needGuiderAnim flag lives in
 * the companion, so every instance and subclass shares it.
 */
package app.call.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.telecom.TelecomManager
import com.sollavex.global.GlobalApplication
import com.sollavex.global.permissionguide.PermissionGuiderActivity
import java.util.Locale

/**
 * 引导用户到系统设置页授予各项权限，按机型选择对应的引导实现
 */
open class PermissionGuider {

    companion object {
        /**
         * Shared by every guider: get() builds a new object on each call, so the flag must live
         * here to survive between calls.
         */
        private var needGuiderAnim = true

        @JvmStatic
        fun get(): PermissionGuider {
            // The brand is lowercased with a fixed locale, so the match does not depend on the
            // device language; an upper-case brand string still hits its lowercase case.
            when (Build.BRAND.lowercase(Locale.CHINA)) {
                "xiaomi" -> return XiaomiPermissionGuider()
                "huawei", "honor" -> return HuaweiAutoStartGuider()
                "oppo" -> return OppoPermissionGuider()
                "vivo" -> return VivoPermissionGuider()
            }
            // Brands with no case use the base guides unchanged.
            return PermissionGuider()
        }

        fun getNeedGuiderAnim() : Boolean {
            return needGuiderAnim
        }

        fun setNeedGuiderAnim(needGuideAnim : Boolean) {
            needGuiderAnim = needGuideAnim
        }
    }

    /**
     * This value decides both whether overlays are posted and the flag passed to plan in each
     * guide.
     */
    open fun isNeedGuiderAnim(): Boolean {
        return needGuiderAnim
    }

    /**
     * Writes the companion field, so the change applies to every guider, not only this instance.
     */
    fun setNeedGuiderAnim(needGuideAnim : Boolean) {
        needGuiderAnim = needGuideAnim
    }

    fun guideAccessNotification() {
        if (PermissionChecker.get().checkAccessNotification())
            return

        val guideTextCharSequence: CharSequence = accessNotificationText()
        // Other brands see the overlay before the jump; isHuaweiOrHonor devices see it only after
        // the settings page has opened.
        if (isNeedGuiderAnim() && !isHuaweiOrHonor()) {
            showGuideAnim(false, guideTextCharSequence)
        }

        val task = object : Runnable {
            override fun run() {
                val context = GlobalApplication.get()
                // NEW_TASK is required because the start comes from the application context, not
                // from an Activity; NO_HISTORY keeps the settings page off the back stack.
                val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                try {
                    context.startActivity(intent)
                    // Posted only after a successful start, with delay true, so the overlay
                    // arrives 500 ms later on top of the opened page.
                    if (isNeedGuiderAnim() && isHuaweiOrHonor()) {
                        showGuideAnim(true, guideTextCharSequence)
                    }
                } catch (e: ActivityNotFoundException) {
                    // 回退到系统设置内的通知使用权页面
                    val fallbackIntent = Intent()
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    // Used only when no activity handles the standard action: it names the
                    // settings app's notification access activity directly and asks it to show
                    // that fragment.
                    fallbackIntent.component = ComponentName("com.android.settings", "com.android.settings.Settings\$NotificationAccessSettingsActivity")
                    fallbackIntent.putExtra(":settings:show_fragment", "NotificationAccessSettings")
                    try {
                        context.startActivity(fallbackIntent)
                        if (isNeedGuiderAnim() && isHuaweiOrHonor()) {
                            showGuideAnim(true, guideTextCharSequence)
                        }
                    } catch (e2: Exception) {
                        // If the fallback also fails, only the stack trace is printed and no
                        // overlay is posted.
                        e2.printStackTrace()
                    }
                }
            }

        }
        // The flag is true when no overlay was posted before the jump, either because overlays are
        // off or because the device matches isHuaweiOrHonor; overlays on with another brand gives
        // false.
        DeferredTaskQueue.get().plan(task, !isNeedGuiderAnim() || isHuaweiOrHonor())
    }

    /**
     * 打开本应用的通知设置页
     */
    open fun guideShowNotification() {

        if (PermissionChecker.get().checkShowNotification())
            return

        if (isNeedGuiderAnim() && !isHuaweiOrHonor()) {
            showGuideAnim(false, showNotificationText())
        }

        val task = object : Runnable {
            override fun run() {
                // Below API 26 only a warning is logged, and no page or overlay is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val context = GlobalApplication.get()
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .putExtra("app_package", context.packageName)
                        .putExtra("app_uid", context.applicationInfo.uid)
                    try {
                        context.startActivity(intent)
                        if (isNeedGuiderAnim() && isHuaweiOrHonor()) {
                            showGuideAnim(true, showNotificationText())
                        }
                    } catch (e: Exception) {
                        // A failed start is only logged, and the post-jump overlay is skipped
                        // because the start threw before reaching it.
                        Logger.e("LePermissionGuider", e)
                    }

                } else {
                    Logger.w("LePermissionGuider", "sdk_int < O, but showNotification ?")
                }
            }
        }
        DeferredTaskQueue.get().plan(task, !isNeedGuiderAnim() || isHuaweiOrHonor())
    }

    /**
     * 修改系统所设 💬
     */
    open fun guideWriteSettings() {

        if (PermissionChecker.get().checkWriteSettings()) {
            return
        }

        if (isNeedGuiderAnim() && !isHuaweiOrHonor()) {
            showGuideAnim(false, writeSettingText())
        }

        Logger.d("LePermissionGuider", "goto---write_settins_trying.")
        val task = object : Runnable {
            override fun run() {
                // ACTION_MANAGE_WRITE_SETTINGS exists from API 23; on older versions the task only
                // logs a warning.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    // 修改系统所设  💬

                    // The data URI "package:" plus the package name scopes the page to this app.
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                        .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        .setData(Uri.parse("package:" + GlobalApplication.get().packageName))
                        .run {
                            try {
                                GlobalApplication.get().startActivity(this)
                                Logger.d("LePermissionGuider", "goto---write_settins_succeed.")
                                if (isNeedGuiderAnim() && isHuaweiOrHonor()) {
                                    showGuideAnim(true, writeSettingText())
                                }
                            } catch (e: Exception) {
                                Logger.d("LePermissionGuider", "goto---write_settins_failed.")
                                Logger.e("LePermissionGuider", e)
                            }
                        }
                } else {
                    Logger.w("LePermissionGuider", "sdk_int < M, but writeSettings ?")
                }
            }
        }
        // Same flag rule as the other guides: true when no overlay preceded the jump.
        DeferredTaskQueue.get().plan(task, !isNeedGuiderAnim() || isHuaweiOrHonor())
    }

    /**
     * 显示在其他应用上的悬浮窗
     */
    fun guideWindowManager() {
        if (PermissionChecker.get().checkWindowManager()) {
            return
        }

        if (isNeedGuiderAnim() && !isHuaweiOrHonor()) {
            showGuideAnim(false, windowManagerText())
        }

        // Below API 23 the task does nothing at all, not even a log line.
        val task = Runnable {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    // 悬浮窗功能

                val application = GlobalApplication.get()
                val permissionIntent =
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + application.packageName)
                    )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                    .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

                try {
                    GlobalApplication.get().startActivity(permissionIntent)
                    if (isNeedGuiderAnim() && isHuaweiOrHonor()) {
                        showGuideAnim(true, windowManagerText())
                    }
                    Logger.d("LePermissionGuider", "goto --windowmanager--successd")
                } catch (e: Exception) {
                    Logger.d("LePermissionGuider", "goto --windowmanager--exception")
                    Logger.e("LePermissionGuider", e)
                }
                // Logged whether or not the start succeeded.
                Logger.d("LePermissionGuider", "goto --windowmanager--finish")
            }
        }
        DeferredTaskQueue.get().plan(task, !isNeedGuiderAnim() || isHuaweiOrHonor())
    }

    /**
     * 设置为默认来电应用
     */
    open fun guideDefaultDialer() {

        // Unlike the other guides there is no PermissionChecker check, no overlay and no plan
        // call; the start runs at once, and any failure is only logged.
        try {
            // This intent will open the change default dialer dialog
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(
                    TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    GlobalApplication.get().packageName
                )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .run {
                    GlobalApplication.get().startActivity(this)
                }
        } catch (e : Exception) {
            Logger.e("LePermissionGuider", e)
        }
    }

    /**
     * Empty here, so on brands without an override this guide does nothing.
     */
    open fun guideAutoStart() {

    }

    open fun guideBackgroundStartActivity() {

    }

    open fun guideShowWhenLocked() {

    }

    /**
     * 无障碍服务设置
     */
    open fun guideAccessibility() {
        // This guide ignores needGuiderAnim: whenever the right is missing, an overlay is posted
        // before or after the jump depending on the brand.
        if (PermissionChecker.get().checkAccessibility()) {
            return
        }else {
            if (!isHuaweiOrHonor()) {
                showGuideAnim(false, accessibilityText())
            }
            val task = Runnable {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                try {
                    GlobalApplication.get().startActivity(intent)
                } catch (e: Exception) {
                    Logger.e("LePermissionGuider", e)
                }
                // This sits outside the try, so on isHuaweiOrHonor devices the delayed overlay is
                // posted even when the start threw.
                if (isHuaweiOrHonor()) {
                    showGuideAnim(true, accessibilityText())
                }
            }
            // True only for isHuaweiOrHonor, because every other brand has already had its overlay
            // posted above.
            DeferredTaskQueue.get()
                .plan(task, isHuaweiOrHonor())
        }
    }

    /**
     * Launches PermissionGuiderActivity with the hint text and a need_execute flag; it is posted
     * to a Handler by showGuideAnim.
     */
    private class GuideAnimRunnable(
        private val delay: Boolean,
        private val guideTextCharSequence: CharSequence
    ) : Runnable {

        override fun run() {
            val context = GlobalApplication.get()
            val intent = Intent(context, PermissionGuiderActivity::class.java)
            // need_execute is the inverse of delay: true for an overlay posted before the jump,
            // false for one posted 500 ms after it.
            intent.putExtra("need_execute", !delay)

            intent.putExtra("text", guideTextCharSequence)
            // Required because the start uses the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The single-argument form always means a pre-jump overlay with no delay.
     */
    open fun showGuideAnim(guideTextCharSequence: CharSequence) {
        showGuideAnim(false, guideTextCharSequence)
    }

    open fun showGuideAnim(delay: Boolean, guideTextCharSequence: CharSequence) {
        // Handler() binds to the calling thread's Looper, so callers must be on a looper thread.
        // delay true posts after 500 ms; false posts after 0 ms, which still queues the overlay
        // instead of running it inline.
        Handler().postDelayed(GuideAnimRunnable(delay, guideTextCharSequence), if (delay) 500 else 0)
    }

    fun showWhenLockedText():CharSequence {
        // Only one brand has a text here; every other brand falls to the else branch.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "xiaomi" -> "点击【锁屏显示】，然后允许"
            else -> ""
        }
    }

    fun backgroundStartActivityText():CharSequence {
        // Same shape as showWhenLockedText: one brand-specific text, with the else branch for the
        // rest.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "xiaomi" -> "点击【后台弹出界面】，然后允许"
            else -> ""
        }
    }

    /**
     * app权限设置界面
     */
    open fun guideBasePermissionSettings() {
        val application = GlobalApplication.get()
        val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
            .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // fromParts builds the same "package:" plus package name URI that the other guides build
        // with Uri.parse.
        settingIntent.data = Uri.fromParts("package", application.packageName, null)
        try {
            application.startActivity(settingIntent)
        } catch (e : Exception) {
            Logger.e("LePermissionGuider", e)
        }
    }

    private fun isHuaweiOrHonor(): Boolean {
        // The comparison ignores case, so it agrees with the lowercased brand matches in get() and
        // the text functions.
        return "huawei".equals(Build.BRAND, true) || "honor".equals(Build.BRAND, true)
    }

    fun accessNotificationText(): CharSequence {
        return "找到【亿来电】，启用它"
    }

    fun showNotificationText(): CharSequence {
        // Only one brand gets step-by-step text; the rest get the else text.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "oppo" -> "点击【通知管理】，再启用【允许通知】"
            else -> "找到【亿来电】，启用它"
        }

    }
    /**
     * 用于修改系统设置，的权限
     */
    fun writeSettingText(): CharSequence {
        // One branch groups four brands under a single text; unmatched brands get the else
        // wording.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "xiaomi" -> "点击【修改系统设置】，然后允许"
            "samsung" -> "启用【更改系统设置】"
            "htc", "oppo", "honor", "huawei" -> ("启用【允许修改系统设置】")
            else -> "启用【修改系统设置】"
        }

    }

    /**
     * 悬浮窗
     */
    fun windowManagerText(): CharSequence {
        // Brand-specific wording for the overlay right, with the else branch for brands not
        // listed.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "xiaomi" -> "点击【显示悬浮窗】，然后允许"
            "samsung" -> "启用【允许在其他应用的上层显示】"
            "oppo" -> "找到【亿来电】，启用它"
            "htc" -> "启用【允许置于其他应用程序之上】"
            else -> "启用【在其他应用上层显示】"
        }
    }

    /**
     * 自启动
     */
    fun autoStartText(): CharSequence {
        // Two separate branches return identical text; any other brand gets the generic else text.
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "huawei" -> "找到【亿来电】，点击改为【手动管理】，选中【允许自启动】并【确定】"
            "xiaomi" -> "找到【亿来电】，启用它"
            "honor" -> "找到【亿来电】，点击改为【手动管理】，选中【允许自启动】并【确定】"
            else -> "允许【自启动】"
        }
    }

    fun accessibilityText(): CharSequence {
        return when (Build.BRAND.lowercase(Locale.CHINA)) {
            "samsung" -> {
                // Only SDK exactly P (API 28) gets the longer path through installed services;
                // both lower and higher versions of that brand take the same text as the else
                // branch.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                    "点击【已安装的服务】，然后找到【亿来电】，启用它"
                else
                    "找到【亿来电】，点击它，然后启用"
            }
            else -> "找到【亿来电】，点击它，然后启用"
        }
    }
 }
