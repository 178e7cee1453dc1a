/*
 * Shows a coin-reward dialog with an ad embedded in it after a task is reported. A task code is
 * resolved to a Task, wrapped in DialogData, and passed along a chain: loadAdView, then
 * loadTaskDetail (which sets the task's hasDouble flag), then reportVideoProgress, then
 * showRewardDialog. That last step picks ReceivedCallDialog or GetMoneyDialog and puts the ad
 * container inside it. doubleReward is a second chain: it loads a fresh ad, reports with an extra
 * true flag, and hands the result to showRewardDialogAfterReport. Most failures end in
 * RewardListener.onReportFailed. A successful report also sends the local "action_update_money"
 * broadcast.
 */
package app.call.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sollavex.global.GlobalApplication
import com.sollavex.global.table.Task
import com.sollavex.integralwall.data.DataParseUtils
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.UaStatus
import com.sollavex.integralwall.dialog.GetMoneyDialog
import com.sollavex.integralwall.dialog.GetMoneyDialog.GetMoneyDialogEnum
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object MoneyDialogUtil {

    /**
     * Mutable, so that loadTaskDetail can write hasDouble onto the task before the dialog reads
     * it. phone and time default to empty and are only passed on to ReceivedCallDialog.
     */
    data class DialogData(var task: Task?, var phone: String = "", var time: String = "")

    @JvmStatic
    fun showGetMoneyDialog(context: Activity, code: String, listener: RewardListener) {
        /**
         * The reporter gets a null listener because only findTask is used here, not
         * reportProgress.
         */
        val taskProgressReporter = TaskProgressReporter(null)
        val task = taskProgressReporter.findTask(code)
        /**
         * An unknown code fails at once with (null, null), before any ad is requested.
         */
        if (task == null) {
            listener.onReportFailed(null, null)
            return
        }
        showGetMoneyDialog(context, DialogData(task), listener)
    }

    @JvmStatic
    fun showGetMoneyDialog(context: Activity, task: Task?, listener: RewardListener) {
        showGetMoneyDialog(context, DialogData(task), listener)
    }

    @JvmStatic
    @SuppressLint("CheckResult")
    @JvmOverloads
    fun showGetMoneyDialog(context: Activity, data: DialogData, listener: RewardListener, view: View? = null) {
        if (view == null) {
            loadAdView(context,
                    object : AdLoadListener {
                        override fun onADLoaded(adView: View?) {
                            // A null view reports failure, and the let below then does nothing.
                            // The caller therefore gets exactly one outcome from this branch.
                            if (adView == null) {
                                listener?.onReportFailed(null, null)
                            }
                            adView?.let {
                                loadTaskDetail(context, data, listener, it)
                            }
                        }

                        override fun onADFailed() {
                            listener?.onReportFailed(null, null)
                        }
                    })
        } else {
            loadTaskDetail(context, data, listener, view)
        }
    }

    @SuppressLint("CheckResult")
    private fun loadTaskDetail(activity: Activity, data: DialogData, listener: RewardListener
                               , view: View) {
        // The !! throws if the RetrofitManager instance is not available.
        val wallApi = RetrofitManager.getInstance()!!
                .createForWall(WallApi::class.java)
        // Requires data.task to be non-null. The task id is converted through Int to its decimal
        // string before the detail request.
        wallApi.getActivityDetail(data.task!!.id.toInt().toString())
                .compose(RxSchedulers.threadTransformer())
                .subscribe(
                        { result ->
                            if (result != null) {
                                // A null result falls through with no listener callback. The
                                // detail result only decides hasDouble, which must be set before
                                // reportVideoProgress so the dialog shows the right double option.
                                if (result.isResultOk()) {
                                    data.task?.hasDouble = DataParseUtils.parserIsDouble(result)
                                    reportVideoProgress(activity, data, listener, view)
                                } else {
                                    listener.onReportFailed(null, null)
                                }
                            }
                        })
                { e ->
                    Logger.e("ReportTaskProgressManager", e)
                    // Network or parse errors are logged and reported as a failure with no task or
                    // result.
                    listener?.onReportFailed(null, null)
                }

    }

    /**
     * Creates an ad view that renders into a new FrameLayout. The listener receives that
     * container, not the ad view object.
     */
    private fun loadAdView(activity: Activity, listener: AdLoadListener) {
        //第一步：请求加载广告
        StatTracker.event("ads_getcoin_request")
        // MATCH_PARENT lets the container fill whatever slot the dialog gives it through
        // setAdView.
        val container = FrameLayout(activity)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The slot number 1 and the position id are passed to AdViewFactory as they stand.
        val adView = AdViewFactory.getAdView(1, activity, container, object : AdListener() {
            override fun onADLoaded() {
                super.onADLoaded()
                // The container is handed on only after the ad has loaded, so the dialog never
                // gets an empty container.
                listener.onADLoaded(container)
                StatTracker.event("ads_getcoin_fill", StatParameter("ads_getcoin_fill", "success"))
            }

            // A missing ad is logged as "overtime" and turned into onADFailed, which callers
            // report as a failure.
            override fun onNoAD() {
                super.onNoAD()
                StatTracker.event("ads_getcoin_fill", StatParameter("ads_getcoin_fill", "overtime"))
                listener?.onADFailed()
            }

            override fun onADClicked() {
                StatTracker.event("ads_getcoin_click")
                super.onADClicked()
            }
        },
                "YOUR_AD_POSITION_ID")
        // Starts an asynchronous load; one of the callbacks above fires later.
        adView.loadAd()
    }

    /**
     * Reports the task's progress and passes whatever comes back to showRewardDialog, which
     * decides between success and failure.
     */
    internal fun reportVideoProgress(activity: Activity, data: DialogData, listener: RewardListener, view: View) {
        val reporter = TaskProgressReporter(object : TaskProgressListener {
            override fun onReportTaskProgressFinished(result: TrackingResult?, task: Task?) {
                // Called with a null or unsuccessful result as well; showRewardDialog routes those
                // to onReportFailed.
                showRewardDialog(activity, data, result, listener, view)

            }

        })
        // A null task returns silently, so RewardListener gets no callback on this path.
        if (data.task == null) {
            Logger.d("MoneyDialogUtil", "task import video can not found")
            return
        }
        reporter.reportProgress(data.task!!)
    }

    /**
     * A null task counts as "not sign-in", so the UA check in showRewardDialog applies to it.
     */
    private fun isNotSignInTask(task: Task?): Boolean {
        return task == null || task.code != "signin"
    }

    @JvmStatic
    fun showRewardDialog(activity: Activity, data: DialogData, result: TrackingResult?,
                         listener: RewardListener, view: View?) {
        // Without an ad view no dialog is built, and the listener is not told.
        if (view == null) {
            Logger.d("MoneyDialogUtil", "ad is null")
            return
        }
        // A null result, or one whose isResultOk is false, goes to the else branch and reports
        // failure with the task and result.
        if (result != null && result.isResultOk()) {
            var uaStatus: UaStatus? = null
            // 签到任务不解析ua
            if (isNotSignInTask(data.task)) {
                // For every code except "signin", an unparsable UA status stops the flow before
                // onReportSuccess.
                uaStatus = DataParseUtils.parserUa(result.data.uaStatus)
                if (uaStatus == null) {
                    listener?.onReportFailed(data.task, result)
                    return
                }
            }

            // Success and the balance broadcast happen before the title lookup. A code with no
            // title therefore gets onReportSuccess followed by onReportFailed.
            listener?.onReportSuccess(data.task, result)
            sendMoneyUpdateBroadcast(activity)

            // A null taskInfo means the code has no reward title, for example "firstWithdraw" is
            // listed but "someOtherCode" is not.
            val taskInfo: Pair<String, GetMoneyDialogEnum>? = resolveTaskInfo(data.task?.code)

            if (taskInfo == null) {
                listener?.onReportFailed(data.task, result)
                return
            }

            // Declared before dialogListener so the getDoubleClick closure can dismiss the dialog
            // that is assigned further down.
            var dialog: Dialog? = null
            val dialogListener = object : ReceivedCallListener {
                override fun getMoreTaskClick() {
                    Logger.d("MoneyDialogUtil", "getMoreTaskClick")
                    listener?.getMoreTaskClick(data.task)
                    // The !! assumes the task is non-null whenever the dialog buttons are used.
                    logMoreTaskEvent(data.task!!)
                }

                override fun getDoubleClick() {
                    Logger.d("MoneyDialogUtil", "getDoubleClick")
                    listener?.getDoubleClick(data.task)
                    dialog?.dismiss()
                    logDoubleEvent(data.task!!)
                }

                override fun getDoubleAlreadyClick() {
                    Logger.d("MoneyDialogUtil", "getDoubleClick")
                    listener?.getDoubleAlreadyClick(data.task)
                }

                // Left empty; dismissal reaches RewardListener through setOnDismissListener below.
                override fun onDismiss(dialog: Dialog?) {
                }

                override fun onClickClose() {
                    Logger.d("MoneyDialogUtil", "close reward dialog")
                    listener?.onClickClose()
                    logExitEvent(data.task!!)
                }

            }
            // 有ua时优先使用ua金额
            val awardAmount = uaStatus?.awardAmount ?: result.data.awardAmount
            // Call-related codes get ReceivedCallDialog, which also shows phone and time. Every
            // other code gets GetMoneyDialog, typed by the enum from resolveTaskInfo.
            if (data.task?.code == "answerCall"
                    || data.task?.code == "signin") {
                dialog = ReceivedCallDialog(activity,
                        ReceivedCallDialog.CallRewardData(
                                taskInfo.first,
                                awardAmount,
                                data.phone,
                                data.time,
                                data.task!!.hasDouble),
                        dialogListener)
                dialog.setAdView(view)
            } else {
                val rewardInfo = GetMoneyDialog.RewardInfo(
                        taskInfo.first,
                        awardAmount,
                        taskInfo.second,
                        data.task!!.hasDouble)
                // Only "showPhoneNumber" passes the extra true flag to GetMoneyDialog.
                dialog = if (data.task!!.code.equals("showPhoneNumber")) {
                    GetMoneyDialog(activity, rewardInfo, dialogListener, true)
                } else {
                    GetMoneyDialog(activity, rewardInfo, dialogListener)
                }
                dialog.setAdView(view)
            }
            // The dismiss listener is attached before show, so every dismissal reaches
            // RewardListener.onDismiss.
            dialog!!.setOnDismissListener { dialog ->
                Logger.d("MoneyDialogUtil", "dismiss")
                listener?.onDismiss(dialog)
            }
            // For a finishing activity nothing is shown, although onReportSuccess and the
            // broadcast have already happened.
            if (activity.isFinishing) {
                Logger.d("MoneyDialogUtil", "activity is destroy")
                return
            }
            // onDialogShow fires just before show; the double-reward path never calls it.
            listener.onDialogShow()
            dialog?.show()
            StatTracker.event("ads_getcoin_show")
            StatTracker.event("ads_getcoin_getcoin")
            logCoinEvent(data.task!!)
        } else {
            listener.onReportFailed(data.task, result)
        }
    }

    /**
     * Codes without a branch, such as "signin" and "firstWithdraw", log nothing. The same holds
     * for the empty branches here and in the other log methods.
     */
    private fun logCoinEvent(task: Task) {
        when (task.code) {
            "answerCall" -> StatTracker.event("recordcall_coin")

            "showPhoneNumber" -> {
            }

            "kuaiShou" -> {
            }

            "videoads" -> StatTracker.event("Shop_Video_coin")

            "importVideo" -> StatTracker.event("share_video_coin")
        }
    }

    private fun logExitEvent(task: Task) {
        when (task.code) {
            "answerCall" -> StatTracker.event("recordcall_exit")

            "showPhoneNumber" -> StatTracker.event("setting_setcall_exit")

            "kuaiShou" -> StatTracker.event("shop_coindialog_kwaiexit")

            "videoads" -> StatTracker.event("Shop_Video_exit")

            "importVideo" -> StatTracker.event("share_video_exit")
        }
    }

    private fun logMoreTaskEvent(task: Task) {
        when (task.code) {
            "answerCall" -> StatTracker.event("recordcall_ad_makemore")

            "showPhoneNumber" -> StatTracker.event("setting_setcall_makemore")

            "kuaiShou" -> StatTracker.event("shop_coindialog_kwaimakemore")

            "videoads" -> StatTracker.event("Shop_Video_makemore")

            "importVideo" -> StatTracker.event("share_video_makemore")
        }
    }

    private fun logDoubleEvent(task: Task) {
        when (task.code) {
            "answerCall" -> StatTracker.event("recordcall_doublecoin")

            "showPhoneNumber" -> StatTracker.event("setting_setcall_doublecoin")

            "kuaiShou" -> {
            }

            "videoads" -> StatTracker.event("Shop_Video_doublecoin")

            "importVideo" -> {
            }
        }
    }

    /**
     * Maps a task code to a localized title and a GetMoneyDialogEnum. For example, "videoads"
     * gives the watch-video title and LookVideoMoney, while null or an unlisted code gives null,
     * which callers treat as failure.
     */
    private fun resolveTaskInfo(code: String?): Pair<String, GetMoneyDialogEnum>? {
        if (code == null) {
            Logger.d("MoneyDialogUtil", "not double task")
            return null
        }
        val title: String

        val type: GetMoneyDialogEnum
        // Each branch assigns both vals, which is what allows them to be declared without
        // initializers above.
        when (code) {
            "signin" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_signin_and_get)
                type = GetMoneyDialogEnum.SIGNIN
            }
            //第一次提现弹窗处理
            "firstWithdraw" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_frist_first_withdraw_and_get)
                type = GetMoneyDialogEnum.FIRST_WITHDRAW
            }
            "answerCall" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_answer_call_done_and_get)
                type = GetMoneyDialogEnum.AnswerCall
            }

            "showPhoneNumber" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_setting_call_done_and_get)
                type = GetMoneyDialogEnum.SetDetaultCall
            }

            "kuaiShou" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_kuaishou_done_and_get)
                type = GetMoneyDialogEnum.KuaiShouMoney
            }

            "videoads" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_watch_video_and_get)
                type = GetMoneyDialogEnum.LookVideoMoney
            }

            "importVideo" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_import_video_done_and_get)
                type = GetMoneyDialogEnum.ImportVideo
            }

            "kuaiShouNewUser" -> {
                title = GlobalApplication.get().getString(R.string.wall_task_kuaishou_chanel_and_get)
                type = GetMoneyDialogEnum.KuaiShouChannel
            }
            else -> {
                Logger.d("MoneyDialogUtil", "not double task")

                return null
            }
        }

        return Pair(title, type)
    }

    /**
     * A local broadcast carrying only the action and no extras, so only receivers registered in
     * this process with LocalBroadcastManager see it.
     */
    private fun sendMoneyUpdateBroadcast(context: Context) {
        val intent = Intent("action_update_money")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Loads a new ad, reports the task again with the second argument true, and shows the
     * doubled-reward dialog for the result.
     */
    @JvmStatic
    fun doubleReward(activity: Activity, task: Task, listener: RewardListener) {
        loadAdView(activity,
                object : AdLoadListener {
                    override fun onADLoaded(adView: View?) {
                        if (adView == null) {
                            listener?.onReportFailed(null, null)
                        }
                        adView?.let {
                            val reporter = TaskProgressReporter(object : TaskProgressListener {
                                override fun onReportTaskProgressFinished(result: TrackingResult?, task: Task?) {
                                    // A fresh DialogData is built from the task the reporter
                                    // returns, so phone and time are empty here.
                                    showRewardDialogAfterReport(activity, DialogData(task), result, listener, it)
                                }

                            })
                            if (task == null) {
                                Logger.d("MoneyDialogUtil", "task import video can not found")
                                return
                            }
                            // The true argument marks this report as the doubling request, unlike
                            // the single-argument call in reportVideoProgress.
                            reporter.reportProgress(task, true)

                        }
                    }

                    override fun onADFailed() {
                        listener?.onReportFailed(null, null)
                    }
                })
    }

    /**
     * Unlike showRewardDialog, this requires a UA status for every code, including "signin". It
     * uses fixed titles instead of resolveTaskInfo and passes hasDouble false, so doubling is not
     * offered a second time.
     */
    internal fun showRewardDialogAfterReport(activity: Activity, data: DialogData, result: TrackingResult?,
                                             listener: RewardListener?, view: View) {
        if (result != null && result.isResultOk()) {
            // The elvis operator with let reports failure and returns from the whole function when
            // the UA status cannot be parsed.
            val uaStatus = DataParseUtils.parserUa(result.data.uaStatus)?: let {
                listener?.onReportFailed(data.task, result)
                return
            }

            listener?.onReportSuccess(data.task, result)
            sendMoneyUpdateBroadcast(activity)


            var dialog: Dialog? = null

            val dialogListener = object : ReceivedCallListener {
                override fun getMoreTaskClick() {
                    Logger.d("MoneyDialogUtil", "getMoreTaskClick")
                    listener?.getMoreTaskClick(data.task)
                }

                override fun getDoubleClick() {
                    Logger.d("MoneyDialogUtil", "getDoubleClick")
                    listener?.getDoubleClick(data.task)
                    dialog?.dismiss()
                }

                override fun getDoubleAlreadyClick() {
                    Logger.d("MoneyDialogUtil", "getDoubleClick")
                    listener?.getDoubleAlreadyClick(data.task)
                }

                override fun onClickClose() {
                    Logger.d("MoneyDialogUtil", "close reward dialog")
                    listener?.onClickClose()
                }

                // Unlike the first path, this forwards onDismiss directly, in addition to the
                // setOnDismissListener below.
                override fun onDismiss(dialog: Dialog?) {
                    listener?.onDismiss(dialog)
                }
            }
            // "signin" also uses the answer-call title here, and both codes show
            // uaStatus.awardAmount rather than the result's amount.
            if (data.task?.code == "answerCall" || data.task?.code == "signin") {
                dialog = ReceivedCallDialog(activity,
                        ReceivedCallDialog.CallRewardData(GlobalApplication.get().getString(R.string.wall_task_answer_call_done_and_get),
                                uaStatus.awardAmount,
                                data.phone,
                                data.time,
                                false),
                        dialogListener)
                dialog.setAdView(view)
            } else {
                // All other codes use the double-reward title with the DoubleMoney dialog type.
                val rewardInfo = GetMoneyDialog.RewardInfo(activity.getString(R.string.wall_task_double_reward_get),
                        uaStatus.awardAmount,
                        GetMoneyDialogEnum.DoubleMoney,
                        false)
                dialog = if (data.task!!.code.equals("showPhoneNumber")) {
                    GetMoneyDialog(activity, rewardInfo, dialogListener, true)
                } else {
                    GetMoneyDialog(activity, rewardInfo, dialogListener)
                }
                dialog.setAdView(view)
            }
            dialog.setOnDismissListener { dialog -> listener?.onDismiss(dialog) }
            // setOwnerActivity ties the dialog to the activity before show. A finishing activity
            // only gets a log line, after success has already been reported.
            if (activity != null && !activity.isFinishing) {
                dialog.setOwnerActivity(activity)
                dialog.show()
                StatTracker.event("ads_getcoin_show")
                StatTracker.event("ads_getcoin_getcoin")
            } else {
                Logger.d("MoneyDialogUtil", "activity is destroy")
            }
        } else {
            listener?.onReportFailed(data.task, result)
        }
    }

    /**
     * Only onReportFailed must be implemented; the other callbacks default to doing nothing.
     * Failures before any report arrive as (null, null), and later ones carry the task and result.
     * onDialogShow fires only in showRewardDialog, just before the dialog appears.
     */
    abstract class RewardListener {
        // 上报成功但未领取
        open fun onDialogShow() {}

        open fun onClickClose() {}
        open fun onReportSuccess(task: Task?, result: TrackingResult?) {}
        abstract fun onReportFailed(task: Task?, result: TrackingResult?)

        open fun getDoubleClick(task: Task?) {}

        open fun getDoubleAlreadyClick(task: Task?) {}

        open fun getMoreTaskClick(task: Task?) {}
        open fun onDismiss(dialog: DialogInterface?) {

        }
    }

    /**
     * In loadAdView, onADLoaded always receives the FrameLayout container, and onADFailed means no
     * ad was filled.
     */
    interface AdLoadListener {
        fun onADLoaded(adView: View?)
        fun onADFailed()
    }
}
