/*
 * Declares the Retrofit calls for rooms: listing, joining and leaving, mic and moderation actions,
 * admins, creating and editing rooms, danmaku, PK, red packets, home-page data and the voice card.
 * Each method yields an Observable that sends its single request when subscribed and emits the
 * HttpResponse wrapper. Almost every call is a GET that carries its arguments in the query string,
 * including the calls that change state. Only room create and room update post multipart bodies.
 * Room ids travel as text under roomid, while user ids are numbers.
 */
package com.draretec.voice.voice.lib.api.service

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.input.lib.DanmakuBeanList
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import com.draretec.voice.voice.lib.bean.CreateRoomType
import com.draretec.voice.voice.lib.bean.DisableListResult
import com.draretec.voice.voice.lib.bean.FloatBean
import com.draretec.voice.voice.lib.bean.HomeMaunalResult
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.OnlineUserBean
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.voice.lib.bean.RedPackListBean
import com.draretec.voice.voice.lib.bean.RoleListResult
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.bean.RoomBgBean
import com.draretec.voice.voice.lib.bean.RoomListResult
import com.draretec.voice.voice.lib.bean.RoomManageBean
import com.draretec.voice.voice.lib.bean.RoomPassword
import com.draretec.voice.voice.lib.bean.RoomTokenResult
import com.draretec.voice.voice.lib.bean.RoomTypeListResult
import com.draretec.voice.voice.lib.bean.SoundTypeResult
import com.draretec.voice.voice.lib.bean.SoundWordResult
import com.draretec.voice.voice.lib.bean.UserStatusResult
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The room endpoints (RoomServiceImpl). Mic actions and disable actions carry the action codes
 * RoomServiceImpl picks; the paths of the room calls are those of ChatRoomModel.Api.
 */
interface RoomService {

    /**
     * page and cid are both numbers. cid picks the category whose rooms are listed, the same cid
     * that a RoomTypeResult tab holds.
     */
    @GET("/room/room/list")
    fun getRoomList(@Query("page") page: Int, @Query("cid") cid: Int): Observable<HttpResponse<RoomListResult>>

    @GET("/room/room/rolelist")
    fun getRoleList(@Query("roomid") rid: String): Observable<HttpResponse<RoleListResult>>

    @GET("/room/room/info")
    fun getRoomInfo(@Query("roomid") rid: String): Observable<HttpResponse<RoomBean>>

    /**
     * Members and visitors share this path. A member sends userid, and a visitor (joinRoomVisitor)
     * sends devid and guest instead. Both get back the tokens and role in a JoinRoomResut.
     */
    @GET("/room/room/join")
    fun joinRoom(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("password") password: String): Observable<HttpResponse<JoinRoomResut>>

    @GET("/room/room/join")
    fun joinRoomVisitor(@Query("roomid") rid: String, @Query("devid") devid: String, @Query("password") password: String, @Query("guest") guest: Int): Observable<HttpResponse<JoinRoomResut>>

