/*
 * Plays a rewarded video for a task passed in the intent, then opens a coin dialog whose outcome
 * is returned to the caller as an activity result. onCreate reads the task and flag, and
 * loadRewardVideo shows a cached ad or loads a new one behind a loading dialog. When the ad closes
 * with a reward, the flag picks showGetMoneyDialog or showDoubleRewardDialog. Choosing to double
 * inside the get-money dialog sets isDoubleClick and plays a second video with the flag false,
 * which leads to the double-reward dialog. handler carries a delayed finish that onDestroy
 * cancels.
 */
package com.sollavex.integralwall.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import app.call.util.AdCache
import app.call.util.AdListener
import app.call.util.AdLoadUtil
import app.call.util.AdViewFactory
import app.call.util.AppPrefs
import app.call.util.LoadingDialog
import app.call.util.Logger
import app.call.util.MoneyDialogUtil
import app.call.util.StatParameter
import app.call.util.StatTracker
import app.call.util.ToastUtils
import app.call.util.TtRewardVideoAd
import app.call.util.WithdrawErrors
import com.billion.yishow.R
import com.sollavex.global.table.Task
import com.sollavex.integralwall.data.TrackingResult

class VideoRewardActivity : AppCompatActivity() {

    /**
     * Holds the task from the "double_task" extra. reportDoubleRewardEvent reads this field rather
     * than the task that the dialog hands back.
     */
    lateinit var task: Task
    lateinit var loadingDialog: LoadingDialog
    private var handler: Handler? = null
    /**
     * Set to true once the user chooses to double the reward and never reset, so any later dismiss
     * of the get-money dialog schedules no auto-close.
     */
    private var isDoubleClick = false

