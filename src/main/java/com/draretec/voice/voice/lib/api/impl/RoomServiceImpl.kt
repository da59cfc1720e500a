/*
 * Exposes the room-related server calls as one singleton of methods that return RxJava Observables
 * of HttpResponse, reaching the endpoints through the apiService that BaseApi builds for
 * RoomService. Most methods pass their arguments straight through to the endpoint of the same
 * name. The seat, director and ban methods instead turn a named operation into an integer code and
 * send it to one shared endpoint: micAction, disableAction or disableList. roomUpdate and
 * roomCreate build a map of multipart text fields plus an icon file part. Apart from the constant
 * codes there is no shared state, so the methods can be called in any order.
 */
package com.draretec.voice.voice.lib.api.impl

import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.input.lib.DanmakuBeanList
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.service.RoomService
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

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * A Kotlin object, so every caller shares one instance and one apiService, which is built from
 * RoomService::class.java by the BaseApi constructor.
 */
object RoomServiceImpl : BaseApi<RoomService>(serviceClass = RoomService::class.java) {


    /**
     * Codes sent as the action argument of micAction. Each public seat or director method picks
     * exactly one of them, so changing a value changes what the server is asked to do for every
     * caller of that method.
     */
    private val ACTION_REQUEST_MIC = 11
    private val ACTION_CANCEL_REQUEST_MIC = 12
    private val ACTION_DOWN_DIRECTOR = 13
    private val ACTION_UP_DIRECTOR = 14
    private val ACTION_OPEN_MIC = 21
    private val ACTION_CLOSE_MIC = 22
    private val ACTION_UP_MIC = 23
    private val ACTION_DOWN_MIC = 24
    private val ACTION_OPEN_DIRECTOR_MIC = 31
    private val ACTION_CLOSE_DIRECTOR_MIC = 32

    /**
     * Codes for disableAction. GOOUT and SILENCE reuse the values 11 and 21 that the mic codes
     * also use, but they go to a different endpoint, so the two groups must not be swapped.
     */
    private val DISABLE_ACTION_GOOUT = 11
    private val DISABLE_ACTION_GOOUT_CANCEL = 12
    private val DISABLE_ACTION_SILENCE = 21
    private val DISABLE_ACTION_SILENCE_CANCEL = 22

    /**
     * Filter codes for disableList. They differ from the disableAction codes, 10 versus 11 and 20
     * versus 21, so a list call must use these constants and not the action ones.
     */
    private val DISABLE_LIST_ACTION_GOOUT = 10
    private val DISABLE_LIST_ACTION_SILENCE = 20

    fun getRoomList(page: Int, cid: Int): Observable<HttpResponse<RoomListResult>> {
        return apiService.getRoomList(page, cid)
    }

    fun getRoleList(rid: String): Observable<HttpResponse<RoleListResult>> {
        return apiService.getRoleList(rid)
    }

    fun getRoomInfo(rid: String): Observable<HttpResponse<RoomBean>> {
        return apiService.getRoomInfo(rid)
    }

    /**
     * password defaults to an empty string, and that empty string is still forwarded instead of
     * being left out.
     */
    fun joinRoom(rid: String, uid: Int, password: String = ""): Observable<HttpResponse<JoinRoomResut>> {
        return apiService.joinRoom(rid, uid, password)
    }

    /**
     * The guest variant identifies the caller by device id instead of uid and sends guest = 1
     * unless told otherwise.
     */
    fun joinRoomVisitor(rid: String, devid: String, password: String, guest: Int = 1): Observable<HttpResponse<JoinRoomResut>> {
        return apiService.joinRoomVisitor(rid, devid, password, guest)
    }

    fun leaveRoom(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.leaveRoom(rid, uid)
    }

    fun leaveRoomVisitor(rid: String, devid: String, guest: Int = 1): Observable<HttpResponse<ActionResult>> {
        return apiService.leaveRoomVisitor(rid, devid, guest)
    }

    fun getRoomToken(rid: String, uid: Int): Observable<HttpResponse<RoomTokenResult>> {
        return apiService.getRoomToken(rid, uid)
    }

