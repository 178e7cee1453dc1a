/*
 * Presenter for the wall's main and withdrawal screen. It checks withdrawal history, loads and
 * caches the supported tasks, and fetches the balance, delivering each result to the WithdrawView.
 * The view sits in a nullable field, so every callback is a safe call. supportedTasksLoaded and
 * withdrawalsLoaded receive null when a load fails. Fetched tasks are written into the app's DAO
 * session before the view sees them.
 */
package app.call.util

import app.call.util.WithdrawContract.WithdrawPresenter
import app.call.util.WithdrawContract.WithdrawView
import com.sollavex.global.GlobalApplication
import org.json.JSONObject

class WallMainPresenter(view: WithdrawView) : WithdrawPresenter {
    private var view: WithdrawView? = null
    /**
     * Set before the request goes out, so a failed request is not retried by later calls unless a
     * caller resets this public flag.
     */
    var withdrawalsChecked = false

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    override fun checkWithdrawals() {
        // Example: the first call while online sets the flag and proceeds, while a second call
        // returns at once. A call made while offline also returns, but leaves the flag false so a
        // later online call still runs.
        if (!withdrawalsChecked && NetworkUtils2.isConnected()) {
            withdrawalsChecked = true
        } else {
            return
        }
        // History is fetched only while the rewarded-withdraw preference is false; otherwise the
        // method just logs.
        if (!AppPrefs.get().isRewardedWithdraw) {
            val param = HashMap<String, String>()
            param.put("pageSize", "20")
            param.put("pageNum", "1")
            param.put("startTime", "")
            param.put("endTime", "")

            RetrofitManager.getInstance()!!.createForWall(WallApi::class.java)
                    .getHistory(param)
                    .compose(RxSchedulers.threadTransformer())
                    .subscribe({
                        this.view?.withdrawalsLoaded(it)
                    }, {
                        Logger.e(TAG, it)
                        this.view?.withdrawalsLoaded(null)
                    })
            return
        } else {
            Logger.d(TAG, "is reward RewardedWithdraw Task")
        }
    }

    override fun loadSupportedTasks() {
        val json = JSONObject()
        json.put("acVersion", "")

        // If RetrofitManager has no instance, the method returns silently and the view is never
        // notified.
        val api = RetrofitManager.getInstance()?.createForWall(WallApi::class.java)
        ?: return
        // The request body is the JSON object with the version field.
        val call = api.getSupportedActivities("application/json", json.toRequestBody())
                ?: return
        call.compose(RxSchedulers.threadTransformer())
                ?.subscribe({
                    // A non-zero code or missing data reaches the view as null, the same as a
                    // transport error.
                    if (it.code == 0 && it.data != null) {
                        val app = GlobalApplication.get()
                        val daoSession = app.daoSession
                        // The whole list is written in one transaction, with rows of matching key
                        // replaced, before the view is told.
                        daoSession.taskDao.insertOrReplaceInTx(it.data)
                        this.view?.supportedTasksLoaded(it.data)
                    } else {
                        this.view?.supportedTasksLoaded(null)
                    }
                }, {
                    this.view?.supportedTasksLoaded(null)
                })
    }

    override fun loadBalance() {
        val api = RetrofitManager.getInstance()?.createForWall(WallApi::class.java) ?: return
        api.loadBalance()
                ?.compose(RxSchedulers.threadTransformer())
                ?.subscribe({
                    // Unlike the error path, a non-zero code or null data produces no view
                    // callback at all.
                    if (it.code == 0 && it.data != null) {
                        view?.balanceLoaded(it.data)
                    }
                }, {
                    view?.balanceLoaded(null)
                    Logger.e("xiaoming", it)
                })
    }

    companion object {
        private const val TAG = "WallMainPresenter"
    }
}
