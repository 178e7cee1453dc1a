/*
 * Shows the task wall: the user's balance, a task list loaded through the withdraw presenter, and
 * the action each task starts. The presenter answers through supportedTasksLoaded, balanceLoaded
 * and withdrawalsLoaded. supportedTasksLoaded filters the tasks, orders them and sets their
 * status, then keeps that same list in mTasks and hands it to a TaskWallAdapter; later steps find
 * the adapter again through R.id.wall_tasks to redraw rows. The kuaiShou task measures foreground
 * time of com.smile.gifmaker against a baseline stored in AppPrefs. The videoads task counts up
 * once a second through RefreshHandler messages until its watch time is over. Build the fragment
 * with newInstance, because onViewCreated reads the arguments with !!.
 */
package app.call.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback
import com.sollavex.global.GlobalApplication
import com.sollavex.global.table.Task
import com.sollavex.global.topapp.AppTopData
import com.sollavex.global.topapp.UsageStatsService
import com.sollavex.integralwall.data.BalanceResult
import com.sollavex.integralwall.data.HistoryData
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.WallDownloadData
import com.sollavex.integralwall.data.WallUser
import com.sollavex.integralwall.dialog.GuideDialog
import com.sollavex.integralwall.download.WallDownloadActivity
import com.sollavex.integralwall.getmoney.GetGoldHistoryActivity
import com.sollavex.integralwall.getmoney.GetMoneyActivity
import com.sollavex.integralwall.ui.LeWebViewActivity
import com.sollavex.integralwall.ui.VideoRewardActivity

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Collections

/**
 * Row taps arrive through TaskClickListener.onTaskClick, and presenter results arrive through the
 * WithdrawView callbacks.
 */
