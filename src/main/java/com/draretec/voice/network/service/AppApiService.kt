/*
 * Declares the Retrofit endpoints for user search, image moderation upload and feedback, each
 * answering with an HttpResponse wrapped in an RxJava Observable. Because every path starts with
 * "/", Retrofit resolves it from the base URL's host root.
 */
package com.draretec.voice.network.service

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Query arguments are non-null Strings, so each search request carries all four parameters, even
 * when a value is empty.
 */
interface AppApiService {

    /**
     * serarch user list
     */
    @GET("/app/search/SearchUserinfo")
    fun requestSearchList(
        @Query("keywords") keyword: String,
        @Query("accesstoken") accesstoken: String,
        @Query("pcode") pcode: String,
        @Query("version") version: String
    ): Observable<HttpResponse<List<SyUserBean>>>

    /**
     * 图片审核
     */
    @Multipart
    @POST("/app/imgcheck")
    fun ImgCheck(@Part img_file: MultipartBody.Part): Observable<HttpResponse<ImgCheckResult>>

    /** Sends a feedback or report text; from tells where it was written (1 profile, 2 chat, 5 settings). */
    @GET("/app/feedback")
    fun feedback(@Query("content") content: String, @Query("from") from: Int): Observable<HttpResponse<Any>>
}
