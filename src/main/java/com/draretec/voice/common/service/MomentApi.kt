/*
 * Declares the Retrofit interface for the moment endpoints and exposes each call through the
 * object. The service is built lazily by BaseApi on first use. The wrappers pass their arguments
 * straight through, except userMoment, which fixes the action to "del" so it can only delete.
 * Every call returns a cold Observable<HttpResponse<…>>, so nothing is sent until a caller
 * subscribes.
 */
package com.draretec.voice.common.service

import com.draretec.voice.baselib.bean.SyMomentCommentListBean
import com.draretec.voice.baselib.bean.SyMomentListBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The moment calls (feeds, comments, likes, delete) on AppConfig's host; pages start at 1.
 */
object MomentApi {

    /**
     * Each path starts with "/", so Retrofit resolves it from the host root and ignores any path
     * part of the base URL.
     */
    interface Service {
        /** The square; type 0 all moments. */
        @GET("/ucenter/moment/listsquare")
        fun getMomentSquareList(@Query("type") type: Int, @Query("pagenum") page: Int, @Query("pagesize") size: Int): Observable<HttpResponse<SyMomentListBean>>

        /** The moments of the users the signed-in user follows. */
        @GET("/ucenter/moment/listconcern")
        fun getMomentConcernList(@Query("pagenum") page: Int, @Query("pagesize") size: Int): Observable<HttpResponse<SyMomentListBean>>

        /** One user's moments. */
        @GET("/ucenter/moment/listperson")
        fun getMomentPersonList(@Query("userid") userId: Int, @Query("pagenum") page: Int): Observable<HttpResponse<SyMomentListBean>>

        /**
         * One moment's comments, with pagenum counting from 1 and pagesize rows per page.
         */
        @GET("/ucenter/moment/listcomment")
        fun getCommentList(@Query("momentid") momentId: String, @Query("pagenum") page: Int, @Query("pagesize") size: Int): Observable<HttpResponse<SyMomentCommentListBean>>

        /** action add (content, contentid of the comment replied to or "") or del (contentid). */
        @FormUrlEncoded
        @POST("/ucenter/moment/usercomment")
        fun userComment(@Field("content") content: String?, @Field("action") action: String,
                        @Field("momentid") momentid: String, @Field("contentid") contentid: String): Observable<HttpResponse<Nothing>>

        /** Deletes the signed-in user's moment. */
        @FormUrlEncoded
        @POST("/ucenter/moment/usermoment")
        fun userMoment(@Field("action") action: String, @Field("momentid") momentid: String): Observable<HttpResponse<Nothing>>

        /** action like or dislike; the moment's like count after it. */
        @GET("/ucenter/moment/like")
        fun momentLike(@Query("momentid") momentid: String, @Query("action") action: String): Observable<HttpResponse<Int>>
    }

    /**
     * by lazy builds the service once, on the first call, using lazy's default synchronized mode.
     */
    private val service: Service by lazy { BaseApi(serviceClass = Service::class.java).apiService }

    fun getMomentSquareList(type: Int, page: Int, size: Int) = service.getMomentSquareList(type, page, size)

    fun getMomentConcernList(page: Int, size: Int) = service.getMomentConcernList(page, size)

    fun getMomentPersonList(userId: Int, page: Int) = service.getMomentPersonList(userId, page)

    fun getCommentList(momentId: String, page: Int, size: Int) = service.getCommentList(momentId, page, size)

    fun userComment(content: String?, action: String, momentid: String, contentid: String) =
            service.userComment(content, action, momentid, contentid)

    /**
     * Fixing the action here means the object exposes deletion only, never any other usermoment
     * action.
     */
    fun userMoment(momentid: String) = service.userMoment("del", momentid)

    /**
     * The action string is passed through as given.
     */
    fun momentLike(momentid: String, action: String) = service.momentLike(momentid, action)
}
