/*
 * Records the outcome of the first-withdraw reward dialog in AppPrefs. A successful report that
 * carries data, or a failure with result code 30200 or 30201, sets the rewarded-withdraw flag; any
 * other outcome leaves it unchanged. The double, already-double and more-task actions do nothing.
 */
package app.call.util

import com.sollavex.global.table.Task
import com.sollavex.integralwall.data.TrackingResult

class WithdrawReportCallback : MoneyDialogUtil.RewardListener() {
    override fun onReportSuccess(task: Task?, result: TrackingResult?) {
        super.onReportSuccess(task, result)
        if (result?.data != null) {
            AppPrefs.get().putRewardedWithdraw(true)
        }
    }

    override fun onReportFailed(task: Task?, result: TrackingResult?) {
        if (result != null && (30200 == result.code || 30201 == result.code)) {
            AppPrefs.get().putRewardedWithdraw(true)
        }
    }

    override fun getDoubleClick(task: Task?) {

    }

    override fun getDoubleAlreadyClick(task: Task?) {

    }

    override fun getMoreTaskClick(task: Task?) {

    }
}
