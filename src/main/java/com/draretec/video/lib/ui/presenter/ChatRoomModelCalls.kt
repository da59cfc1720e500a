/*
 * Adds calls to ChatRoomModel as extension functions, each a one-line wrapper of a service
 * Observable in observeSync. None of them touches the receiver; they use only RoomServiceImpl,
 * GiftServiceImpl and ApiEndpoints.UserApi, so the receiver merely scopes them to the model.
 * Lookups and sendDanmaku pass false as observeSync's second argument. Calls that change the room,
 * a seat, a user's state or a follow use the default. A new call therefore means choosing the
 * service function and which of the two forms to use.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.voice.network.base.BaseHttpLoader.observeSync
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.ui.model.ChatRoomModel

/*
 * The room calls VideoRoomPresenter makes on its ChatRoomModel besides the model's own: the room's
 * service (RoomServiceImpl), the gift ranks and the user API, with results on the main thread and a
 * non-zero code as an ApiException, as the model's calls do.
 */

fun ChatRoomModel.getRoleList(rid: String) = observeSync(RoomServiceImpl.getRoleList(rid), false)
/**
 * Takes no room id, so the list does not depend on the room.
 */
fun ChatRoomModel.getDanmakuList() = observeSync(RoomServiceImpl.getDanmakuList(), false)
fun ChatRoomModel.getRoomBossKing(rid: String) = observeSync(RoomServiceImpl.getRoomBoss(rid), false)
/** The room's top three givers of today. */
fun ChatRoomModel.getRankTopThree(rid: String) = observeSync(GiftServiceImpl.getTopUser(rid, "today"), false)
/**
 * closeRoom and openRoom use observeSync's default second argument, as the other calls that change
 * the room do.
 */
fun ChatRoomModel.closeRoom(rid: String) = observeSync(RoomServiceImpl.closeRoom(rid))
fun ChatRoomModel.openRoom(rid: String) = observeSync(RoomServiceImpl.openRoom(rid))
/**
 * Goes to the user API's message filter, not to the room service.
 */
fun ChatRoomModel.filterWord(word: String) = observeSync(ApiEndpoints.UserApi.filterMessage(word), false)
fun ChatRoomModel.sendDanmaku(uid: Int, danmakuId: Int, rid: String, word: String) =
    observeSync(RoomServiceImpl.sendDanmaku(uid, danmakuId, rid, word), false)
/**
 * The director calls pass only the room and uid. closeMic also needs the seat's position.
 */
fun ChatRoomModel.upDirector(rid: String, uid: Int) = observeSync(RoomServiceImpl.upDirector(rid, uid))
fun ChatRoomModel.downDirector(rid: String, uid: Int) = observeSync(RoomServiceImpl.downDirector(rid, uid))
fun ChatRoomModel.openDirectorMic(rid: String, uid: Int) = observeSync(RoomServiceImpl.openDirectorMic(rid, uid))
fun ChatRoomModel.closeDirectorMic(rid: String, uid: Int) = observeSync(RoomServiceImpl.closeDirectorMic(rid, uid))
fun ChatRoomModel.closeMic(rid: String, uid: Int, position: Int) = observeSync(RoomServiceImpl.closeMic(rid, uid, position))
/**
 * Silence and goout each come as a set and a cancel call, both taking the room and the user's uid.
 */
fun ChatRoomModel.userSilence(rid: String, uid: Int) = observeSync(RoomServiceImpl.userSilence(rid, uid))
fun ChatRoomModel.userSilenceCancel(rid: String, uid: Int) = observeSync(RoomServiceImpl.userSilenceCancel(rid, uid))
fun ChatRoomModel.userGoout(rid: String, uid: Int) = observeSync(RoomServiceImpl.userGoout(rid, uid))
fun ChatRoomModel.userGooutCancel(rid: String, uid: Int) = observeSync(RoomServiceImpl.userGooutCancel(rid, uid))
/** Code 0 when the signed-in user follows uid. */
fun ChatRoomModel.getConfirmConcern(uid: Int) = observeSync(ApiEndpoints.UserApi.getConfirmConcern(uid), false)
/**
 * Following goes through the user API and needs no room.
 */
fun ChatRoomModel.follow(uid: Int) = observeSync(ApiEndpoints.UserApi.addConcern(uid))
fun ChatRoomModel.followCancel(uid: Int) = observeSync(ApiEndpoints.UserApi.deleteConcern(uid))
fun ChatRoomModel.getRoomOperation() = observeSync(RoomServiceImpl.getRoomOperation(), false)
/**
 * syncPK only reads the room's PK state and passes false, while startPK and stopPK change it and
 * use the default.
 */
fun ChatRoomModel.syncPK(rid: String) = observeSync(RoomServiceImpl.syncPK(rid), false)
/** A PK of the room's default length (the server's when empty). */
fun ChatRoomModel.startPK(rid: String) = observeSync(RoomServiceImpl.startPK(rid, ""))
/**
 * Takes the PK's sid, not the room id.
 */
fun ChatRoomModel.stopPK(sid: Int) = observeSync(RoomServiceImpl.stopPK(sid))
/** The first page of the room's online users (the count alone, or the list, is the caller's). */
@Suppress("UNUSED_PARAMETER")
fun ChatRoomModel.getOnlineUser(rid: String, onlyRefreshNumber: Boolean, isRefreshMore: Boolean) =
    observeSync(RoomServiceImpl.getOnlineUser(rid, 1), false)
/** The first-login gift: value 0 while it is still to be given. */
fun ChatRoomModel.getLoginGiftState() = observeSync(ApiEndpoints.UserApi.getProperty("bee_firstlogin"), false)
/** The new user's gift: value 0 while it is still to be given. */
fun ChatRoomModel.getNewUserGiftState() = observeSync(ApiEndpoints.UserApi.getProperty("bee_newuser"), false)
