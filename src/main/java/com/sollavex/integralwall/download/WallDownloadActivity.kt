/*
 * Runs a screen of three task slots, each walking an entry of WallDownloadHelper's shared
 * downloadList through states 0 (to download), 1 (downloading), 2 (to install), 3 (to open), 4
 * (reward claimable) and 5 (rewarded). Taps go through itemClickListener, which starts downloads
 * through the presenter, launches the installer, opens apps or shows the red envelope dialog,
 * while download progress and install events arrive through the helper's appStateListener.
 * Installing and opening happen outside this screen, so a tap arms one of three flags. On the next
 * onResume the slots are recomputed from installed and opened checks, and checkPendingReward shows
 * the matching dialog once. Claims are reported through TaskProgressReporter, and onOpenEnvelope
 * keeps the daily progress in mUaResult, which gates further tasks.
 */
package com.sollavex.integralwall.download

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.sollavex.global.basic.BasicActivity
import com.sollavex.global.table.Task
import com.sollavex.integralwall.data.DataParseUtils
import com.sollavex.integralwall.data.TaskProgressResult
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.UaStatus
import com.sollavex.integralwall.data.WallDownloadData
import com.sollavex.integralwall.data.WallDownloadData.Companion.AD_TYPE_WAPS
import com.sollavex.integralwall.view.DownloadTaskItemView

import java.io.File
import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

import app.call.util.ApkUtils
import app.call.util.AppUtils
import app.call.util.DateUtils
import app.call.util.Logger
import app.call.util.R
import app.call.util.RedEnvelopeDialog
import app.call.util.StatParameter
import app.call.util.StatTracker
import app.call.util.TaskProgressListener
import app.call.util.TaskProgressReporter
import app.call.util.ToastUtils
import app.call.util.WallContract.WallPresenter
import app.call.util.WallContract.WallView
import app.call.util.WallDownloadHelper
import app.call.util.WallDownloadPresenter

/**
 * Implements WallView, so the presenter reports back through onGetProgress, onLoadFinished,
 * onOpenEnvelope and onDataBack.
 */
class WallDownloadActivity : BasicActivity(), View.OnClickListener, WallView {

    /**
     * The entry the user last acted on. Dialog actions, checkPendingReward and the type 5 reward
     * text all read it, so it must be set before showRedDialog is called.
     */
    var tempData: WallDownloadData? = null
    /**
     * Created on the first showRedDialog call and reused; each call replaces its texts and
     * listener.
     */
    var dialog: RedEnvelopeDialog? = null
    /**
     * Filled by initViews in layout order, so indices 0..2 are the three slots. It must be filled
     * before any callback iterates it.
     */
    private lateinit var taskViews: ArrayList<DownloadTaskItemView>
    /**
     * Today's task progress. Null means nothing is known yet, and then every limit check lets the
     * task go ahead.
     */
    var mUaResult: UaStatus? = null
    private lateinit var mPresenter: WallPresenter
    /**
     * Together with the next two flags, armed before the user leaves for the installer or another
     * app; checkPendingReward reads them on the next onResume and clears all three.
     */
    private var isNeedShowInstall = false
    private var isNeedShowOpenapp = false
    private var needRewardCheck = false
    /**
     * Used only to post the delayed ad refresh; cleared in onDestroy.
     */
    private var mHandler: WallDownloadHandler? = null
    /**
     * The list last bound to the slots. Null or empty means nothing is shown yet, which makes
     * onResume skip its work and lets requestAdsDelayed retry.
     */
    private var wallDataList: ArrayList<WallDownloadData>? = null

