/*
 * Reports task progress to the wall server and tells an optional listener how each report ended. A
 * task is looked up by its code in the local task table and turned into a JSON body whose uaStatus
 * depends on that code and on the bonus flag. The body is then posted through the wall API.
 * Results reach onReportTaskProgressFinished with the TrackingResult on success or null on error.
 * If no listener was given, the results are dropped.
 */
package app.call.util

import android.annotation.SuppressLint
import com.sollavex.global.GlobalApplication
import com.sollavex.global.db.TaskDao
import com.sollavex.global.table.Task
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.WallDownloadData
import io.reactivex.functions.Consumer
import kotlin.jvm.JvmOverloads
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class TaskProgressReporter(private var listener: TaskProgressListener? = null) {

    /**
     * Returns the first task whose code matches, so any duplicates after the first are ignored. If
     * there is no match, or the first row is null, it logs a warning and returns null.
     */
    fun findTask(code: String): Task? {
        val application = GlobalApplication.get()
        val daoSession = application.getDaoSession()
        val tasks = daoSession.getTaskDao().queryBuilder().where(TaskDao.Properties.Code.eq(code)).list()
        if (tasks != null && !tasks.isEmpty()) {
            val task = tasks.get(0)
            if (task == null) {
                Logger.w("ReportTaskProgressManager", "任务为空 code=" + code)
                return null
            }
            return task

        } else {
            Logger.w("ReportTaskProgressManager", "任务没找到 code=" + code)
            return null
        }
    }

    /**
     * Reports an app download for the task with code "download". A JSON error while building
     * uaStatus returns early without notifying the listener, unlike reportProgress.
     */
    @SuppressLint("CheckResult")
    fun reportDownloadApp(mData: WallDownloadData) {
        var uaStatus: JSONObject = JSONObject()
        try {
            uaStatus.put("packageName", mData.appPackName)
            uaStatus.put("dayTime", DateUtils.getYYMMDD(System.currentTimeMillis()))
            uaStatus.put("type", 10600)
        } catch (e: JSONException) {
            Logger.e("DownWallPresenter", e)
            return
        }

        var body = JSONObject()
        // A fresh reporter is used only for this lookup. If no download task exists, task is null,
        // and putting null below removes activityId, so the body is sent without it.
        val task = TaskProgressReporter().findTask("download")
        try {
            body.put("activityId", task?.id)
            // uaStatus is embedded as a JSON string, not as a nested object, so the server
            // receives it in escaped form.
            body.put("uaStatus", uaStatus.toString())
        } catch (e: JSONException) {
            Logger.e("DownWallPresenter", e)
        }


        Logger.d("DownWallPresenter", "body:$body")

        var requestBody = RequestBody.create(MediaType.get("application/json"), body.toString())
        RetrofitManager.getInstance()!!.createForWall(WallApi::class.java)
                .reportTaskProgress(requestBody)
                .compose(RxSchedulers.threadTransformer())
                .subscribe(Consumer<TrackingResult> {
                    if (it.isResultOk) {
                        Logger.d("DownWallPresenter", "-----上报成功")
                    }

                    // The listener is called on every success, whether or not isResultOk is true,
                    // and task may be null here.
                    listener?.onReportTaskProgressFinished(it, task)
                }, Consumer<Throwable> {
                    listener?.onReportTaskProgressFinished(null, task)
                    Logger.e("DownWallPresenter", it)
                })
    }

    @SuppressLint("CheckResult")
    @JvmOverloads
    fun reportProgress(task: Task, bonus: Boolean = false) {
        var body = buildProgressBody(task, bonus)

        // A null body means building uaStatus threw. The listener is still told, with a null
        // result, and no request is made.
        if (body == null) {
            listener?.onReportTaskProgressFinished(null, task)
            return
        }
        val requestBody = RequestBody.create(MediaType.get("application/json"), body.toString())
        RetrofitManager.getInstance()!!.createForWall(WallApi::class.java)
                .reportTaskProgress(requestBody)
                .compose(RxSchedulers.threadTransformer())
                .subscribe(Consumer<TrackingResult> {
                    listener?.onReportTaskProgressFinished(it, task)
                }, Consumer<Throwable> {
                    Logger.e("ReportTaskProgressManager", it)
                    listener?.onReportTaskProgressFinished(null, task)
                })
    }

    /**
     * Maps task.code to uaStatus fields. Most codes send type 1 with a base activityCode, or type
     * 2 with that code plus one when bonus is set; for example, answerCall gives 11100 or 11101.
     * Signin and videoads send a type plus today's dayTime instead, and signin ignores bonus. An
     * unknown or null code leaves uaStatus empty, and the body still goes out with "{}".
     */
    private fun buildProgressBody(task: Task, bonus: Boolean): JSONObject? {
        var uaStatus: JSONObject = JSONObject()
        try {
            val code: String? = task.code
            if (code != null) {
                when (code) {
                    "signin" -> {
                        uaStatus.put("type", 10200)
                        uaStatus.put("dayTime", DateUtils.getYYMMDD(System.currentTimeMillis()))
                    }
                    "firstWithdraw" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 11301)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 11300)
                        }
                    }
                    "answerCall" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 11101)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 11100)
                        }
                    }
                    "showPhoneNumber" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 10801)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 10800)
                        }
                    }
                    "kuaiShou" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 11001)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 11000)
                        }
                    }
                    "videoads" -> {
                        if (bonus) {
                            uaStatus.put("type", 10501)
                            uaStatus.put("dayTime", DateUtils.getYYMMDD(System.currentTimeMillis()))
                        } else {
                            uaStatus.put("type", 10500)
                            uaStatus.put("dayTime", DateUtils.getYYMMDD(System.currentTimeMillis()))
                        }
                    }
                    "importVideo" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 10901)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 10900)
                        }
                    }
                    "kuaiShouNewUser" -> {
                        if (bonus) {
                            uaStatus.put("type", 2)
                            uaStatus.put("activityCode", 11201)
                        } else {
                            uaStatus.put("type", 1)
                            uaStatus.put("activityCode", 11200)
                        }
                    }

                }
            }
        } catch (e: Throwable) {
            // Any throwable here, not only JSONException, becomes a null body, which
            // reportProgress reports to the listener as a failure.
            Logger.e("ReportTaskProgressManager", e)
            return null
        }
        var body = JSONObject()
        try {
            body.put("activityId", task.id.toInt())
            body.put("uaStatus", uaStatus.toString())
        } catch (e: JSONException) {
            // An error here is only logged, so a partly filled body is still returned and sent.
            Logger.e("ReportTaskProgressManager", e)
        }
        return body
    }

    /**
     * Named companion with no members.
     */
    companion object ReporterCompanion
}
