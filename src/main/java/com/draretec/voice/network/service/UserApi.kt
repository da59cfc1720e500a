/*
 * Declares the user centre calls as a Retrofit interface. Each method returns an Observable of
 * HttpResponse, so callers check the code and then read data. GET calls send their arguments as
 * query parameters. Uploads are multipart POSTs: text fields go in a PartMap and files as separate
 * parts. The companion builds those parts from plain strings and sends them through the shared
 * ApiEndpoints.UserApi.
 */
package com.draretec.voice.network.service

import com.draretec.voice.baselib.bean.LetvLoginBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.network.result.BootConfigResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.PropertyResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The user centre's calls: boot config, profiles and per-user properties.
 */
interface UserApi {

    /**
     * Sends the user value as the "user" query parameter.
     */
    @GET("/ucenter/login/letv")
    fun letvLogin(@Query("user") user: String): Observable<HttpResponse<LetvLoginBean>>

    /**
     * Takes no parameters; the body is the list of config pairs.
     */
    @GET("/app/bootconfig")
    fun bootConfig(): Observable<HttpResponse<BootConfigResult>>

    /**
     * The same path as the next overload, sent with no userid parameter.
     */
    @GET("/ucenter/user/info")
    fun getUserInfo(): Observable<HttpResponse<SyUserBean>>

    /**
     * Adds the userid query parameter to the same info call.
     */
    @GET("/ucenter/user/info")
    fun getUserInfo(@Query("userid") userId: String): Observable<HttpResponse<SyUserBean>>

    /**
     * Reads one property by key.
     */
    @GET("/ucenter/user/property")
    fun getProperty(@Query("key") key: String): Observable<HttpResponse<PropertyResult>>

    /**
     * The value is sent as an integer query parameter; the answer has the same PropertyResult
     * shape as getProperty.
     */
    @GET("/ucenter/user/property/set")
    fun setProperty(@Query("key") key: String, @Query("value") value: Int): Observable<HttpResponse<PropertyResult>>

    /** The anchors the user follows; a streamer_roomid other than 0 means live now. */
    @GET("/ucenter/user/anchorlist")
    fun getAnchorList(): Observable<HttpResponse<SyUserBeanList>>

    /** The sensitive-word check of a text (names, signatures); validate false means refused. */
    @GET("/ucenter/user/filter")
    fun filterMessage(@Query("message") message: String): Observable<HttpResponse<com.draretec.voice.baselib.bean.FilterValidateBean>>

    /** Saves the basic info (EditInfoModel); a new avatar comes as the file part avatar_imgurl_file. */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/ucenter/user/update")
    fun userInfoUpdate(@retrofit2.http.PartMap fields: Map<String, @JvmSuppressWildcards okhttp3.RequestBody>,
                       @retrofit2.http.Part avatar: okhttp3.MultipartBody.Part?): Observable<HttpResponse<SyUserBean>>

    /** The users the signed-in user follows. */
    @GET("/ucenter/user/followlist")
    fun getFollowList(): Observable<HttpResponse<SyUserBeanList>>

    /** A user's follow, fan and visitor counts. */
    @GET("/ucenter/user/concerntotal")
    fun getConcernTotal(@Query("userid") uid: Int): Observable<HttpResponse<com.draretec.voice.baselib.bean.ConcernTotalBean>>

    /** The users who visited the signed-in user's page, newest first; pages start at 1. */
    @GET("/ucenter/user/tracklist")
    fun getVisitorList(@Query("pagenum") page: Int, @Query("pagesize") size: Int): Observable<HttpResponse<com.draretec.voice.baselib.bean.UserTrackListBean>>

    /** The gifts in the signed-in user's gift package (the bag), each with the number held. */
    @GET("/sales/gift/package")
    fun getGiftPackage(): Observable<HttpResponse<com.draretec.voice.gift.lib.bean.GiftListResult>>

    /** The real-name ID upload (SettingsModel): realname, idcard_num and the three photo file parts. */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/ucenter/user/identity")
    fun uploadUserIdentity(@retrofit2.http.PartMap fields: Map<String, @JvmSuppressWildcards okhttp3.RequestBody>,
                           @retrofit2.http.Part photos: List<okhttp3.MultipartBody.Part>): Observable<HttpResponse<Nothing>>

    /** The real-name check state of the signed-in user. */
    @GET("/ucenter/user/identity/check")
    fun checkIdentity(): Observable<HttpResponse<com.draretec.voice.baselib.bean.CheckIdentiyBean>>

    /** Follows the user. */
    @GET("/ucenter/user/concern")
    fun addConcern(@Query("userid") uid: Int): Observable<HttpResponse<Any>>

    /** Stops following the user. */
    @GET("/ucenter/user/concern/cancel")
    fun deleteConcern(@Query("userid") uid: Int): Observable<HttpResponse<Any>>