    /**
     * Dispatches a slot tap on the tapped entry's current state.
     */
    private val itemClickListener = object : DownloadTaskItemView.OnTaskClickListener {
        override fun onTaskClick(view: DownloadTaskItemView) {
            tempData = view.mData
            when (tempData?.state) {
                0 -> {
                    tempData?.apply {
                        StatTracker.event("RedPack_Download", StatParameter("RedPack_Download", appPackName),
                                StatParameter("RedPack_Download", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    Logger.d("DownWallPresenter", "to load")
                    // The slot shows downloading at once, before any progress report arrives.
                    view.setTaskState(1)
                    tempData?.let {
                        // The download starts whatever the limit says; the check after it only
                        // decides whether the install prompt is armed. Example: downloadLimit 3
                        // and usedNum 3 give a toast and leave isNeedShowInstall false.
                        mPresenter.downloadApp(it, this@WallDownloadActivity)
                        if (checkDownloadLimit()) {
                            return
                        }
                        isNeedShowInstall = true
                    }
                }

                1 -> {
                    Logger.w("DownWallPresenter", "task loading:not need do things")
                }

                3 -> {
                    Logger.d("DownWallPresenter", "to open")
                    tempData?.apply {
                        StatTracker.event("RedPack_AppOpenLittle", StatParameter("RedPack_AppOpenLittle", appPackName),
                                StatParameter("RedPack_AppOpenLittle", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    // Opening the app moves the entry to state 4 and may arm needRewardCheck.
                    openInstalledApp(tempData!!)
                }

                4 -> {
                    Logger.d("DownWallPresenter", "去拆红包")
                    val uaResult = mUaResult
                    // Claiming is blocked here only when usedNum is greater than downloadLimit;
                    // with mUaResult null it goes ahead.
                    if (uaResult != null && uaResult.downloadLimit < uaResult.usedNum) {
                        Logger.d("WallDownloadActivity", "downloadLimit")
                        ToastUtils.showShort(this@WallDownloadActivity, R.string.task_to_limit_can_not_get_reward)
                        return
                    }
                    tempData?.apply {
                        StatTracker.event("RedPack_RewardLittle", StatParameter("RedPack_RewardLittle", appPackName),
                                StatParameter("RedPack_RewardLittle", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    // The type 4 dialog's action reports the task through reportDownloadApp.
                    showRedDialog(4)
                }

                2 -> {
                    Logger.d("DownWallPresenter", "to install")
                    tempData?.apply {
                        StatTracker.event("RedPack_InstallLittle", StatParameter("RedPack_InstallLittle", appPackName),
                                StatParameter("RedPack_InstallLittle", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    // The installer is launched first; the flag set afterwards makes the next
                    // onResume offer opening the app, or the reward if it is already opened.
                    installApk(tempData!!)
                    if (checkDownloadLimit()) {
                        return
                    }
                    isNeedShowOpenapp = true
                }

                else -> {
                    Logger.e("DownWallPresenter", "task error")
                }
            }
        }
    }

    /**
     * Accepts only a status whose dayTime equals today's date in DateUtils' YYMMDD form. An older
     * status leaves mUaResult as it was, so a previous day's count does not block today's tasks.
     * Every slot receives the same status through setProgressUa.
     */
    override fun onGetProgress(result: TaskProgressResult?) {
        if (result != null && result.isResultOk) {
            val uaResult = DataParseUtils.parserUa(result.data?.uaStatus)
            if (uaResult != null && !TextUtils.isEmpty(uaResult.packageName)) {
                for (view in taskViews) {
                    if (uaResult.dayTime == DateUtils.getYYMMDD(DateUtils.getTodayMillis())) {
                        mUaResult = uaResult
                        view.setProgressUa(uaResult)
                    } else
                        Logger.d("WallDownloadActivity", "UaResult is not today")
                }
            }
        }
    }

    /**
     * Handles the result of a reward claim, reached from reportDownloadApp with the entry that was
     * reported.
     */
    override fun onOpenEnvelope(data: WallDownloadData?, result: TrackingResult?) {
        if (result != null && result.isResultOk) {
            tempData?.apply {
                StatTracker.event("RedPack_RewardFinish", StatParameter("RedPack_RewardFinish", data!!.appPackName),
                        StatParameter("RedPack_RewardFinish", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
            }
            val uaResult = DataParseUtils.parserUa(result.data.uaStatus)
            // awardAmount becomes the reward text that showRedDialog(5) reads through tempData,
            // which is why tempData is set to data before the dialog opens.
            data?.reward = uaResult.awardAmount.toString() + ""
            data?.state = 5
            tempData = data
            showRedDialog(5)
            // Counts this reward locally, so later limit checks see it without fetching progress
            // again; with no progress known, the answer's status (today's count with this reward)
            // is the progress.
            mUaResult = mUaResult?.apply { usedNum += 1 } ?: uaResult
            // The rewarded entry leaves the shared list and its slot, then its downloaded file is
            // removed.
            removeFromTaskViews(data)
            deleteDownloadFile(data)
        } else if (result != null && result.code == 30306) {
            ToastUtils.showShort(this, R.string.app_downloaded_can_not_reward)
            data?.state = 5
            deleteDownloadFile(data)
        } else if (result != null && result.code == 30102) {
            ToastUtils.showShort(this, R.string.task_is_finished)
        } else {
            ToastUtils.showShort(this, R.string.get_reward_failed)
        }
    }

    /**
     * Asks the shared helper to delete the entry's download; a null entry does nothing.
     */
    private fun deleteDownloadFile(data: WallDownloadData?) {
        data?.apply {
            WallDownloadHelper.getInstance().deleteFile(this)
        }
    }

    /**
     * Finds which of the three slots shows data and removes that entry from the shared list. The
     * slot is then refilled with the entry now at index 2, or emptied when two or fewer remain.
     * Example: five entries with the rewarded one at index 1 leave four, and the slot gets the
     * entry that was at index 3.
     */
    private fun removeFromTaskViews(data: WallDownloadData?) {
        if (data != null) {
            for (i in 0..2) {
                if (data == taskViews[i].mData) {
                    WallDownloadHelper.getInstance().downloadList.remove(data)
                    wallDataList = WallDownloadHelper.getInstance().downloadList
                    if (WallDownloadHelper.getInstance().downloadList.size > 2) {
                        taskViews[i].setWallDownloadData(WallDownloadHelper.getInstance().downloadList[2])
                    } else {
                        taskViews[i].setWallDownloadData(null)
                    }
                    break
                }
            }
        }
    }

    /**
     * Called when a download completes; opens the installer straight away without waiting for a
     * tap.
     */
    override fun onLoadFinished(mData: WallDownloadData) {
        installApk(mData)
    }

    override fun setPresenter(presenter: WallPresenter) {
        mPresenter = presenter
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_download)
        setPresenter(WallDownloadPresenter(this))
        mHandler = WallDownloadHandler(this)
        initViews()
        requestDownloadProgress()
        registerListeners()
    }

    private fun requestDownloadProgress() {
        mPresenter.getDownloadProgress()
    }

    /**
     * Retries the ad refresh once after 5000 ms, but only if nothing is bound when it is
     * scheduled. If that refresh is empty too, a toast is shown and the screen closes. onDestroy
     * drops the pending post.
     */
    private fun requestAdsDelayed() {
        if (wallDataList == null || wallDataList!!.isEmpty())
            this.mHandler?.postDelayed({
                WallDownloadHelper.getInstance().getRefreshAds(object : WallDownloadHelper.AdLoadListener {
                    override fun onLoadAdFinish(list: ArrayList<WallDownloadData>) {
                        if (list.isEmpty()) {
                            ToastUtils.showShort(this@WallDownloadActivity, R.string.data_error_please_wait)
                            finish()
                        } else {
                            bindTaskViews(list)
                        }
                    }
                })
            }, 5000)
    }

    private fun registerListeners() {
        //获取已经在玩的app
        val oldAds = ArrayList<WallDownloadData>()
        // Entries already past state 0 move, in their current order, to the front of the shared
        // list, so started tasks land in the first slots. Example: states [0,2,0,3] become
        // [2,3,0,0].
        val downloadList = WallDownloadHelper.getInstance().downloadList
        for (i in downloadList) {
            if (i.state != 0) {
                oldAds.add(i)
            }
        }
        val list = WallDownloadHelper.getInstance().downloadList
        list.removeAll(oldAds)
        WallDownloadHelper.getInstance().downloadList.addAll(0, oldAds)
        // An empty first load binds nothing, since bindTaskViews ignores empty lists; it records a
        // stat and schedules the single delayed retry.
        WallDownloadHelper.getInstance().getRefreshAds(object : WallDownloadHelper.AdLoadListener {
            override fun onLoadAdFinish(list: ArrayList<WallDownloadData>) {
                bindTaskViews(list)
                if (list.isEmpty()) {
                    requestAdsDelayed()
                    StatTracker.event("RedPack_NoApp")
                }
            }
        })
        // Replaces whatever listener the helper held. Install events (state 3) and download
        // progress are routed to the slots; other states are ignored.
        WallDownloadHelper.getInstance().appStateListener = object : WallDownloadHelper.AppStateListener {
            override fun updateState(packName: String, state: Int) {
                if (3 == state) {
                    onAppInstalled(packName)
                }
            }

            override fun updateProgress(packName: String, progress: Int, adType: Int) {
                updateDownloadProgress(packName, progress, adType)
            }
        }
    }

    /**
     * Binds list entries to slots in order, at most three. With fewer entries the remaining slots
     * keep what they showed, and an empty list changes nothing, not even wallDataList. Example:
     * two entries rebind slots 1 and 2 and leave slot 3 as it was.
     */
    private fun bindTaskViews(list: ArrayList<WallDownloadData>) {
        if (list.isEmpty()) return
        wallDataList = list
        var i = 0
        for (downloadTaskItemView in taskViews) {
            if (i > list.size - 1) break
            downloadTaskItemView.setWallDownloadData(list[i])
            i++
        }
    }

    override fun onDestroy() {
        // Dropping pending posts stops the delayed ad refresh from touching a destroyed screen.
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }

    /**
     * Returns true, with a toast, once usedNum has reached downloadLimit. Example: limit 5 and
     * used 5 give true, used 4 gives false; a null mUaResult gives false.
     */
    private fun checkDownloadLimit(): Boolean {
        val uaResult = mUaResult
        if (uaResult != null && uaResult.downloadLimit <= uaResult.usedNum) {
            Logger.d("WallDownloadActivity", "downloadLimit")
            ToastUtils.showShort(this, R.string.task_to_limit_can_not_get_reward)
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.change_task -> changeTasks()
            R.id.toolbar_back -> finish()
        }
    }

    /**
     * Swapping is refused while any slot is downloading. Otherwise the three shown entries leave
     * the shared list. With more than two left, the next ones are bound; with fewer, the list is
     * cleared and a fresh batch is requested. Example: seven entries leave four, and the first
     * three of those are bound.
     */
    private fun changeTasks() {
        for (view in taskViews) {
            val data = view.mData
            if (data != null && data.state == 1) {
                ToastUtils.showShort(this, R.string.downloading_cant_not_change)
                return
            }
        }
        for (view in taskViews) {
            val data = view.mData
            WallDownloadHelper.getInstance().downloadList.remove(data)
        }
        if (WallDownloadHelper.getInstance().downloadList.size > 2) {
            bindTaskViews(WallDownloadHelper.getInstance().downloadList)
        } else {
            WallDownloadHelper.getInstance().downloadList.clear()
            WallDownloadHelper.getInstance().getRefreshAds(object : WallDownloadHelper.AdLoadListener {
                override fun onLoadAdFinish(list: ArrayList<WallDownloadData>) {
                    // Checks the helper's list rather than the callback's. Fewer than three
                    // entries counts as nothing new, and the slots keep their old entries.
                    if (WallDownloadHelper.getInstance().downloadList.size < 3) {
                        ToastUtils.showShort(this@WallDownloadActivity, R.string.no_more_data)
                        StatTracker.event("RedPack_NoMoreApp")
                    } else {
                        bindTaskViews(list)
                    }
                }
            })
        }
    }

    /**
     * An install event only sets the matching slot's display to state 3; an empty package name is
     * ignored.
     */
    private fun onAppInstalled(packageName: String) {
        Logger.d("WallDownloadActivity", "appInstanted")
        if (TextUtils.isEmpty(packageName)) return
        for (view in taskViews) {
            val data = view.mData
            if (packageName == data?.appPackName) {
                view.setTaskState(3)
            }
        }
    }

    /**
     * Progress is matched on both adType and package name. The first report moves the entry to
     * state 1, and 100 moves it to 2. Example: 40 gives state 1 with the bar at 40; 100 fills the
     * bar, then gives state 2.
     */
    private fun updateDownloadProgress(packName: String, progress: Int, adType: Int) {
        for (view in taskViews) {
            val data = view.mData
            if (data != null && data.adType == adType) {
                if (data.appPackName == packName) {
                    if (data.state != 1) {
                        data.state = 1
                        view.setTaskState(data.state)
                    }
                    view.setProgress(progress.toFloat())
                    if (progress == 100) {
                        data.state = 2
                        view.setTaskState(data.state)
                    }
                }
            }
        }
    }

    /**
     * The order of the add calls fixes the slot indices 0..2 that removeFromTaskViews walks.
     */
    private fun initViews() {
        findViewById<TextView>(R.id.change_task).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.toolbar_back).setOnClickListener(this)
        findViewById<DownloadTaskItemView>(R.id.task_view_1).setItemListener(itemClickListener)
        findViewById<DownloadTaskItemView>(R.id.task_view_2).setItemListener(itemClickListener)
        findViewById<DownloadTaskItemView>(R.id.task_view_3).setItemListener(itemClickListener)
        taskViews = ArrayList()
        taskViews.add(findViewById(R.id.task_view_1))
        taskViews.add(findViewById(R.id.task_view_2))
        taskViews.add(findViewById(R.id.task_view_3))
    }

    private fun openInstalledApp(data: WallDownloadData) {
        Logger.d("WallDownloadActivity", "openApp")
        // When openApp returns false, the method only logs and no state changes.
        if (AppUtils.openApp(this, data.appPackName)) {
            StatTracker.event("RedPack_InstallFinish", StatParameter("RedPack_InstallFinish", data.appPackName),
                    StatParameter("RedPack_InstallFinish", if (data.adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
            for (view in taskViews) {
                if (data == view.mData) {
                    // The matching slot is marked 4 and rechecked by updateTaskState, which keeps
                    // 4.
                    view.mData?.state = 4
                    updateTaskState(view)
                }
                deleteDownloadFile(data)
                val uaResult = mUaResult
                // A reached limit returns before needRewardCheck is set, so the next onResume
                // shows no reward dialog.
                if (uaResult != null && uaResult.downloadLimit <= uaResult.usedNum) {
                    Logger.d("WallDownloadActivity", "downloadLimit")
                    return
                }
                needRewardCheck = true
            }
        } else {
            Logger.d("WallDownloadActivity", "app no exist")
        }
    }

    private fun installApk(data: WallDownloadData) {
        Logger.d("WallDownloadActivity", "openApp")
        // Launches the installer for the file at downloadPath.
        ApkUtils.installApk(this, File(data.downloadPath))
    }

    private fun refreshTaskStates() {
        for (view in taskViews) {
            updateTaskState(view)
        }
    }

    /**
     * Recomputes a slot's state from the device. An installed app becomes 3, or 4 once it has been
     * opened, and an entry already at 4 is not recomputed. A state 2 entry whose file at getPath()
     * is gone falls back to 0, so it can be downloaded again. Any other state is kept, then shown.
     */
    private fun updateTaskState(view: DownloadTaskItemView) {
        view.mData?.apply {
            if (state != 4 && AppUtils.isInstalled(this@WallDownloadActivity, appPackName)) {
                if (!AppUtils.isAppOpened(appPackName)) {
                    state = 3
                } else {
                    state = 4
                    StatTracker.event("RedPack_AppOpenFinish", StatParameter("RedPack_AppOpenFinish", appPackName),
                            StatParameter("RedPack_AppOpenFinish", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                }
            } else {
                if (2 == state) {
                    val filePath = getPath()
                    if (!File(filePath).exists()) {
                        state = 0
                    }
                }
            }
            view.setTaskState(state)
        }
    }

    /**
     * Shows at most one dialog, picked by the first armed flag in the order install, open, reward.
     * Every flag is then cleared, so a prompt appears only once per arming. Example: after a
     * download tap arms isNeedShowInstall, an app that is installed but not opened gets the type 3
     * dialog.
     */
    private fun checkPendingReward() {
        if (tempData == null) {
            isNeedShowInstall = false
            isNeedShowOpenapp = false
            needRewardCheck = false
            return
        }

        if (isNeedShowInstall) {
            if (AppUtils.isInstalled(this, tempData?.appPackName)) {
                if (AppUtils.isAppOpened(tempData?.appPackName)) {
                    tempData?.apply {
                        StatTracker.event("RedPack_RewardWin", StatParameter("RedPack_RewardWin", appPackName),
                                StatParameter("RedPack_RewardWin", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    showRedDialog(4)
                } else {
                    showRedDialog(3)
                }
            } else if (tempData != null && tempData!!.state == 2) {
                showRedDialog(2)
            }
        } else if (isNeedShowOpenapp) {
            if (AppUtils.isInstalled(this, tempData?.appPackName)) {
                if (AppUtils.isAppOpened(tempData?.appPackName)) {
                    tempData?.apply {
                        StatTracker.event("RedPack_RewardWin", StatParameter("RedPack_RewardWin", appPackName),
                                StatParameter("RedPack_RewardWin", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                    }
                    showRedDialog(4)
                } else {
                    showRedDialog(3)
                }
            }
        } else if (needRewardCheck) {
            tempData?.apply {
                StatTracker.event("RedPack_RewardWin", StatParameter("RedPack_RewardWin", appPackName),
                        StatParameter("RedPack_RewardWin", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
            }
            showRedDialog(4)
        }

        isNeedShowInstall = false
        isNeedShowOpenapp = false
        needRewardCheck = false
    }

    /**
     * Types 2 to 5 map to install, open app, open envelope and receive reward; any other type
     * returns without showing anything. Type 5 needs tempData.reward to be set, as onOpenEnvelope
     * does.
     */
    fun showRedDialog(type: Int) {
        if (dialog == null) {
            dialog = RedEnvelopeDialog(this)
        }
        val tips: String
        val action: String
        var reward = ""
        when (type) {
            2 -> {
                tips = getString(R.string.red_envelope_preparing)
                action = getString(R.string.install)
            }
            3 -> {
                tips = getString(R.string.red_envelope_preparing)
                action = getString(R.string.open_app)
            }
            4 -> {
                tips = getString(R.string.red_envelope_preparing)
                action = getString(R.string.open_red_envelope)
            }
            5 -> {
                tips = getString(R.string.getting_rewards)
                action = getString(R.string.receive_award)
                reward = tempData?.reward!!
                dialog!!.setBackGround(R.drawable.iv_bg_dialog_red_rewards)
            }
            else -> {
                return
            }
        }
        dialog!!.setTipsText(tips)
        dialog!!.setActionText(action)
        dialog!!.setRewardText(if (TextUtils.isEmpty(reward)) "" else reward)
        // The listener is replaced on each call, so the action button follows the latest type;
        // type 5's action only dismisses.
        dialog!!.setOnDialogListener(object : RedEnvelopeDialog.RedEnvelopeListener {
            override fun onDismissClick() {

            }

            override fun onActionClick() {
                when (type) {
                    2 -> {
                        tempData?.apply {
                            StatTracker.event("RedPack_InstallWin", StatParameter("RedPack_InstallWin", appPackName),
                                    StatParameter("RedPack_InstallWin", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                        }
                        installApk(tempData!!)
                    }
                    3 -> {
                        openInstalledApp(tempData!!)
                        tempData?.apply {
                            StatTracker.event("RedPack_AppOpenWin", StatParameter("RedPack_AppOpenWin", appPackName),
                                    StatParameter("RedPack_AppOpenWin", if (adType == AD_TYPE_WAPS) "WanPu" else "DianLe"))
                        }
                    }
                    4 -> {
                        // The claim result arrives later in onOpenEnvelope, which may reopen the
                        // same dialog object as type 5 after this dismiss.
                        reportDownloadApp(tempData!!)
                    }
                    else -> {
                    }
                }
                dialog?.dismiss()
            }
        })
        dialog!!.show()
    }

    /**
     * Passes the reported entry itself to onOpenEnvelope, so the result applies to this entry even
     * if tempData changes in the meantime.
     */
    private fun reportDownloadApp(data: WallDownloadData) {
        val reporter = TaskProgressReporter(object : TaskProgressListener {
            override fun onReportTaskProgressFinished(result: TrackingResult?, task: Task) {
                onOpenEnvelope(data, result)
            }
        })
        reporter.reportDownloadApp(data)
    }

    override fun onResume() {
        super.onResume()
        // Nothing is done until some list is bound, for example on the first resume right after
        // onCreate, before ads arrive. Slot states are refreshed before the pending-reward check,
        // so they reflect installs and opens done outside this screen.
        if (taskViews.size < 1 || wallDataList == null || wallDataList?.size!! < 1) return
        refreshTaskStates()
        Logger.d("WallDownloadActivity", "update data")
        checkPendingReward()
    }

    override fun onDataBack() {}

    /**
     * Serves only for postDelayed and handles no messages; it holds the activity through a
     * WeakReference.
     */
    class WallDownloadHandler(activity: WallDownloadActivity) : Handler() {
        private var activityRef: WeakReference<WallDownloadActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, WallDownloadActivity::class.java))
        }
    }
}
