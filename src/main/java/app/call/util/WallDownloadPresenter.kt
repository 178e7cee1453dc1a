/*
 * Presenter for the download wall task. It fetches the user's progress on the activity found under
 * the download key and reports an opened envelope as a tracking event. App downloads are handed to
 * WallDownloadHelper. The presenter registers itself with the view on construction and delivers
 * each network result back to the view, passing null on failure. Subscriptions are not kept, which
 * is why CheckResult is suppressed.
 */
package app.call.util

import android.annotation.SuppressLint
import android.app.Activity
import app.call.util.WallContract.WallPresenter
import app.call.util.WallContract.WallView
import com.sollavex.integralwall.data.WallDownloadData
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class WallDownloadPresenter(private val view: WallView) : WallPresenter {

    init {
        view.setPresenter(this)
    }

    @SuppressLint("CheckResult")
    override fun getDownloadProgress() {
        // The task is looked up again on each call; if none is found, task?.id.toString() yields
        // the string "null" as the path id.
        val task = TaskProgressReporter().findTask("download")
        RetrofitManager.getInstance()!!.createForWall(WallApi::class.java)
                .getActivityProgress(task?.id.toString())
                .compose(RxSchedulers.threadTransformer())
                .subscribe ({
                    view.onGetProgress(it)
                }, {
                    view.onGetProgress(null)
                    Logger.e(TAG, it)
                })
    }

    @SuppressLint("CheckResult")
    override fun openEnvelope(mData: WallDownloadData) {
        // uaStatus is built as its own object and later embedded with toString(), so the server
        // receives it as a JSON string rather than a nested object.
        val status = JSONObject()
        try {
            status.put("packageName", mData.appPackName)
            status.put("dayTime", DateUtils.getYYMMDD(System.currentTimeMillis()))
            status.put("type", 10600)
        } catch (e: JSONException) {
            Logger.e(TAG, e)
            // If the status cannot be built, the method stops before any request is made, and the
            // view gets no callback.
            return
        }

        val json = JSONObject()
        try {
            val task = TaskProgressReporter().findTask("download")
            json.put("activityId", task?.id)
            json.put("uaStatus", status.toString())
        } catch (e: JSONException) {
            Logger.e(TAG, e)
        }

        Logger.d(TAG, "body:$json")
        val body = RequestBody.create(MediaType.get("application/json"), json.toString())
        RetrofitManager.getInstance()!!.createForWall(WallApi::class.java)
                .reportTaskProgress(body)
                .compose(RxSchedulers.threadTransformer())
                .subscribe ({
                    // Success is only logged here; the view is called in both cases and must check
                    // isResultOk itself.
                    if (it.isResultOk) {
                        Logger.d(TAG, "-----上报成功")

                    }
                    view.onOpenEnvelope(mData, it)
                }, {
                    view.onOpenEnvelope(mData, null)
                    Logger.e(TAG, it)
                })
    }

    override fun downloadApp(mData: WallDownloadData, activity: Activity) {
        // Delegates straight to the WallDownloadHelper singleton.
        WallDownloadHelper.getInstance().downloadApp(mData)
    }


    override fun getTaskData() {
    }

    override fun refreshData() {
    }


    companion object {
        private const val TAG = "DownWallPresenter"
    }
}
