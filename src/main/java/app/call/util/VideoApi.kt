/*
 * Retrofit declarations of video endpoints that return RxJava Observables of BaseBean. The query
 * maps become URL parameters. addVideoNum instead posts form-encoded fields and takes its
 * Content-Type header from the caller.
 */
package app.call.util

import com.eltaria.bean.BaseBean
import com.eltaria.bean.VideoBean

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface VideoApi {

    /**
     * With no leading slash, this path resolves against the base URL's path, while the other paths
     * resolve from the host root.
     */
    @GET("api/v1/video/list")
    fun fetchVideoList(@QueryMap map: MutableMap<String, Any>): Observable<BaseBean<List<VideoBean>>>

    @GET("/api/v1/common/checkClickHistory")
    fun checkClickHistory(@QueryMap map: MutableMap<String, String>): Observable<BaseBean<Any?>>

    @GET("/api/v1/video/info")
    fun getVideoInfo(@QueryMap map: MutableMap<String, String>): Observable<BaseBean<Any?>>

    @POST("/api/v1/video/download/addNum")
    @FormUrlEncoded
    fun addVideoNum(@Header("Content-Type") contentType: String, @FieldMap map: Map<String, String>): Observable<BaseBean<Any?>>

}