    companion object {
        /**
         * JvmOverloads gives Java callers overloads for the defaulted parameters. Request code 100
         * is delivered to the fragment when one is given, otherwise to the activity.
         */
        @JvmOverloads
        @JvmStatic
        fun toDoubleRewardActivity(context: Activity, task: Task, isSeeVideoTask: Boolean = false, fragment: Fragment? = null) {
            val intent = Intent(context, VideoRewardActivity::class.java)
            intent.putExtra("double_task", task)
            intent.putExtra("is_see_video_task", isSeeVideoTask)
            if (fragment == null) context.startActivityForResult(intent, 100)
            else fragment.startActivityForResult(intent, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        task = intent.getParcelableExtra("double_task")
        val isSeeVideoTask = intent.getBooleanExtra("is_see_video_task", false)
        if (task == null) {
            finish()
            return
        }
        // Created only after the task check passes, so scheduleAutoClose and onDestroy must treat
        // it as nullable.
        handler = Handler()
        loadingDialog = LoadingDialog(this)
        loadRewardVideo(task, isSeeVideoTask)
    }


    /**
     * Runs once from onCreate and again from getDoubleClick with isSeeVideoTask false, each time
     * with a new listener and key and close handlers on the same loadingDialog.
     */
    private fun loadRewardVideo(task: Task, isSeeVideoTask: Boolean) {
        val adListener = object : AdListener() {
            override fun onADClosed(isReward: Boolean) {
                loadingDialog.dismiss()
                // A close without reward shows a toast and ends the activity. With a reward, the
                // flag picks which coin dialog opens.
                if (isReward) {
                    if (isSeeVideoTask) showGetMoneyDialog(task)
                    else showDoubleRewardDialog(task)
                } else {
                    ToastUtils.showShort(this@VideoRewardActivity, R.string.can_not_get_reward)
                    finish()
                }
            }

            override fun onNoAD() {
                super.onNoAD()
                ToastUtils.showShort(this@VideoRewardActivity, R.string.incentive_video_load_failed)
                loadingDialog.dismiss()
                finish()
            }
        }

// 头条广告预加载机制
        val adCacheView = AdCache.getInstance().getAdCacheView("RewardVideo")
        // The preloaded ad is used only when the cache says it is available and it still holds the
        // inner ad object. Otherwise a fresh ad is requested below.
        if (adCacheView is TtRewardVideoAd && adCacheView.isCacheAvailable() && adCacheView.mttRewardVideoAd != null) {
            Logger.d("VideoRewardActivity", "show cache reward view")
            val adCacheView = AdCache.getInstance().getAdCacheView("RewardVideo")!!
            adCacheView.setPosition("coin_rewardvideo")
            if (adCacheView is TtRewardVideoAd) {
                adCacheView.setAdLoadListener(adListener)
                adCacheView.mttRewardVideoAd.showRewardVideoAd(this)
                // Clears the inner ad and drops the cache entry so the same ad is not shown twice,
                // then calls loadRewardAd to refill the cache.
                adCacheView.mttRewardVideoAd = null
                AdCache.getInstance().removeAdCacheView("RewardVideo")
                AdLoadUtil.loadRewardAd(this)
            }
            Logger.d("VideoRewardActivity", "show cache reward view")
        } else {
            Logger.d("VideoRewardActivity", "load reward view")
            val adView = AdViewFactory.getAdView(5, this, null, adListener, "YOUR_REWARD_VIDEO_POS_ID")
            adView.setPosition("coin_rewardvideo")
            adView.loadAd()
        }
        // While loading, Back dismisses the dialog and ends the activity. Other keys go to the
        // activity's own onKeyDown.
        loadingDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                loadingDialog.dismiss()
                finish()
                true
            } else super@VideoRewardActivity.onKeyDown(keyCode, event)
        })
        loadingDialog.setClickCloseListener(object : LoadingDialog.ClickCloseListener {
            override fun onClickClose() {
                finish()
            }
        })
        // The dialog is shown after the ad is requested. It is dismissed in onADClosed or onNoAD.
        loadingDialog.show()
    }


    private fun showGetMoneyDialog(task: Task) {
        MoneyDialogUtil.showGetMoneyDialog(this, task, object : MoneyDialogUtil.RewardListener() {
            override fun onReportFailed(task: Task?, result: TrackingResult?) {
                ToastUtils.showShort(this@VideoRewardActivity, if (result == null) this@VideoRewardActivity.resources.getString(R.string.request_error) else WithdrawErrors.getErrorStr(result.code))
                finish()
            }

            override fun onReportSuccess(task: Task?, result: TrackingResult?) {
                super.onReportSuccess(task, result)
                // Saves the watch time and sets RESULT_OK with the "see_video" extra but does not
                // finish. Closing the dialog or the delayed auto-close ends the activity later.
                val time = System.currentTimeMillis()
                AppPrefs.get().putLastWatchVideo(time)
                val intent = Intent()
                intent.putExtra("see_video", "videoads")
                setResult(RESULT_OK, intent)
                StatTracker.event("rewardvideo_getcoin")
            }

            // Plays the video again with isSeeVideoTask false, so the next rewarded close opens
            // the double-reward dialog.
            override fun getDoubleClick(task: Task?) {
                isDoubleClick = true
                if (task != null) {
                    loadRewardVideo(task, false)
                }
            }

            override fun getDoubleAlreadyClick(task: Task?) {
                super.getDoubleAlreadyClick(task)
                finish()
            }

            override fun getMoreTaskClick(task: Task?) {
                super.getMoreTaskClick(task)
                finish()
            }

            override fun onClickClose() {
                Logger.d("VideoRewardActivity", "close reward dialog")
                finish()
                super.onClickClose()
            }

            // Every dismiss goes through scheduleAutoClose. A double choice has already set
            // isDoubleClick, so the second video is not cut short.
            override fun onDismiss(dialog: DialogInterface?) {
                super.onDismiss(dialog)
                scheduleAutoClose()
            }
        })
    }

    /**
     * Finishes the activity 300 ms after the dialog is dismissed unless doubling was chosen. The
     * isFinishing check skips a second finish when a click handler already ended it.
     */
    private fun scheduleAutoClose() {
        if (!isDoubleClick) {
            handler?.postDelayed(Runnable {
                if (this@VideoRewardActivity != null && !this@VideoRewardActivity.isFinishing) {
                    Logger.e("VideoRewardActivity", "close activity other way:经测试反馈关闭dialog后还有浮层")
                    finish()
                }
            }, 300)
        }
    }

    /**
     * Any dismiss of this dialog ends the activity, whether or not the report succeeded.
     */
    private fun showDoubleRewardDialog(task: Task?) {
        if (task == null) {
            finish()
            return
        }
        StatTracker.event("Dlg_DoubleCoin") //双倍奖励的dialog出现
        MoneyDialogUtil.doubleReward(this, task, object : MoneyDialogUtil.RewardListener() {

            override fun onReportSuccess(task: Task?, result: TrackingResult?) {
                super.onReportSuccess(task, result)

                StatTracker.event("rewardvideo_getcoin")
                reportDoubleRewardEvent(result)
            }

            override fun onReportFailed(task: Task?, result: TrackingResult?) {
                ToastUtils.showShort(this@VideoRewardActivity, if (result == null) this@VideoRewardActivity.resources.getString(R.string.request_error) else WithdrawErrors.getErrorStr(result.code))
                finish()
            }

            override fun onDismiss(dialog: DialogInterface?) {
                super.onDismiss(dialog)
                finish()
            }
        })
    }

    /**
     * Maps task.code to a stat event name. For example, "kuaiShou" logs
     * "shop_coindialog_kwaidouble" with the award amount. A code not listed leaves event empty,
     * and nothing is logged.
     */
    private fun reportDoubleRewardEvent(result: TrackingResult?) {
        var event = ""
        when (task.code) {
            "showPhoneNumber" -> {//双倍 -> 设置来电秀奖励
                event = "shop_coindialog_setcalldouble"
            }
            "kuaiShou" -> {//双倍 -> 导入小视频等奖励
                event = "shop_coindialog_kwaidouble"
            }
            "importVideo" -> {//双倍 -> 导入小视频等奖励
                event = "shop_coindialog_clipvideodouble"
            }
            "answerCall" -> {//双倍 -> 接听电话更多奖励
                event = "shop_coindialog_incallcoindouble"
            }
        }
        if (!TextUtils.isEmpty(event)) StatTracker.event(event, StatParameter(event, result!!.data.awardAmount))
    }


    /**
     * Drops the cached reward ad and cancels the pending delayed finish so that it cannot run
     * after destroy.
     */
    override fun onDestroy() {
        Logger.d("VideoRewardActivity", "onDestroy")
        AdCache.getInstance().removeAdCacheView("RewardVideo")
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        super.onDestroy()
    }

}