    /**
     * The seat-less mic operations call micAction with three arguments, while openMic and the
     * others below add a position, so RoomService has to accept micAction both with and without a
     * position.
     */
    fun requestMic(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_REQUEST_MIC)
    }

    fun cancelRequestMic(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_CANCEL_REQUEST_MIC)
    }

    fun upDirector(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_UP_DIRECTOR)
    }

    fun downDirector(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_DOWN_DIRECTOR)
    }

    /**
     * position selects the seat. It is forwarded unchecked, so any range rule is left to the
     * server.
     */
    fun openMic(rid: String, uid: Int, position: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_OPEN_MIC, position)
    }

    fun closeMic(rid: String, uid: Int, position: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_CLOSE_MIC, position)
    }

    fun upMic(rid: String, uid: Int, position: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_UP_MIC, position)
    }

    fun downMic(rid: String, uid: Int, position: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_DOWN_MIC, position)
    }

    fun openDirectorMic(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_OPEN_DIRECTOR_MIC)
    }

    fun closeDirectorMic(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.micAction(rid, uid, ACTION_CLOSE_DIRECTOR_MIC)
    }

    /**
     * The four ban methods differ only in the code they pass to disableAction. Each cancel code is
     * its action code plus one, for example 11 and 12.
     */
    fun userGoout(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.disableAction(rid, uid, DISABLE_ACTION_GOOUT)
    }

    fun userGooutCancel(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.disableAction(rid, uid, DISABLE_ACTION_GOOUT_CANCEL)
    }

    fun userSilence(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.disableAction(rid, uid, DISABLE_ACTION_SILENCE)
    }

    fun userSilenceCancel(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.disableAction(rid, uid, DISABLE_ACTION_SILENCE_CANCEL)
    }

    /**
     * Paged list of users under the GOOUT filter (code 10). silenceList below is the same call
     * with code 20.
     */
    fun gooutList(rid: String, page: Int): Observable<HttpResponse<DisableListResult>> {
        return apiService.disableList(rid, page, DISABLE_LIST_ACTION_GOOUT)
    }

    fun silenceList(rid: String, page: Int): Observable<HttpResponse<DisableListResult>> {
        return apiService.disableList(rid, page, DISABLE_LIST_ACTION_SILENCE)
    }

    /**
     * gusetId is forwarded as the third argument of userStatus, next to the caller's uid.
     */
    fun userStatus(rid: String, uid: Int, gusetId: Int): Observable<HttpResponse<UserStatusResult>> {
        return apiService.userStatus(rid, uid, gusetId)
    }

    fun roomAdminerAdd(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.roomAdminerAdd(rid, uid)
    }

    fun roomAdminerDelete(rid: String, uid: Int): Observable<HttpResponse<ActionResult>> {
        return apiService.roomAdminerDelete(rid, uid)
    }

    /**
     * This method takes page before rid, the reverse of the order most other methods here use, so
     * positional arguments must follow this order.
     */
    fun getRoomAdminerList(page: Int, rid: String): Observable<HttpResponse<RoomManageBean>> {

        return apiService.getRoomAdminerList(page, rid)
    }

    fun openRoom(rid: String): Observable<HttpResponse<ActionResult>> {
        return apiService.openRoom(rid)

    }

    fun closeRoom(rid: String): Observable<HttpResponse<ActionResult>> {
        return apiService.closeRoom(rid)
    }

    fun getMyRoomList(page: Int): Observable<HttpResponse<RoomListResult>> {
        return apiService.getMyRoomList(page)
    }

    fun getCreateRoomType(): Observable<HttpResponse<List<CreateRoomType>>> {
        return apiService.getCreateRoomType()
    }


    /**
     * Builds a partial multipart update. rid is always sent. Each text field is added only when it
     * is not blank, so an empty string leaves that key out of the request instead of sending an
     * empty value.
     */
    fun roomUpdate(
            rid: String,
            name: String,
            icon: String,
            icon_169: String,
            greeting: String,
            desc: String,
            lock: String,
            password: String,
            background: Int,
            background_url: String
    ): Observable<HttpResponse<RoomBean>> {


        val iconFile = if (icon.isNotBlank() && !icon.startsWith("http")) {
            File(icon)
        } else null

        // The file is sent as image/jpeg whatever its real format. iconFile cannot be null on the
        // next line because iconBody is non-null only when iconFile is.
        val iconBody = if (iconFile != null) RequestBody.create(MediaType.parse("image/jpeg"), iconFile) else null
        // When there is no file, an icon_file part with an empty value is still sent, so the
        // request always carries that part.
        val iconFileBody = if (iconBody != null) MultipartBody.Part.createFormData("icon_file", iconFile!!.name, iconBody) else MultipartBody.Part.createFormData("icon_file", "")

        // Each key is the form field name the server reads. A HashMap keeps one body per name, so
        // each field appears at most once.
        val fields: MutableMap<String, RequestBody> = HashMap()
        val ridBody = RequestBody.create(MediaType.parse("multipart/form-data"), rid)
        fields["rid"] = ridBody
        if (!name.isBlank()) {
            val nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name)
            fields["name"] = nameBody
        }
        if (!greeting.isBlank()) {
            val greetingBody = RequestBody.create(MediaType.parse("multipart/form-data"), greeting)
            fields["greeting"] = greetingBody
        }
        if (!desc.isBlank()) {
            val descBody = RequestBody.create(MediaType.parse("multipart/form-data"), desc)
            fields["desc"] = descBody
        }
        if (!lock.isBlank()) {
            val lockBody = RequestBody.create(MediaType.parse("multipart/form-data"), lock)
            fields["lock"] = lockBody
        }

        if (!password.isBlank()) {
            val passwordBody = RequestBody.create(MediaType.parse("multipart/form-data"), password)
            fields["password"] = passwordBody
        }

        // Negative values mean "not set". background = -1 leaves the field out, and background = 3
        // is sent as the text "3". Zero is sent.
        if (background >= 0) {
            val backgroundBody = RequestBody.create(MediaType.parse("multipart/form-data"), background.toString())
            fields["background"] = backgroundBody
        }

        if (background_url.isNotBlank()) {

            val backgroundUrlBody = RequestBody.create(MediaType.parse("multipart/form-data"), background_url)
            fields["background_url"] = backgroundUrlBody
        }

        return apiService.roomUpdate(fields, iconFileBody)
    }

    /**
     * Unlike roomUpdate, the six fields name, greeting, desc, category, micConfig and lock are
     * always sent, even when blank. Only password, background and background_url are conditional,
     * using the same rules as in roomUpdate.
     */
    fun roomCreate(
            name: String,
            greeting: String,
            desc: String,
            icon: String,
            icon_169: String,
            category: String,
            micConfig: String,
            lock: String,
            password: String,
            background: Int,
            background_url: String): Observable<HttpResponse<RoomBean>> {

        val fields: MutableMap<String, RequestBody> = HashMap()

        val nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name)
        fields["name"] = nameBody
        val greetingBody = RequestBody.create(MediaType.parse("multipart/form-data"), greeting)
        fields["greeting"] = greetingBody
        val descBody = RequestBody.create(MediaType.parse("multipart/form-data"), desc)
        fields["desc"] = descBody
        val categoryBody = RequestBody.create(MediaType.parse("multipart/form-data"), category)
        fields["category"] = categoryBody
        val micConfigBody = RequestBody.create(MediaType.parse("multipart/form-data"), micConfig)
        fields["micConfig"] = micConfigBody
        val lockBody = RequestBody.create(MediaType.parse("multipart/form-data"), lock)
        fields["lock"] = lockBody

        if (!password.isBlank()) {
            val passwordBody = RequestBody.create(MediaType.parse("multipart/form-data"), password)
            fields["password"] = passwordBody
        }

        if (background >= 0) {
            val backgroundBody = RequestBody.create(MediaType.parse("multipart/form-data"), background.toString())
            fields["background"] = backgroundBody
        }

        if (background_url.isNotBlank()) {

            val backgroundUrlBody = RequestBody.create(MediaType.parse("multipart/form-data"), background_url)
            fields["background_url"] = backgroundUrlBody
        }

        // iconBody is assigned only in the non-blank branch. iconFileBody is assigned on both
        // paths, so the icon_file part is always sent.
        val iconBody: RequestBody?
        val iconFileBody: MultipartBody.Part
        // There is no "http" check here. Any non-blank icon is opened as a local File path and
        // sent as image/jpeg.
        if (icon.isNotBlank()) {
            val iconFile = File(icon)
            iconBody = RequestBody.create(MediaType.parse("image/jpeg"), iconFile)
            iconFileBody = MultipartBody.Part.createFormData("icon_file", iconFile.name, iconBody)
        } else {
            iconFileBody = MultipartBody.Part.createFormData("icon_file", "")
        }

        return apiService.roomCreate(fields, iconFileBody)

    }


    fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>>{
        return apiService.checkCreateEnable()
    }


    // 获取类型列表
    fun getRoomType(): Observable<HttpResponse<List<RoomTypeListResult>>>{
        return apiService.getRoomType()
    }

    fun getRoomPassword(rid: String):Observable<HttpResponse<RoomPassword>>{
        return apiService.getRoomPassword(rid)
    }

    fun getDanmakuList():Observable<HttpResponse<DanmakuBeanList>>{
        return apiService.getDanmakuList()
    }

    /**
     * The payload type is Nothing, and no value of that type can exist, so callers can use only
     * the response envelope, not any data.
     */
    fun sendDanmaku(useId: Int,  danmakuId: Int, roomId: String, word: String):Observable<HttpResponse<Nothing>>{
        return apiService.sendDanmaku(useId,danmakuId,roomId,word)
    }

    /**
     * The result is a list of lists of FloatBean, forwarded without flattening.
     */
    fun getRoomOperation():Observable<HttpResponse<List<List<FloatBean>>>> {
        return apiService.getRoomOperation()
    }

    fun getUserJoind(uid: Int): Observable<HttpResponse<RoomBean>>{
        return apiService.getUserJoind(uid)
    }

    fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalResult>>{
        return apiService.getConcernTotal(uid)
    }

    fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>>{
        return apiService.getRoomAlert()
    }

    fun getOnlineUser(roomId: String, page: Int): Observable<HttpResponse<OnlineUserBean>>{
        return apiService.getOnlineUser(roomId,page)
    }

    fun getHomeFocus(roomType: Int): Observable<HttpResponse<List<HomeFocusBean>>>{
        return apiService.getHomeFocus(roomType)
    }

    fun getHomeMaunalList(cid:Int): Observable<HttpResponse<HomeMaunalResult>>{
        return apiService.getHomeMaunalList(cid)
    }

    /**
     * Carries the room id and uid together. How often to call it is up to the caller, because
     * nothing here schedules it.
     */
    fun sendRoomHeart(roomId: String, uid: Int): Observable<HttpResponse<ActionResult>>{
        return apiService.sendRoomHeart(roomId,uid)
    }

    /**
     * duration is passed as a String, not a number, and the reply is a PKListBean.
     */
    fun startPK(roomId: String, duration: String): Observable<HttpResponse<PKListBean>>{
        return apiService.startPK(roomId,duration)
    }

    /**
     * Stopping is keyed by sid rather than by room id, so callers need the sid from an earlier PK
     * response.
     */
    fun stopPK(sid: Int): Observable<HttpResponse<PKListBean>>{
        return apiService.stopPK(sid)
    }

    fun syncPK(roomId: String): Observable<HttpResponse<PKListBean>>{
        return apiService.syncPK(roomId)
    }

    fun getEmojiList(): Observable<HttpResponse<List<EmojiBean>>>{
        return apiService.getEmojiList()
    }

    fun getRoomBoss(roomId: String): Observable<HttpResponse<RoomKingBean>>{
        return apiService.getRoomBoss(roomId)
    }

    /**
     * The method takes (nums, amount, roomid) but forwards (roomid, nums, amount). Keep the call
     * mapping in step if either signature changes.
     */
    fun sendGroupRedPacket(nums: Int, amount: Int, roomid: String): Observable<HttpResponse<Nothing>>{
        return apiService.sendGroupRedPacket(roomid,nums,amount)
    }

    fun getGroupRedPacket(roomId: String): Observable<HttpResponse<RedPackListBean>>{
        return apiService.getGroupRedPacket(roomId)
    }

    /**
     * Needs both the room id and redbag_id, passed in that order.
     */
    fun getRedPackRecord(roomId: String, redbag_id: String): Observable<HttpResponse<ReceivedRedPackBean>>{
        return apiService.getRedPackRecord(roomId,redbag_id)
    }

    fun getSoundtoneWord(): Observable<HttpResponse<SoundWordResult>>{
        return apiService.getSoundtoneWord()
    }

    /**
     * The response data is a raw String rather than a bean.
     */
    fun sendPostSoundtone(wordId: Int): Observable<HttpResponse<String>>{
        return apiService.sendPostSoundtone(wordId)
    }

    fun getSoundtone(): Observable<HttpResponse<SoundTypeResult>>{
        return apiService.getSoundtone()
    }

    fun getPersonSoundtone(userId: Int): Observable<HttpResponse<FindFriendBean>>{
        return apiService.getPersonSoundtone(userId)
    }

    /**
     * The public name starts with a capital S, while the service method it calls starts with a
     * lowercase s.
     */
    fun SaveSoundtoneWord(wordId: Int): Observable<HttpResponse<ActionResult>>{
        return apiService.saveSoundtoneWord(wordId)
    }

    /**
     * btid is passed through as a String, and the reply data is a String.
     */
    fun getSoundtoneCheck(btid: String): Observable<HttpResponse<String>>{
        return apiService.getSoundtoneCheck(btid)
    }

    fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>>{
        return apiService.getStreamerHourTop()
    }

    /**
     * -1 is the "no id" value. getRoomBackground() calls the service with null, while
     * getRoomBackground(5) passes 5 unchanged.
     */
    fun getRoomBackground(bgId: Int = -1): Observable<HttpResponse<List<RoomBgBean>>>{
        return if(bgId != -1) apiService.getRoomBackground(bgId) else apiService.getRoomBackground(null)
    }
}
