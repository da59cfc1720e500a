package com.draretec.voice.baselib.bean

/**
 * 游客id
 */
const val USERID_VISITOR = 1000000000
/**
 * 游客姓名
 */
const val USERNAME_VISITOR = "星河游客"

/**
 * A user's profile as the server sends it (ucenter user info) and as it is cached locally.
 */
class SyUserBean : java.io.Serializable, android.os.Parcelable {
    var userid: Int = 0
    var username: String? = ""
    var mobile: String? = ""
    var avatar_imgurl: String? = ""
    var initialLetter: String = ""
    var bestid: Int = 0
    var is_streamer: Int = 0
    var level: Int = 0
    /** Points toward the user level (coins spent) and toward the streamer level (shine received). */
    var level_point: Int = 0
    var streamer_level_point: Int = 0
    var gender: Int = 0
    var age: Int = 0
    var birthday: String? = ""
    var signature: String? = ""
    var voice_url: String? = ""
    var voice_duration: Int = 0
    var photo_imgurl1: String? = ""
    var photo_imgurl2: String? = ""
    var photo_imgurl3: String? = ""
    var video_imgurl: String? = ""
    var streamer_roomid: Int = 0
    var streamer_roomname: String? = ""
    var streamer_level: Int = 0
    /** The worn avatar frame and vehicle (prop ids; 0 none). */
    var avatarbox: Int = 0
    var vehicle: Int = 0
    var residence_place: String? = ""
    var privilege: Int = 0
    var is_super_admin: Int = 0
    var em_username: String? = ""
    var update_time: String = ""
    /** Real-name state: 2 verified. */
    var auth_model: Int = 0
    /** "1" while the user is a true-love fan of the room's anchor. */
    var fansLoveStatus: String = ""

    override fun toString(): String = "SyUserBean(userid=$userid, username=$username, em_username=$em_username)"

    /** Parcelled as its serialized form. */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object CREATOR : android.os.Parcelable.Creator<SyUserBean> {
        override fun createFromParcel(source: android.os.Parcel) = source.readSerializable() as SyUserBean
        override fun newArray(size: Int) = arrayOfNulls<SyUserBean>(size)
    }

    /** The profile video (its cover is video_imgurl). */
    var video_url: String? = ""
    /** The viewer follows this user (the moment feeds). */
    var isConcern: Boolean = false
    /** The gift value received, on the 12-hour top (TwelveHourTopAdapter). */
    var sum: Long = 0
}