    /** Says hi to the user (the find tab's cards): the user to chat with. */
    @GET("/ucenter/user/sayhi")
    fun sayHi(@Query("userid") uid: Int): Observable<HttpResponse<SyUserBean>>

    /** Saves the voice card: the recording as the file part voice_url_file, its voice_duration (seconds) and soundtone_word. */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/ucenter/user/updateext")
    fun userInfoUpdateExt(@retrofit2.http.PartMap fields: Map<String, @JvmSuppressWildcards okhttp3.RequestBody>,
                          @retrofit2.http.Part voice: okhttp3.MultipartBody.Part): Observable<HttpResponse<SyUserBean>>

    /** The users who follow the signed-in user. */
    @GET("/ucenter/user/fanslist")
    fun getFansList(): Observable<HttpResponse<SyUserBeanList>>

    /** Whether the signed-in user follows the user: code 0 when so (as getConfirmConcern). */
    @GET("/ucenter/user/concern/confirm")
    fun confirmConcern(@Query("userid") uid: Int): Observable<HttpResponse<Any>>

    /** The IM red packet: the amount of coins goes to the user (codes 4003 balance too low, 4005 over the limit). */
    @GET("/ucenter/user/redpacket")
    fun sendRedPacket(@Query("userid") userId: Int, @Query("amount") amount: Int): Observable<HttpResponse<Nothing>>

    /** The signed-in user's system messages, newest first. */
    @GET("/ucenter/user/sysmsg")
    fun getSystemMessages(): Observable<HttpResponse<com.draretec.voice.baselib.bean.SystemMessageList>>

    /** Another user's profile (the profile page). */
    @GET("/ucenter/user/info")
    fun getOtherUserInfo(@Query("userid") uid: Int): Observable<HttpResponse<SyUserBean>>

    /** Answers code 0 when the signed-in user follows uid, an error code when not. */
    @GET("/ucenter/user/concern/confirm")
    fun getConfirmConcern(@Query("userid") uid: Int): Observable<HttpResponse<Nothing>>

    /** Records a visit to the user's profile (their visitors list). */
    @GET("/ucenter/user/addtrack")
    fun addTrack(@Query("userid") uid: String): Observable<HttpResponse<Any>>

    /** The real-name check of the ID scan (SyIDScanModel): the card's name and number, the face score. */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("/ucenter/user/cert")
    fun submitCert(@retrofit2.http.Field("username") username: String, @retrofit2.http.Field("userid") userid: String,
                   @retrofit2.http.Field("score") score: String): Observable<HttpResponse<com.draretec.voice.identify.lib.bean.UserCertBean>>

    /** The same call with several file parts (the profile page's photos). */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/ucenter/user/updateext")
    fun userInfoUpdateExt(@retrofit2.http.PartMap fields: Map<String, @JvmSuppressWildcards okhttp3.RequestBody>,
                          @retrofit2.http.Part files: List<okhttp3.MultipartBody.Part>): Observable<HttpResponse<SyUserBean>>

    /**
     * Turns plain strings into the multipart form of userInfoUpdateExt.
     */
    companion object {
        /** Saves the profile page: the kept photo and voice URLs, with the local files (paths) that replace them. */
        fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String, voice_url: String,
                              photo_imgurl1_file: String, photo_imgurl2_file: String, photo_imgurl3_file: String,
                              voice_url_file: String, voice_duration: String): Observable<HttpResponse<SyUserBean>> {
            // Every text field is sent as a text/plain part.
            val text = okhttp3.MediaType.parse("text/plain")
            // All five text fields are always sent, even when empty, so the server gets each kept
            // URL and the duration every time.
            val fields = mapOf("photo_imgurl1" to photo_imgurl1, "photo_imgurl2" to photo_imgurl2, "photo_imgurl3" to photo_imgurl3,
                    "voice_url" to voice_url, "voice_duration" to voice_duration).mapValues { okhttp3.RequestBody.create(text, it.value) }
            // Only non-empty paths become file parts. Example: if just photo_imgurl2_file is
            // "/sdcard/a.jpg", the request carries one file part named photo_imgurl2_file with
            // file name a.jpg.
            val files = mapOf("photo_imgurl1_file" to photo_imgurl1_file, "photo_imgurl2_file" to photo_imgurl2_file,
                    "photo_imgurl3_file" to photo_imgurl3_file, "voice_url_file" to voice_url_file)
                    .filterValues { it.isNotEmpty() }.map { (name, path) ->
                        val file = java.io.File(path)
                        // OkHttp reads a file body when the request is written, so the file must
                        // still exist when the call runs.
                        okhttp3.MultipartBody.Part.createFormData(name, file.name, okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file))
                    }
            // Goes through the list-of-parts overload, so any number of files from zero to four
            // can be sent.
            return ApiEndpoints.UserApi.userInfoUpdateExt(fields, files)
        }
    }
}
