/*
 * Retrofit interface for the reward wall backend. It covers account balances and ledger details,
 * withdrawal history, rules and submissions, activity detail and progress, progress tracking,
 * visitor and phone login, and SMS and captcha requests. Every call returns an RxJava Observable
 * of a typed result. The presenters get an implementation from RetrofitManager.createForWall and
 * set threading with RxSchedulers.threadTransformer before subscribing. Endpoint paths that begin
 * with a slash resolve against the host root of the base URL, not its path.
 */
package app.call.util

import com.sollavex.integralwall.data.AccountBalanceData
import com.sollavex.integralwall.data.BalanceResult
import com.sollavex.integralwall.data.CWApplicationData
import com.sollavex.integralwall.data.CaptchaResult
import com.sollavex.integralwall.data.CashWithDrawalRuleData
import com.sollavex.integralwall.data.GetMoneySMSData
import com.sollavex.integralwall.data.GoldHistoryData
import com.sollavex.integralwall.data.HistoryData
import com.sollavex.integralwall.data.LoginResult
import com.sollavex.integralwall.data.SMSResult
import com.sollavex.integralwall.data.TaskDetailResult
import com.sollavex.integralwall.data.TaskProgressResult
import com.sollavex.integralwall.data.TaskResult
import com.sollavex.integralwall.data.TrackingResult
import com.sollavex.integralwall.data.WallResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface WallApi {

    companion object {

        /**
         * 下载页查看帮助.
         */
        val URL_DOWNLOAD_TASK = "cache/sethelp/help.html"


        /**
         * This is the same path that getSupportedActivities posts to, kept here as a plain string.
         */
        val URL_GET_SUPPORTED_ACTIVITIES = "/api/v1/activities"
    }

    /**
     * Shares its endpoint with getAccountBalance; WallMainPresenter reads this BalanceResult for
     * code and data.
     */
    @GET("/api/v1/account/balances")
    fun loadBalance(): Observable<BalanceResult>

    /**
     * Same request as loadBalance, with the response deserialized into AccountBalanceData instead.
     */
    @GET("/api/v1/account/balances")
    fun getAccountBalance(): Observable<AccountBalanceData>

    @GET("/api/v1/account/details")
    fun getGoldHistory(@QueryMap param: MutableMap<String, String>): Observable<GoldHistoryData>

    /**
     * WallMainPresenter passes pageSize 20, pageNum 1 and empty startTime and endTime; Retrofit
     * sends empty values as empty query parameters rather than dropping them.
     */
    @GET("/api/v1/withdrawals")
    fun getHistory(@QueryMap param: MutableMap<String, String>): Observable<HistoryData>

    @GET("/api/v1/withdrawals/amountType")
    fun getCashWithDrawalRule(): Observable<CashWithDrawalRuleData>


    @GET("/api/v1/activities/{id}")
    fun getActivityDetail(@Path("id") id: String): Observable<TaskDetailResult>

    @GET("/api/v1/ua/activities/{id}")
    fun getActivityProgress(@Path("id") id: String): Observable<TaskProgressResult>

    /**
     * Takes a prebuilt RequestBody, so the caller chooses the media type; WallDownloadPresenter
     * sends JSON holding activityId and a stringified uaStatus.
     */
    @POST("/api/v1/ua/tracking")
    fun reportTaskProgress(@Body body: RequestBody): Observable<TrackingResult>


    /**
     * 游客登录模式.
     */
    @FormUrlEncoded
    @POST("/api/v1/login/visitor")
    fun visitorLogin(@FieldMap form: Map<String, String>): Observable<LoginResult>


    /**
     * 手机登录模式.
     */
    @FormUrlEncoded
    @POST("/api/v1/login/phone")
    fun userLogin(@FieldMap form: Map<String, String>): Observable<LoginResult>


    /**
     * 我参与的任务
     */
    @GET("/api/v1/ua/myActivities")
    fun getJoinedActivities(): Observable<LoginResult>

    /**
     * The Content-Type header is passed in explicitly alongside a raw body; WallMainPresenter
     * supplies application/json.
     */
    @POST("/api/v1/activities")
    fun getSupportedActivities(
            @Header("Content-Type") type: String,
            @Body map: RequestBody): Observable<TaskResult>



    /**
     * Shares its path with getList below, which reads with GET, while this posts form fields.
     */
    @FormUrlEncoded
    @POST("/threshold/list/{appId}")
    fun saveUseInfo(@Path("appId") appId: String, @FieldMap form: Map<String, String>): Observable<WallResult>

    /**
     * With FormUrlEncoded, each FieldMap entry becomes one form field; Retrofit rejects FieldMap
     * on a method without that annotation.
     */
    @FormUrlEncoded
    @POST("/api/v1/withdrawals")
    fun postWithdrawals(@FieldMap form: Map<String, String>): Observable<CWApplicationData>

    @FormUrlEncoded
    @POST("/api/v1/sms/withdraw")
    fun postGetMoneySMS(@FieldMap form: Map<String, String>): Observable<GetMoneySMSData>


    @GET("/threshold/list/{appId}")
    fun getList(@Path("appId") appId: String): Observable<LoginResult>


    /**
     * 获取验证码.
     */
    @FormUrlEncoded
    @POST("/api/v1/sms/login")
    fun getSmsCode(@FieldMap form: Map<String, String>): Observable<SMSResult>

    /**
     * 获取验证码.
     */
    @FormUrlEncoded
    @POST("/api/v1/captcha")
    fun captcha(@FieldMap form: Map<String, String>): Observable<CaptchaResult>
}
