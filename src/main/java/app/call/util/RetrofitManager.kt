/*
 * Builds, once per process, two Retrofit clients for different base URLs and hands out service
 * interfaces from them. Both clients share one OkHttpClient, Gson conversion and RxJava2 call
 * adapters. getInstance creates the object lazily under a lock, and construction runs
 * initRetrofit, so the create methods can rely on both Retrofits being set. Every request from
 * either client passes through AuthInterceptor. It adds the stored token where the URL calls for
 * one and sends the request, then logs the URL, the headers, the POST body and, in debug mode, the
 * response body.
 */
package app.call.util

import android.text.TextUtils
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManager private constructor() {

    /**
     * These are null only until init finishes, and createForWall and createForVideo dereference
     * them with !!.
     */
    private var apiRetrofit: Retrofit? = null
    private var videoRetrofit: Retrofit? = null

    init {
        initRetrofit()
    }

    private fun initRetrofit() {
        // Both Retrofits share this one client, so they get the same 30-second connect, read and
        // write timeouts and the same AuthInterceptor.
        val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor())
                .build()
        // A system property, when set, overrides the default base URL, and it is read only once,
        // when the singleton is built.
        apiRetrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("yishow.wall.url", "https://api.sample-host.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
        videoRetrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("yishow.media.url", "https://media.sample-host.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
    }

    fun <T> createForWall(clazz: Class<T>): T = apiRetrofit!!.create(clazz)

    fun <T> createForVideo(clazz: Class<T>): T = videoRetrofit!!.create(clazz)

    class AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response? {
            Logger.d(TAG, "request start ")
            val originRequest = chain.request()
            val authedRequestBuilder = originRequest.newBuilder()
            val headers = originRequest.headers()
            val requestUrl = originRequest.url()
            // needsAuth decides per URL. Even then the header is added only for a non-empty token,
            // so with no token the request goes out without Authorization.
            if (needsAuth(requestUrl)) {
                val token = TokenManager.getToken()
                if (!TextUtils.isEmpty(TokenManager.getToken())) {
                    authedRequestBuilder.headers(headers)
                            .addHeader("Authorization", token)
                }
            }
            val originBody = originRequest.body()
            if (originBody != null) {
                authedRequestBuilder.post(originBody)
            }
            authedRequestBuilder.url(originRequest.url())
            var response: Response? = null
            val request: Request
            // shouldReplaceBaseUrl returns false for every URL, so each request takes the else
            // branch and is sent with only the auth header added.
            if (shouldReplaceBaseUrl(originRequest.url())) {
                Logger.d(TAG, "replace base url")
                val newBaseUrl = HttpUrl.parse("https://www.baidu.com/")
                val oldHttpUrl: HttpUrl = originRequest.url()
                Logger.d(TAG, "oldHttpUrl:$oldHttpUrl")
                // Only the scheme, host and port are swapped, so the old URL's path and query are
                // kept, and the token is removed before the request goes to the new host.
                val newFullUrl = oldHttpUrl
                        .newBuilder()
                        .scheme(newBaseUrl!!.scheme())
                        .host(newBaseUrl.host())
                        .port(newBaseUrl.port())
                        .build()
                authedRequestBuilder.removeHeader("Authorization")
                request = authedRequestBuilder.url(newFullUrl).build()
                // A failed proceed is logged and passed on, so the caller gets the network error.
                try {
                    response = chain.proceed(request)
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                    throw e
                }
            } else {
                request = authedRequestBuilder.build()
                try {
                    response = chain.proceed(request)
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                    throw e
                }
            }
            // A null response is logged and returned as null rather than raised as an error.
            if (response == null) {
                Logger.e(TAG, "request error")
                return null
            }
            Logger.d(TAG, "url:" + response.request()?.url())
            val requestHeader = request.headers()
            // These are the headers of the request actually sent, so any added token shows up only
            // in masked form.
            for (name in requestHeader.names()) {
                // Never write the auth token to the log
                val value = if ("Authorization".equals(name, ignoreCase = true)) "***" else requestHeader[name]
                Logger.d(TAG, "header:" + name + ":" + value)
            }
            // Bodies are logged only when the original method is POST, and they are read from the
            // original request's body object.
            if ("POST" == originRequest.method()) {
                if (originRequest.body() is FormBody) {
                    val bodyString = StringBuilder()
                    val formBody = originRequest.body() as FormBody
                    // Pairs are joined as encoded name=value with commas, and the trailing comma
                    // is then cut: fields a=1 and b=2 log as a=1,b=2. With no fields nothing is
                    // deleted.
                    for (i in 0 until formBody.size()) {
                        bodyString.append(formBody.encodedName(i)).append("=")
                                .append(formBody.encodedValue(i)).append(",")
                    }
                    if (bodyString.isNotEmpty()) {
                        bodyString.delete(bodyString.length - 1, bodyString.length)
                    }
                    Logger.d(TAG, "request body:$bodyString")
                } else {
                    val requestBody = originRequest.body()
                    if (requestBody != null) {
                        // The body is written into a separate Buffer so it can be read back as
                        // UTF-8 text. A body without a content type is still written but never
                        // logged.
                        val requestBuffer = Buffer()
                        requestBody.writeTo(requestBuffer)
                        val contentType = requestBody.contentType()
                        if (contentType != null) {
                            val body = requestBuffer.readString(Charset.forName("UTF-8"))
                            Logger.d(TAG, "contentType:$contentType\tbody:$body")
                        }
                    }
                }
            }
            if (AppConfig.inDebugMode()) {
                // peekBody copies the body without consuming the response, so the caller can still
                // read it. With Long.MAX_VALUE as the limit, the whole body is buffered in memory.
                val responseBody = response.peekBody(Long.MAX_VALUE)
                Logger.d(TAG, "response body:" + responseBody?.string())
            }
            return response
        }

        // This is a substring match on the full URL text: any URL containing the visitor login
        // path or the default media host string gets no token.
        private fun needsAuth(url: HttpUrl): Boolean {
            return !url.url().toString().contains("/api/v1/login/visitor") &&
                    !url.url().toString().contains("https://media.sample-host.example")
        }

        private fun shouldReplaceBaseUrl(url: HttpUrl): Boolean {
            return false
        }
    }

    companion object {
        private val TAG = "RetrofitUtils"
        @Volatile
        private var instance: RetrofitManager? = null

        /**
         * This is double-checked locking. The volatile field lets later callers skip the lock, and
         * the second null check under the lock ensures only one RetrofitManager is built when
         * threads race on the first call.
         */
        @JvmStatic
        fun getInstance(): RetrofitManager? {
            if (instance == null) {
                synchronized(RetrofitManager::class.java) {
                    if (instance == null) {
                        instance = RetrofitManager()
                    }
                }
            }
            return instance
        }
    }
}
