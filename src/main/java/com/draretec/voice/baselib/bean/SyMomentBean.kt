/*
 * Carries a moment as one flat bean, with nine fixed picture slots that pictures() gathers into a
 * list. It crosses Intents as a Parcelable by writing itself as one Serializable. Java
 * serialization then requires every object it holds, currentUser included, to be Serializable too.
 */
package com.draretec.voice.baselib.bean

/**
 * One moment of the feeds: its author (currentUser), text, place, up to nine pictures or a video,
 * and the like and comment counts. is_concern: the viewer follows the author.
 */
class SyMomentBean : java.io.Serializable, android.os.Parcelable {
    var momentsid: Int = 0
    var currentUser: SyUserBean? = null
    var content: String? = ""
    var position: String? = ""
    var create_time: String? = ""
    var pic_1: String? = ""
    var pic_2: String? = ""
    var pic_3: String? = ""
    var pic_4: String? = ""
    var pic_5: String? = ""
    var pic_6: String? = ""
    var pic_7: String? = ""
    var pic_8: String? = ""
    var pic_9: String? = ""
    var video_url: String? = ""
    var video_cover: String? = ""
    var like: Boolean = false
    var like_quantity: Int = 0
    var comment_quantity: Int = 0
    var streamer_roomid: Int = 0
    var is_concern: Boolean = false

    /** The non-empty picture urls, in order. */
    fun pictures(): List<String> = listOf(pic_1, pic_2, pic_3, pic_4, pic_5, pic_6, pic_7, pic_8, pic_9)
            .filter { !it.isNullOrEmpty() }.map { it!! }

    /**
     * The whole object goes into the parcel through Java serialization.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    /**
     * The companion is named CREATOR so that Android finds the Parcelable creator under that field
     * name.
     */
    companion object CREATOR : android.os.Parcelable.Creator<SyMomentBean> {
        /**
         * Reads back what writeToParcel wrote; the cast fails on anything else.
         */
        override fun createFromParcel(source: android.os.Parcel) = source.readSerializable() as SyMomentBean
        override fun newArray(size: Int) = arrayOfNulls<SyMomentBean>(size)
    }
}
