/*
 * Posts and cancels system notifications through one process-wide instance built on the
 * application context. Each notice is assembled from createBuilder, which on Android O and later
 * first registers the high-importance channel, and is then posted by showNotification under a
 * string key. That key maps to a stable numeric id in notificationIds, so posting the same key
 * again replaces the earlier notice and cancel can remove it.
 */
package app.call.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import com.sollavex.global.GlobalApplication
import com.torreza.callerid.MainActivity

internal class NoticeManager private constructor(context: Context?) {

    /**
     * Grows by one for each PendingIntent, so no two notices share a request code and
     * FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notice's intent.
     */
    private var requestCode = 100
    /**
     * Maps each key to its notification id. Entries are only ever added, not even removed by
     * cancel, so a key keeps its id for the life of the process.
     */
    private val notificationIds = HashMap<String, Int>()
    private val vibrationPattern = longArrayOf(10, 250, 220, 250)
    private var context: Context? = null
    private val notificationManager: NotificationManager?
    private val resources: Resources

    val manager: NotificationManager?
        get() = notificationManager

    init {
        this.context = context
        notificationManager = this.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        resources = this.context!!.getResources()
    }

    private fun createBuilder(): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered on every build. Registering an existing channel id again
            // does not change its importance or vibration settings.
            val channel = createChannel()
            builder = NotificationCompat.Builder(context!!, channel.getId())
        } else {
            builder = NotificationCompat.Builder(context)
        }
        return builder
    }


    fun notifyKuaiShou(context: Context, code: String) {
        Logger.d("NotifyManager", "notifyKuaiShou")
        //获取消息标题
        val title: String? = null
        //获取消息内容
        val message = GlobalApplication.get().getText(R.string.kuaishou_task_done)
        // The notice opens the main screen, whatever context (the usage service) posts it.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("task_notification_code", code)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The PendingIntent is created from the stored application context rather than from the
        // caller's context.
        val pending = PendingIntent.getActivity(this.context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = createBuilder()
            .setContentInfo("")
            .setContentTitle(title)
            .setWhen(System.currentTimeMillis())
            .setContentText(message)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker(message)
            .setAutoCancel(true)
            .setContentIntent(pending)
        // Priority only matters below Android O. From O on, the channel's IMPORTANCE_HIGH decides
        // how the notice is shown.
        builder.setPriority(Notification.PRIORITY_HIGH)
        val bigTextStyle = NotificationCompat.BigTextStyle(builder)
        bigTextStyle.bigText(message)
        val notification = bigTextStyle.build()
        // The key is fixed, so a second call replaces the previous notice instead of adding
        // another one.
        showNotification("kuaiShou", notification)
    }

    private fun showNotification(key: String, notification: Notification) {
        if (notificationManager != null) {
            notificationManager.notify(getOrAssignId(key, true), notification)
        }
    }

    fun cancel(key: String) {
        val id = notificationIds.get(key)
        id?.let {
            if (notificationManager != null) {
                notificationManager.cancel(it)
            }
        }

    }

    /**
     * Returns the id already stored for the key. Otherwise, when createOnDemand is set, it assigns
     * 10 plus the current map size (the first key gets 10, the second 11); if not set, it returns
     * -1. The lock makes the check and the insert one step, so two threads cannot give one key two
     * ids.
     */
    private fun getOrAssignId(key: String, createOnDemand: Boolean): Int {
        var id = -1
        synchronized(notificationIds) {
            if (notificationIds.containsKey(key)) {
                id = notificationIds[key]!!
            } else if (createOnDemand) {
                id = 10 + notificationIds.size
                notificationIds[key] = id
            }
        }
        return id
    }


    /**
     * This holder is loaded on the first access to instance, so the singleton is built lazily and
     * only once.
     */
    private object NoticeHolder {
        val instance = NoticeManager(GlobalApplication.get())
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(): NotificationChannel {
        var channel = NotificationChannel(NOTICE_CHANNEL_ID, NOTICE_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
        channel.enableVibration(true)
        channel.vibrationPattern = vibrationPattern
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
        notificationManager!!.createNotificationChannel(channel)
        return channel
    }


    companion object NoticeCompanion {
        val NOTICE_CHANNEL_ID = GlobalApplication.get().packageName + "_id"
        val NOTICE_CHANNEL_NAME = GlobalApplication.get().resources.getString(R.string.notice_channel_name)!!

        @JvmStatic
        val instance: NoticeManager
            get() = NoticeHolder.instance
    }
}
