package com.draretec.voice.baselib.bean

/**
 * 房间开启状态 开启
 */
const val STATUS_ROOM_OPEN = 0
/**
 * 房间开启状态 关闭
 */
const val STATUS_ROOM_CLOSE = 1

/**
 * The value 1 marks a locked room.
 */
const val ROOM_LOCK_TAG = 1

/**
 * 房间可用麦位个数 1+0，1+6，1+8
 */
const val ROOM_TYPE_ZERO = "1+0"
/**
 * The format is "host+seats", so "1+6" means one host seat and six other seats.
 */
const val ROOM_TYPE_SIX = "1+6"
const val ROOM_TYPE_EIGHT = "1+8"

/**
 * A room as the server describes it. type is one of ARouterConstants.RoomType (1 video, 2 voice),
 * lock is ROOM_LOCK_TAG for a room behind a password, and groupId names the room's IM group.
 */
data class RoomBean(
    var id: String = "",
    var name: String = "",
    var type: Int = 0,
    var lock: Int = 0,
    var groupId: String = "",
    var password: String? = null,
    var status: Int = 0,
    var desc: String = "",
    var icon: String = "",
    var greeting: String = "",
    var picW16h9: String = "",
    var background: Int = 0,
    var background_url: String = "",
    var score: Int = 0,
    var concurrentUser: Int = 0,
    var role: Int = 0,
    /** the room list's badge image and the room's tag (a GIF) */
    var iconOnlineLeft: String = "",
    var tag: String? = null,
    /** the seat layout (ROOM_TYPE_ZERO/SIX/EIGHT) and the room's owner */
    var micConfig: String = "",
    var userInfo: SyUserBean? = null
) : java.io.Serializable, android.os.Parcelable {

    // Handed between screens (ARouter withParcelable) as its serialized form.
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<RoomBean> {
            override fun createFromParcel(source: android.os.Parcel): RoomBean = source.readSerializable() as RoomBean

            override fun newArray(size: Int): Array<RoomBean?> = arrayOfNulls(size)
        }
    }
}