    /**
     * Leaving mirrors joining on one path: the member form goes by userid, and the visitor form
     * goes by devid and guest.
     */
    @GET("/room/room/leave")
    fun leaveRoom(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

    @GET("/room/room/leave")
    fun leaveRoomVisitor(@Query("roomid") rid: String, @Query("devid") devid: String, @Query("guest") guest: Int): Observable<HttpResponse<ActionResult>>

    /**
     * Fetches a fresh xlToken and mtToken pair for the room, without the rest of the data that the
     * join call returns.
     */
    @GET("/room/room/token")
    fun getRoomToken(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<RoomTokenResult>>

    /**
     * position defaults to null, and Retrofit leaves a null query value out of the URL, so a call
     * made without a seat sends no position parameter.
     */
    @GET("/room/mic/action")
    fun micAction(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("action") action: Int, @Query("position") position: Int? = null): Observable<HttpResponse<ActionResult>>

    @GET("/room/disable/action")
    fun disableAction(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("action") action: Int): Observable<HttpResponse<ActionResult>>

    /**
     * page and action together select which page of which disabled kind comes back. The answer's
     * data and pageCount drive the paging.
     */
    @GET("/room/disable/list")
    fun disableList(@Query("roomid") rid: String, @Query("page") page: Int, @Query("action") action: Int): Observable<HttpResponse<DisableListResult>>

    /**
     * guestid is a number separate from userid. The answer carries the role, silence and goout
     * values.
     */
    @GET("/room/room/userstatus")
    fun userStatus(@Query("roomid") rid: String, @Query("userid") uid: Int, @Query("guestid") gusetId: Int): Observable<HttpResponse<UserStatusResult>>

    /**
     * Adding and removing an admin are plain GETs keyed by room and user.
     */
    @GET("/room/adminer/add")
    fun roomAdminerAdd(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

    @GET("/room/adminer/delete")
    fun roomAdminerDelete(@Query("roomid") rid: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

    @GET("/room/adminer/list")
    fun getRoomAdminerList(@Query("page") page: Int, @Query("roomid") rid: String): Observable<HttpResponse<RoomManageBean>>

    @GET("/room/room/open")
    fun openRoom(@Query("roomid") rid: String): Observable<HttpResponse<ActionResult>>

    @GET("/room/room/close")
    fun closeRoom(@Query("roomid") rid: String): Observable<HttpResponse<ActionResult>>

    @GET("/room/room/my")
    fun getMyRoomList(@Query("page") page: Int): Observable<HttpResponse<RoomListResult>>

    @GET("/room/room/createtype")
    fun getCreateRoomType(): Observable<HttpResponse<List<CreateRoomType>>>

    /**
     * Each map entry becomes a part named by its key. iconFile is a ready-made part that carries
     * its own name and file name, so update and create take the same shape of request.
     */
    @Multipart
    @POST("/room/room/update")
    fun roomUpdate(@PartMap fields: MutableMap<String, RequestBody>, @Part iconFile: MultipartBody.Part): Observable<HttpResponse<RoomBean>>

    /**
     * Create sends the same multipart shape as update and also answers with the resulting
     * RoomBean.
     */
    @Multipart
    @POST("/room/room/create")
    fun roomCreate(@PartMap fields: MutableMap<String, RequestBody>, @Part iconFile: MultipartBody.Part): Observable<HttpResponse<RoomBean>>

    @GET("/room/room/checkcreate")
    fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>>

    @GET("/room/room/type")
    fun getRoomType(): Observable<HttpResponse<List<RoomTypeListResult>>>

    @GET("/room/room/password")
    fun getRoomPassword(@Query("roomid") rid: String): Observable<HttpResponse<RoomPassword>>

    @GET("/room/danmaku/list")
    fun getDanmakuList(): Observable<HttpResponse<DanmakuBeanList>>

    /**
     * Nothing as the type argument means no data value can exist in the answer, so callers can use
     * only the wrapper.
     */
    @GET("/room/danmaku/send")
    fun sendDanmaku(@Query("userid") useId: Int, @Query("danmakuid") danmakuId: Int, @Query("roomid") roomId: String, @Query("word") word: String): Observable<HttpResponse<Nothing>>

    /**
     * The answer nests FloatBean lists two levels deep.
     */
    @GET("/room/room/operation")
    fun getRoomOperation(): Observable<HttpResponse<List<List<FloatBean>>>>

    @GET("/room/room/userjoined")
    fun getUserJoind(@Query("userid") uid: Int): Observable<HttpResponse<RoomBean>>

    /**
     * This call lives under /ucenter rather than /room, though it is declared among the room
     * calls.
     */
    @GET("/ucenter/user/concerntotal")
    fun getConcernTotal(@Query("userid") uid: Int): Observable<HttpResponse<ConcernTotalResult>>

    @GET("/room/room/alert")
    fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>>

    /**
     * Paged by page; OnlineUserBean also carries the total count across all pages.
     */
    @GET("/room/room/online")
    fun getOnlineUser(@Query("roomid") roomId: String, @Query("page") page: Int): Observable<HttpResponse<OnlineUserBean>>

    @GET("/room/home/focus")
    fun getHomeFocus(@Query("type") roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>>

    @GET("/room/home/manual")
    fun getHomeMaunalList(@Query("cid") cid: Int): Observable<HttpResponse<HomeMaunalResult>>

    /**
     * The room heartbeat, which sends the room and user on each call.
     */
    @GET("/room/room/heart")
    fun sendRoomHeart(@Query("roomid") roomId: String, @Query("userid") uid: Int): Observable<HttpResponse<ActionResult>>

    /**
     * duration is sent as text. stopPK ends a match by its numeric sid, while syncPK reads the
     * current state by room. All three answer with a PKListBean.
     */
    @GET("/room/pk/start")
    fun startPK(@Query("roomid") roomId: String, @Query("duration") duration: String): Observable<HttpResponse<PKListBean>>

    @GET("/room/pk/stop")
    fun stopPK(@Query("sid") sid: Int): Observable<HttpResponse<PKListBean>>

    @GET("/room/pk/sync")
    fun syncPK(@Query("roomid") roomId: String): Observable<HttpResponse<PKListBean>>

    @GET("/room/room/emoticons")
    fun getEmojiList(): Observable<HttpResponse<List<EmojiBean>>>

    @GET("/room/room/boss")
    fun getRoomBoss(@Query("roomid") roomId: String): Observable<HttpResponse<RoomKingBean>>

    /**
     * Typed with Nothing, like sendDanmaku, so only the wrapper of the answer can be used. nums
     * and amount are sent as whole numbers.
     */
    @GET("/sales/redbag/send")
    fun sendGroupRedPacket(@Query("roomid") roomid: String, @Query("nums") nums: Int, @Query("amount") amount: Int): Observable<HttpResponse<Nothing>>

    @GET("/sales/redbag/list")
    fun getGroupRedPacket(@Query("roomid") roomId: String): Observable<HttpResponse<RedPackListBean>>

    /**
     * redbag_id is the string id that RedPackBean carries.
     */
    @GET("/sales/redbag/record")
    fun getRedPackRecord(@Query("roomid") roomId: String, @Query("redbag_id") redbag_id: String): Observable<HttpResponse<ReceivedRedPackBean>>

    @GET("/app/soundtone/word")
    fun getSoundtoneWord(): Observable<HttpResponse<SoundWordResult>>

    /**
     * wordid is a SoundWordBean.id. Posting a word and saving a word (saveSoundtoneWord) both key
     * on it.
     */
    @GET("/app/soundtone/post")
    fun sendPostSoundtone(@Query("wordid") wordId: Int): Observable<HttpResponse<String>>

    @GET("/app/soundtone/type")
    fun getSoundtone(): Observable<HttpResponse<SoundTypeResult>>

    @GET("/app/soundtone/person")
    fun getPersonSoundtone(@Query("userid") userId: Int): Observable<HttpResponse<FindFriendBean>>

    @GET("/app/soundtone/saveword")
    fun saveSoundtoneWord(@Query("wordid") wordId: Int): Observable<HttpResponse<ActionResult>>

    /**
     * btid is sent as text, and the answer body is a bare string.
     */
    @GET("/app/soundtone/check")
    fun getSoundtoneCheck(@Query("btid") btid: String): Observable<HttpResponse<String>>

    @GET("/room/streamer/hourtop")
    fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>>

    /**
     * bgId may be null, and a null query value is dropped, so the server then receives no bgid
     * parameter at all.
     */
    @GET("/room/room/background")
    fun getRoomBackground(@Query("bgid") bgId: Int?): Observable<HttpResponse<List<RoomBgBean>>>
}