class WallMainFragment : BaseFragment(), TaskClickListener,
        WithdrawContract.WithdrawView {
    /**
     * Carries the videoads tick and the delayed runnables. It is created in onViewCreated or
     * checkWithdrawals and set to null in onDestroy, so every use goes through ?.
     */
    var mHandler: RefreshHandler? = null
    private var presenter: WithdrawContract.WithdrawPresenter? = null
    private var adContainer: LinearLayout? = null
    private var needGuide: Boolean = false
    /**
     * A single TimeRecord shared by updateKuaishouTaskState and refreshKuaishouExtra. The kuaiShou
     * task's extra points at this same object, so later timestamp writes also show through
     * task.extra.
     */
    private var kuaishouExtra: TimeRecord? = null
    /**
     * Stays false until the first onResume, which is how onResume skips its refresh on that first
     * call.
     */
    private var resumedBefore: Boolean = false
    /**
     * The same list instance built in supportedTasksLoaded and given to the adapter. It is null
     * until the first load, and notifyKuaishouReward checks that null to decide whether to wait.
     */
    var mTasks: List<Task>? = null
    /**
     * Set when notifyKuaishouReward arrives before any task list; supportedTasksLoaded clears it
     * and replays the call.
     */
    private var kuaishouRewardPending = false
    /**
     * Registered with the local broadcast manager in onViewCreated and removed in onDestroy. It
     * reloads the balance on action_update_money and ignores any other action.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                if (action != null) {
                    when (action) {
                        "action_update_money" -> presenter?.loadBalance()
                    }
                }
            }
        }
    }
    /**
     * Guard for startGameSeven: a tap turns it off, and the handler turns it back on 300 ms later.
     */
    var enableClick = true
    /**
     * Set to false and then back to true around starting the download screen in
     * requestDownloadPermissions.
     */
    var downloadTaskClickble = true

    @Synchronized
    private fun startGameSeven() {
        if (!enableClick) {
            Logger.d(logTag, "can not click")
            return
        }

        enableClick = false
        mHandler?.postDelayed({ enableClick = true }, 300L)

        val intent = Intent(activity, LeWebViewActivity::class.java)
        intent.putExtra("game_type", 2)
        startActivity(intent)

        // without a handler nothing would re-enable the click
        if (mHandler == null) {
            enableClick = true
        }
    }

    /**
     * Refreshes the elapsed time, then acts as if the first "kuaiShou" task was clicked. That
     * click shows the reward dialog once the task carries a TimeRecord. Before the task list has
     * arrived (a cold start from the done notice) it waits for supportedTasksLoaded.
     */
    fun notifyKuaishouReward() {
        if (mTasks == null) {
            kuaishouRewardPending = true
            return
        }
        // Copies the current foreground time into the kuaiShou TimeRecord before clickKuaishou
        // checks it.
        refreshKuaishouExtra()
        mTasks?.let {
            for (task: Task in it) {
                if (task.code == "kuaiShou") {
                    clickKuaishou(task)
                    break
                }
            }
        }
    }

    override fun setPresenter(presenter: WithdrawContract.WithdrawPresenter?) {
        this.presenter = presenter
    }

    /**
     * Has three outcomes. A task that already holds a TimeRecord goes to the reward path. On
     * Lollipop and up without usage access, it opens the usage access settings with request code
     * 101, which onActivityResult handles. Otherwise it sets the adapter's kuaiShou row to status
     * 2 and loads an ad; the start dialog appears only if the ad loads.
     */
    fun clickKuaishou(task: Task?) {
        if (task?.extra != null && task.extra is TimeRecord) {
            showKuaishouReward(task)
            return
        }

        // Stops when the host activity is not available, because the ad and the dialog below are
        // built on it.
        if (!ActivityUtils.isAvailable(activity)) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !AppUtils2.canReadUsageStats(activity) && AppUtils2.hasNoUsageAccess(activity)) {
            StatTracker.event("shop_task_kwaiaccept")
            startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 101)
            return
        }

        val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                .adapter as TaskWallAdapter
        taskAdapter.updateKuaishouTaskStatus(2)

        // Full-size ad host with a white background, passed to both the ad view and the start
        // dialog.
        val adContainer: FrameLayout = FrameLayout(activity)
        adContainer.layoutParams = ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT)
        adContainer.setBackgroundResource(R.color.white)
        val adView: AdView = AdViewFactory.getAdView(
                1, activity,
                adContainer, object : AdListener() {
            override fun onADLoaded() {
                val dialog: GuideDialog = GuideDialog(activity,
                        GuideDialog.GuideParams(getString(R.string.wall_task_kuaishou_open_success),
                                0, GuideDialog.GuideDialogEnum.Kuaishou),
                        object : GuideDialog.OnGuideButtonClickListener {
                            override fun onGuideButtonClick(dialog: GuideDialog?) {
                                StatTracker.event("shop_task_kwaistart")
                                // Stores today's total foreground time of com.smile.gifmaker as
                                // the new baseline, so updateKuaishouTaskState counts elapsed time
                                // from this moment.
                                var taskTime = AppUtils2.getAppTotalFrontTime("com.smile.gifmaker",
                                        DateUtils.getTodayMillis())
                                AppPrefs.get().putLastTaskKuaishouEndTime(taskTime)
                                openKuaishouOrDownload()

                                dialog?.dismiss()
                            }
                        })
                dialog.setAdview(adContainer)
                dialog.show()
            }

            // Without an ad the start dialog never appears, and the row keeps the status 2 set
            // above.
            override fun onNoAD() {
                ToastUtils.showShort(activity, R.string.init_failed)
            }
        }, "YOUR_AD_POSITION_ID")
        adView.setPosition("coin_native")
        adView.loadAd()
    }

    /**
     * Shows the reward dialog only when the TimeRecord reports isOverKuaishouTime; otherwise it
     * only writes a log line.
     */
    private fun showKuaishouReward(task: Task) {
        val extra: TimeRecord = task.extra as TimeRecord
        if (extra.isOverKuaishouTime) {
            MoneyDialogUtil.showGetMoneyDialog(activity, task, object : MoneyDialogUtil.RewardListener() {
                override fun onReportSuccess(task: Task?, result: TrackingResult?) {
                    StatTracker.event("shop_coindialog_kwai")
                    // After a successful report, tracking restarts from zero. The top apps are
                    // cleared and the notice is cancelled. The baseline becomes today's current
                    // foreground total, and the row gets a TimeRecord with timestamp 0.
                    GlobalApplication.get().topApps.clear()
                    NoticeManager.instance.cancel("kuaiShou")

                    val runningTimeMills: Long = AppUtils2.getAppTotalFrontTime("com.smile.gifmaker",
                            DateUtils.getTodayMillis())
                    AppPrefs.get().putLastTaskKuaishouEndTime(runningTimeMills)

                    val taskTime = TimeRecord()
                    taskTime.timestamp = 0
                    val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                            .adapter as TaskWallAdapter
                    taskAdapter.updateKuaishouTask(taskTime)

                    val topApp = GlobalApplication.get().getTopApp("com.smile.gifmaker")
                    topApp?.during = 0
                    topApp?.frontStartTime = System.currentTimeMillis()
                    activity?.startService(Intent(activity, UsageStatsService::class.java))
                }

                override fun onReportFailed(task: Task?, result: TrackingResult?) {
                    if (result != null) {
                        // Result code 30200 shows the task_limit text; any other code, or a null
                        // result, shows request_error.
                        if (30200 == result.code) {
                            ToastUtils.showShort(activity, R.string.task_limit)
                        } else {
                            ToastUtils.showShort(activity, R.string.request_error)
                        }
                        return
                    }
                    ToastUtils.showShort(activity, R.string.request_error)
                }

                // Choosing the double reward opens VideoRewardActivity for this task.
                override fun getDoubleClick(task: Task?) {
                    task?.let {
                        showDoubleRewardVideo(it)
                    }
                }

                override fun getDoubleAlreadyClick(task: Task?) {
                    super.getDoubleAlreadyClick(task)
                }

                override fun getMoreTaskClick(task: Task?) {
                    super.getMoreTaskClick(task)
                }

            })
        } else {
            Logger.d(logTag, "kuaishou task is running")
        }
    }

    private fun showDoubleRewardVideo(task: Task) {
        VideoRewardActivity.toDoubleRewardActivity(activity, task)
    }

    /**
     * Sets the kuaiShou task's status from state kept outside the list: 3 without usage access, 2
     * when the stored baseline is -1, and 1 otherwise. With status 1 it also computes the
     * foreground time since the baseline. For example, a baseline of 600000 ms and a today total
     * of 900000 ms give 300000 ms. That value goes into kuaishouExtra and into the
     * com.smile.gifmaker entry of topApps.
     */
    private fun updateKuaishouTaskState(task: Task) {
        if (!AppUtils2.canReadUsageStats(activity) && AppUtils2.hasNoUsageAccess(activity)) {
            task.status = 3
            return
        }
        val lastTaskKuaishouEndTime = AppPrefs.get().lastTaskKuaishouEndTime
        if (lastTaskKuaishouEndTime == -1L) {
            task.status = 2
        } else {
            task.status = 1

            var elapsed = AppUtils2.getAppTotalFrontTime("com.smile.gifmaker",
                    DateUtils.getTodayMillis())
            // A negative result means today's total is below the baseline. For example, a baseline
            // of 600000 and a total of 200000 give -400000, so the baseline is reset to 200000 and
            // elapsed to 0.
            elapsed -= lastTaskKuaishouEndTime
            if (elapsed < 0) {
                AppPrefs.get().putLastTaskKuaishouEndTime(elapsed +
                        lastTaskKuaishouEndTime)
                elapsed = 0
            }

            val data: AppTopData = AppTopData()
            data.during = elapsed
            data.packegeName = "com.smile.gifmaker"
            data.frontStartTime = System.currentTimeMillis()

            if (kuaishouExtra == null) {
                kuaishouExtra = TimeRecord()
            }
            kuaishouExtra!!.timestamp = elapsed
            task.extra = kuaishouExtra

            // UsageStatsService is started only while isOverKuaishouTime is still false.
            if (!kuaishouExtra!!.isOverKuaishouTime) {
                activity?.startService(Intent(activity, UsageStatsService::class.java))
            }

            // indexOf compares with equals, since data is a new object. A match is updated in
            // place; otherwise the new entry is appended.
            val index = GlobalApplication.get().topApps.indexOf(data)
            if (index >= 0) {
                GlobalApplication.get().topApps[index].during = elapsed
                GlobalApplication.get().topApps[index].frontStartTime = System.currentTimeMillis()
            } else {
                GlobalApplication.get().topApps.add(data)
            }
        }
    }

    /**
     * If com.smile.gifmaker is installed, it sets every kuaiShou task to status 1. When a launch
     * intent exists, it then launches the package and restarts the baseline and the top app entry
     * from now. If the package is not installed, it downloads it when the download helper has an
     * entry for it, and otherwise shows please_install_kuaishou.
     */
    private fun openKuaishouOrDownload() {
        if (AppUtils2.isInstalled(activity, "com.smile.gifmaker")) {
            mTasks?.let {
                for (taskInList: Task in it) {
                    if (taskInList.code == "kuaiShou") {
                        taskInList.status = 1
                    }
                }
            }

            val activity = activity
            val pm: PackageManager? = activity?.packageManager
            if (pm != null) {
                val intent: Intent? = pm.getLaunchIntentForPackage("com.smile.gifmaker")
                if (intent != null) {
                    activity?.startService(Intent(activity, UsageStatsService::class.java))
                    startActivity(intent)

                    val runningTimeMills: Long = AppUtils2.getAppTotalFrontTime("com.smile.gifmaker",
                            DateUtils.getTodayMillis())
                    AppPrefs.get().putLastTaskKuaishouEndTime(runningTimeMills)
                    val topApp = GlobalApplication.get().getTopApp("com.smile.gifmaker")
                    topApp?.during = 0
                    topApp?.frontStartTime = System.currentTimeMillis()
                }
            }
        } else {
            val downloadEntry: WallDownloadData? = WallDownloadHelper.getInstance().getAdPackage("com.smile.gifmaker")
            if (downloadEntry != null) {
                WallDownloadHelper.getInstance().downloadApp(downloadEntry)
            } else {
                ToastUtils.showShort(context, R.string.please_install_kuaishou)
            }
        }
    }

    /**
     * Pushes the top app's current foreground duration into the kuaiShou row. It stops early when
     * there is no kuaiShou task, when it reaches a kuaiShou task with status 2, or when getTopApp
     * returns null.
     */
    private fun refreshKuaishouExtra() {
        var has: Boolean = false
        mTasks?.let {
            for (task: Task in it) {
                if (task.code == "kuaiShou") {
                    has = true
                    if (task.status == 2) {
                        return
                    }
                }
            }
        }
        if (!has) {
            return
        }

        val data = GlobalApplication.get().getTopApp("com.smile.gifmaker")
        if (data != null) {
            if (kuaishouExtra == null) {
                kuaishouExtra = TimeRecord()
            }
            kuaishouExtra!!.timestamp = data.during
            val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                    .adapter as TaskWallAdapter
            taskAdapter.updateKuaishouTask(kuaishouExtra!!)
        }
    }

    /**
     * The first resume skips the refresh; each later resume refreshes the kuaiShou time and the
     * phone number row. A reward ad is loaded on every resume while the activity is available.
     */
    override fun onResume() {
        super.onResume()
        if (resumedBefore) {
            refreshKuaishouExtra()
            updatePhoneNumberTask()
        }

        if (!resumedBefore) {
            resumedBefore = true
        }

        availableActivity?.let {
            AdLoadUtil.loadRewardAd(it)
        }
    }

    /**
     * Acts only when isSettedYiShow is set and the row is not yet at status 0. It then sets status
     * 0, moves the task to the end and redraws that row. The cast works because mTasks holds the
     * MutableList passed to supportedTasksLoaded.
     */
    private fun updatePhoneNumberTask() {
        mTasks?.let {
            for (task: Task in it) {
                if (task.code == "showPhoneNumber") {
                    val yishowSetted = AppPrefs.get().isSettedYiShow
                    if (yishowSetted && task.status != 0) {
                        task.status = 0

                        movePhoneNumberTaskLast(it as MutableList<Task>)
                        val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                                .adapter as TaskWallAdapter
                        taskAdapter.updateTaskStatus(task.status, "showPhoneNumber")
                        return
                    }
                }
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            presenter?.loadBalance()
        }
    }

    /**
     * Request 101 returns from the usage access settings opened in clickKuaishou; if usage stats
     * can now be read, the kuaiShou row gets status 2. Request 100 with RESULT_OK either raises
     * the daily video count or restarts the videoads countdown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101) {
            Logger.d(logTag, "onActivityResult:UsageStats permission${Activity.RESULT_OK == resultCode}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && (AppUtils2.canReadUsageStats(activity) || !AppUtils2.hasNoUsageAccess(activity))) {
                val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                        .adapter as TaskWallAdapter
                taskAdapter.updateKuaishouTaskStatus(2)
            }
        } else if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                Logger.d(logTag, "onActivityResult double")
                // isSeeVideoLimitReached must run first, because it reloads todaySeeVideoTimes
                // from AppPrefs and the lines below parse that field.
                if (!isSeeVideoLimitReached()) {
                    Logger.d(logTag, "see video not over 3 times")
                    // The stored value has the form "millis;count". Below the limit, the count
                    // goes up and the method returns. For example, "t;1" with t today becomes
                    // "now;2", while a missing value or one from another day starts at "now;1".
                    if (TextUtils.isEmpty(todaySeeVideoTimes) || !todaySeeVideoTimes.contains(";")) {
                        AppPrefs.get().putTodaySeeVideoTimes(System.currentTimeMillis().toString() + ";" + 1)
                    } else {
                        if (DateUtils.isToday(java.lang.Long.parseLong(todaySeeVideoTimes.split(";")[0]))) {
                            var todayTime = Integer.parseInt(todaySeeVideoTimes.split(";")[1])
                            AppPrefs.get().putTodaySeeVideoTimes(System.currentTimeMillis().toString() + ";" + (++todayTime))
                        } else {
                            AppPrefs.get().putTodaySeeVideoTimes(System.currentTimeMillis().toString() + ";" + 1)
                        }
                    }

                    return
                }

                // The videoads row restarts only once the limit is reached. It gets running time
                // 0, status 1 and a single fresh tick chain, because removeMessages drops any
                // pending tick first.
                mTasks?.let {
                    for (i in it.indices) {
                        if (it[i].code == "videoads") {
                            it[i].runningDuring = 0
                            it[i].status = 1
                            val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                                    .adapter as TaskWallAdapter
                            taskAdapter.updateItem(i)
                            mHandler?.removeMessages(MSG_INTERVAL)
                            mHandler?.sendEmptyMessageDelayed(MSG_INTERVAL, MSG_INTERVAL_DURING)
                            break
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Holds the AppPrefs value as read by the latest isSeeVideoLimitReached call.
     */
    var todaySeeVideoTimes = ""
    /**
     * Returns true when the stored day is today and its count is 2 or more. For example, "t;2"
     * with t today gives true. The same value from another day gives false, as does an empty value
     * or one without ";".
     */
    private fun isSeeVideoLimitReached(): Boolean {
        todaySeeVideoTimes = AppPrefs.get().todaySeeVideoTimes
        Logger.d(logTag, "todaySeeVideoTimes:" + todaySeeVideoTimes)
        if (!TextUtils.isEmpty(todaySeeVideoTimes) && todaySeeVideoTimes.contains(";")) {
            val todaySeeVideoTime = todaySeeVideoTimes.split(";")
            if (DateUtils.isToday(java.lang.Long.parseLong(todaySeeVideoTime[0]))) {
                if (Integer.parseInt(todaySeeVideoTime[1]) >= 2) {
                    Logger.d(logTag, "today see video over 3 times")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Asks for external storage write and phone state permissions. Any denied result stops here; a
     * null result array counts as granted, since the loop never runs. On success, the download
     * helper is initialised before WallDownloadActivity starts.
     */
    private fun requestDownloadPermissions() {
        PermissionUtil.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                object : PermissionUtil.PermissionCallback {
                    override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?) {
                        grantResults?.let {
                            for (grantResult: Int in it) {
                                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                    return
                                }
                            }
                        }

                        downloadTaskClickble = false
                        WallDownloadHelper.getInstance().init(activity as Activity)
                        startActivity(Intent(activity, WallDownloadActivity::class.java))
                        downloadTaskClickble = true
                    }
                })
    }

    /**
     * Main load path. Tasks are removed through the iterator, because removing from a list while
     * looping over it with for-in throws ConcurrentModificationException. Filtering happens before
     * crazy_777 is added, so that row stays even though isSupportedTask does not list it.
     */
    override fun supportedTasksLoaded(tasks: MutableList<Task>?) {
        if (!ActivityUtils.isAvailable(activity)) {
            return
        }

        tasks?.let {
            val iterator: MutableIterator<Task> = it.iterator()
            while (iterator.hasNext()) {
                val task: Task = iterator.next()

                if (!isSupportedTask(task)) {
                    iterator.remove()
                }
            }
        }

        // mTasks and the adapter share this one list, so later status changes are made on the same
        // Task objects.
        mTasks = tasks

        tasks?.let {
            // The order matters: sort first, then move the phone number task to the end, then
            // insert crazy_777 at index 3. Statuses here are still the loaded ones, because the
            // loop below sets them afterwards.
            sortTasksByPosition(it)
            movePhoneNumberTaskLast(it)
            addCrazySevenTask(it)
        }

        val infoIv: ImageView = requireView().findViewById(R.id.empty_iv)
        // The empty image shows only for a null or empty list, counted after crazy_777 may have
        // been added.
        infoIv.visibility = if (tasks == null || tasks.isEmpty()) View.VISIBLE else View.GONE

        tasks?.forEach {
            when (it.code) {
                "showPhoneNumber" -> {
                    val yishowSetted = AppPrefs.get().isSettedYiShow
                    if (yishowSetted) {
                        it.status = 0
                    } else {
                        it.status = 2
                    }
                }

                "kuaiShou" -> updateKuaishouTaskState(it)

                "videoads" -> {
                    val watchVideo = AppPrefs.get().lastWatchVideo
                    // Time since the last recorded watch. If isOverRewardWatchVideoTime holds, the
                    // row gets status 0; otherwise it counts up once a second.
                    it.runningDuring = System.currentTimeMillis() - watchVideo
                    if (it.isOverRewardWatchVideoTime) {
                        it.status = 0
                    } else {
                        it.status = 1
                        // The pending tick is a message, so removeMessages drops it and one chain
                        // runs.
                        mHandler?.removeMessages(MSG_INTERVAL)
                        mHandler?.sendEmptyMessageDelayed(MSG_INTERVAL, MSG_INTERVAL_DURING)
                    }
                }

                "answerCall" -> it.status = 0

                "importVideo" -> it.status = 0

                else -> it.status = 0
            }
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.wall_tasks)
        recyclerView.adapter = TaskWallAdapter(activity, tasks, this)
        // Replays an early notifyKuaishouReward. This happens after the adapter is set, because
        // the reward path reads the adapter from the RecyclerView.
        if (kuaishouRewardPending && tasks != null) {
            kuaishouRewardPending = false
            notifyKuaishouReward()
        }
    }

    /**
     * Adds the crazy_777 row and shows the crazy_7_iv banner only when a download task is present;
     * otherwise the banner is hidden.
     */
    private fun addCrazySevenTask(tasks: MutableList<Task>?) {
        var hasDownloadAd = false
        tasks?.let {
            for (task: Task in it) {
                if ("download" == task.code) {
                    hasDownloadAd = true
                }
            }
        }

        if (hasDownloadAd) {
            val adIv: ImageView = requireView().findViewById(R.id.crazy_7_iv)
            adIv.visibility = View.VISIBLE

            val taskSeven: Task = Task()
            taskSeven.code = "crazy_777"
            taskSeven.name = getString(R.string.task_crazy_777)
            taskSeven.redirectUrl = ApiUrls2.crazy777Url
            // Fourth in the list, or last when fewer than three tasks come before it.
            tasks?.add(Math.min(3, tasks.size), taskSeven)

        } else {
            val adIv: ImageView = requireView().findViewById(R.id.crazy_7_iv)
            adIv.visibility = View.GONE
        }
    }

    /**
     * The loop does not break, so if several showPhoneNumber tasks exist, the last one is picked.
     * It moves only when its status is 0 and isSettedYiShow is set. For example, [download,
     * showPhoneNumber, videoads] becomes [download, videoads, showPhoneNumber].
     */
    private fun movePhoneNumberTaskLast(tasks: MutableList<Task>?) {
        var phoneNumberTask: Task? = null
        tasks?.let { it ->
            for (task: Task in it) {
                if (task.code == "showPhoneNumber") {
                    phoneNumberTask = task
                }
            }
        }
        Logger.d(logTag, "task:" + tasks)
        phoneNumberTask?.let {
            if (it.status == 0) {
                if (AppPrefs.get().isSettedYiShow) {
                    tasks?.remove(it)
                    tasks?.add(it)
                }
            }
        }
        Logger.d(logTag, "task:" + tasks)
    }

    /**
     * Gives fixed positions 0, 1 and 2 to download, videoads and turnTable; other tasks keep their
     * loaded position. Collections.sort is stable, so tasks with equal positions keep their
     * relative order.
     */
    private fun sortTasksByPosition(tasks: List<Task>?) {
        tasks?.forEach {
            when (it.code) {
                "download" -> it.position = 0
                "videoads" -> it.position = 1
                "turnTable" -> it.position = 2
            }
        }
        Collections.sort(tasks, TaskPositionComparator)
    }

    /**
     * Any code not listed here is dropped by supportedTasksLoaded.
     */
    private fun isSupportedTask(task: Task): Boolean {
        return when (task.code) {
            "turnTable", "answerCall", "showPhoneNumber", "kuaiShou",
            "videoads", "download", "importVideo" -> true
            else -> false
        }
    }

    fun setChangeTabListener(changeTabListener: TabSwitcher) {
        this.changeTabListener = changeTabListener
    }

    /**
     * A null list leaves the views unchanged. The coin and today counts drop the fraction with
     * toInt, so 12.9 shows as "12". The currency value uses the DecimalFormat pattern held in
     * R.string.almost_xx_yuan.
     */
    override fun balanceLoaded(data: MutableList<BalanceResult.Data>?) {
        data?.let {
            // An asset type missing from the answer counts as 0.
            val coinsCountTv: TextView = requireView().findViewById(R.id.wall_coins_count)
            coinsCountTv.text = (BalanceUtils.currentBalance(it)?.balance ?: 0.0).toInt().toString()
            val todayCountTv: TextView = requireView().findViewById(R.id.wall_coins_count_today)
            todayCountTv.text = (BalanceUtils.todayBalance(it)?.balance ?: 0.0).toInt().toString()

            val twoSpaceDecimal = DecimalFormat(getString(R.string.almost_xx_yuan))
            val goldCountTv: TextView = requireView().findViewById(R.id.convert_2_rmb_text)
            goldCountTv.visibility = View.VISIBLE
            goldCountTv.text = twoSpaceDecimal.format(BalanceUtils.currencyBalance(it)?.balance ?: 0.0)
            alignGoldCountLayout()
        }
    }

    /**
     * Waits for the next layout pass, because widths are 0 before it, and removes itself after one
     * run. The margin is where a view as wide as the gold layout ends when centred across the coin
     * layout. For example, a coin width of 300 and a gold width of 100 give (300 - 100) / 2 + 100
     * = 200, minus 7 dp.
     */
    private fun alignGoldCountLayout() {
        val goldCountLayout: RelativeLayout = requireView().findViewById(R.id.gold_count_layout)
        goldCountLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val goldCountLayout: RelativeLayout = requireView().findViewById(R.id.gold_count_layout)
                goldCountLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val coinCountLayout: RelativeLayout = requireView().findViewById(R.id.wall_coins_count_layout)
                val leftMargin: Int = (coinCountLayout.width -
                        goldCountLayout.width) / 2 +
                        goldCountLayout.width
                val rmbTv: TextView = requireView().findViewById(R.id.convert_2_rmb_text)
                val layoutParams: RelativeLayout.LayoutParams = rmbTv.layoutParams as
                        RelativeLayout.LayoutParams
                layoutParams.leftMargin = leftMargin - DensityUtils2.dp2px(7F)
                rmbTv.layoutParams = layoutParams
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wall_main, container, false)
    }

    /**
     * setupClickListeners calls updateUser, whose balance and task loads go through presenter.
     * Those loads run only if setPresenter has been called by that point.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitleBar(activity, requireView().findViewById(R.id.wall_top))

        val recyclerView: RecyclerView = requireView().findViewById(R.id.wall_tasks)
        // Vertical scrolling is turned off on the task list.
        recyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        WallMainPresenter(this)

        adContainer = LinearLayout(activity)

        setupClickListeners()

        mHandler = RefreshHandler(this)
        val filter: IntentFilter = IntentFilter()
        filter.addAction("action_update_money")
        LocalBroadcastManager.getInstance(activity as Context)
                .registerReceiver(actionReceiver, filter)

        // Arguments are read only on a fresh create; arguments!! throws if no arguments were set.
        if (savedInstanceState == null) {
            needGuide = arguments!!.getBoolean(KEY_IS_NEED_GUIDE)
        }
    }

    /**
     * Wires the header buttons and the banner, shows the current WallSession user, and asks the
     * feedback API for the unread count, which is only logged.
     */
    private fun setupClickListeners() {
        val button: Button = requireView().findViewById(R.id.wall_getmoney)
        button.setOnClickListener {
            val intent: Intent = Intent(activity, GetMoneyActivity::class.java)
            StatTracker.event("Cash_Click")
            activity.startActivity(intent)
        }

        val historyButton: Button = requireView().findViewById(R.id.wall_getmoney_history)
        historyButton.setOnClickListener {
            val intent: Intent = Intent(activity, GetGoldHistoryActivity::class.java)
            activity.startActivity(intent)
        }

        val playBtn: ImageView = requireView().findViewById(R.id.crazy_7_iv)
        playBtn.setOnClickListener {
            StatTracker.event("game_seven_bigbanner")
            startGameSeven()
        }

        val loginBtn: ImageView = requireView().findViewById(R.id.wall_header)
        loginBtn.setOnClickListener { checkLoginBeforeAction() }

        val nameTv: TextView = requireView().findViewById(R.id.wall_name)
        nameTv.setOnClickListener { checkLoginBeforeAction() }

        updateUser(WallSession.wallUser)


        val contact = requireView().findViewById<TextView>(R.id.wall_feedback)
        contact.setOnClickListener(FeedbackClickListener)
        FeedbackAPI.getFeedbackUnreadCount(object : IUnreadCountCallback {
            override fun onError(errorCode: Int, errorMessage: String?) {
                Logger.d(logTag, "onError:$errorCode ----" + errorMessage)
            }

            override fun onSuccess(count: Int) {
                Logger.d(logTag, "unread count:$count")
            }
        })
    }

    /**
     * Shows WallLoginDialog when there is no user, or when the user has an empty token or is not
     * registered. A registered user with a token only gets a log line. Without a network
     * connection, a toast is shown instead.
     */
    private fun checkLoginBeforeAction() {
        StatTracker.event("Shop_User")
        if (NetworkUtils2.isConnected()) {
            if (WallSession.wallUser == null) {
                var loginDialog = WallLoginDialog(activity)
                loginDialog.show()
                return
            }
            WallSession.wallUser?.let {
                if (TextUtils.isEmpty(it.token) || !it.isRegist()) {
                    var loginDialog = WallLoginDialog(activity)
                    loginDialog.show()
                    return
                }
            }

            Logger.d(logTag, "not need login")
        } else {
            ToastUtils.showShort(activity, R.string.tt_no_network)
        }
    }

    /**
     * All but the last 8 characters of the number are kept, then "****", then the last 4. E.g.
     * "12345678901" becomes "123****8901". A number shorter than 8 characters is shown as it is.
     */
    fun updateUser(user: WallUser?) {
        val nameTv: TextView = requireView().findViewById(R.id.wall_name)
        val nickname: CharSequence = if (user != null && user.isRegist() && user.getNumber().length < 8) {
            user.getNumber()
        } else if (user != null && user.isRegist()) {
            StringBuilder().append(user.getNumber().substring(0, user.getNumber().length - 8))
                    .append("****").append(user.getNumber().substring(user.getNumber().length - 4,
                            user.getNumber().length)).toString()
        } else {
            getString(R.string.login)
        }
        nameTv.text = nickname

        val headerIv: ImageView = requireView().findViewById(R.id.wall_header)
        headerIv.setImageResource(if (user != null && user.isRegist())
            R.drawable.ic_wall_header_logined else R.drawable.ic_wall_header_default)

        // Every updateUser call reloads both the balance and the task list through the presenter.
        presenter?.loadBalance()
        presenter?.loadSupportedTasks()
    }

    /**
     * Asks the presenter for withdrawals after 1000 ms, creating the handler first if it is
     * missing. onDestroy removes this pending request along with all other handler callbacks.
     */
    fun checkWithdrawals() {
        if (mHandler == null) {
            mHandler = RefreshHandler(this)
        }

        mHandler?.postDelayed({ presenter?.checkWithdrawals() }, 1000)
    }

    /**
     * Counts entries with billStatus 1 and shows the first-withdraw dialog only when exactly one
     * is found. For example, three entries with one at billStatus 1 show the dialog; two at
     * billStatus 1 do not.
     */
    override fun withdrawalsLoaded(historyData: HistoryData?) {
        if (historyData != null && historyData.isResultOk) {
            if (historyData.getData().getList().size != 0) {
                var successCount = 0
                for (data: HistoryData.HistoryContentData in historyData.getData().getList()) {
                    if (data.billStatus == 1) {
                        successCount++
                    }
                }

                if (successCount == 1) {
                    showFirstWithdrawDialog()
                }
            }
        }
    }

    private fun showFirstWithdrawDialog() {
        // availableActivity!! throws if the activity is gone by the time the history arrives.
        val activity = availableActivity!!
        MoneyDialogUtil.showGetMoneyDialog(activity, "firstWithdraw",
                WithdrawReportCallback())
    }

    /**
     * Holds the fragment through a WeakReference so pending messages do not keep it alive; once
     * the fragment has been collected, ticks are dropped. Only MSG_INTERVAL is handled.
     */
    @SuppressLint("HandlerLeak")
    class RefreshHandler(fragment: WallMainFragment) : Handler() {
        private val fragmentRef: WeakReference<WallMainFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            var fragment: WallMainFragment? = fragmentRef.get()
            if (fragment != null && msg.what == MSG_INTERVAL) {
                fragment.accumulateVideoRunningTime(MSG_INTERVAL_DURING)
            }
        }
    }

    /**
     * One tick of the videoads countdown, applied to the first videoads task only. If the watch
     * time is over, the task gets status 0 and the chain ends, since no next message is sent.
     * Otherwise it adds during to runningDuring, keeps status 1, schedules the next tick and
     * redraws the count.
     */
    private fun accumulateVideoRunningTime(during: Long) {
        mTasks?.let {
            for (i: Int in it.indices) {
                if (it[i].code == "videoads") {
                    if (it[i].isOverRewardWatchVideoTime()) {
                        it[i].status = 0
                        val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                                .adapter as TaskWallAdapter
                        taskAdapter.updateItem(i)
                        break
                    }

                    it[i].runningDuring = it[i].runningDuring + during
                    it[i].status = 1
                    mHandler?.sendEmptyMessageDelayed(MSG_INTERVAL, MSG_INTERVAL_DURING)
                    val taskAdapter: TaskWallAdapter = requireView().findViewById<RecyclerView>(R.id.wall_tasks)
                            .adapter as TaskWallAdapter
                    taskAdapter.updateSeeVideoCount(i)
                    break
                }
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending tick and posted runnable, including the
     * ones from checkWithdrawals and startGameSeven.
     */
    override fun onDestroy() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(actionReceiver)
        }

        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown draws on the view; the next task load starts it again with a new one.
        mHandler?.removeMessages(MSG_INTERVAL)
    }

    companion object {
        private const val MSG_INTERVAL: Int = 11
        /**
         * Serves both as the delay between ticks and as the amount added to runningDuring per
         * tick.
         */
        private const val MSG_INTERVAL_DURING: Long = 1000L

        private const val KEY_IS_NEED_GUIDE = "is_need_guide"

        @JvmStatic
        fun newInstance(isNeedGuide: Boolean) =
                WallMainFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(KEY_IS_NEED_GUIDE, isNeedGuide)
                    }
                }
    }

    /**
     * Dispatches a row tap by task code; a null task or an unknown code does nothing.
     * showPhoneNumber switches tab only while isSettedYiShow is unset.
     */
    override fun onTaskClick(task: Task?) {
        when (task?.code) {
            "turnTable" -> {
                val intent = Intent(activity, LeWebViewActivity::class.java)
                intent.putExtra("game_type", 1)
                startActivity(intent)
                StatTracker.event("Shop_Roller")
            }

            "answerCall" -> {
                val guideParams: GuideDialog.GuideParams =
                        GuideDialog.GuideParams(getString(R.string.wall_task_dialog_text_answer_call),
                                0, GuideDialog.GuideDialogEnum.AnswerCall)
                val guideDialog: GuideDialog = GuideDialog(activity, guideParams,
                        GuideCancelListener())
                guideDialog.setOwnerActivity(activity)
                guideDialog.show()
            }

            "showPhoneNumber" -> {
                val yishowSetted = AppPrefs.get().isSettedYiShow
                if (!yishowSetted) {
                    changeTabListener?.changeTab()
                }
            }

            "kuaiShou" -> clickKuaishou(task)

            "videoads" -> {
                StatTracker.event("Shop_Video")
                VideoRewardActivity.toDoubleRewardActivity(activity, task, true, this)
            }

            "download" -> {
                StatTracker.event("Shop_Download")
                requestDownloadPermissions()
            }

            "importVideo" -> {
                // The dialog's action button closes it through DialogDismissListener.
                val importVideoGuideDialog = ImportVideoGuideDialog(activity as Context)
                importVideoGuideDialog.mListener = DialogDismissListener(importVideoGuideDialog)
                importVideoGuideDialog.show()
            }

            "crazy_777" -> {
                StatTracker.event("game_seven_button")
                startGameSeven()
            }
        }
    }

    /**
     * Set through setChangeTabListener; while it is null, a showPhoneNumber tap does nothing.
     */
    private var changeTabListener: TabSwitcher? = null
}
