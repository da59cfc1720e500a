/*
 * Carries a room background through Intents by writing the whole object into the parcel as one
 * Serializable. Because of this, the parcel form never lists its fields by hand.
 */
package com.draretec.voice.voice.lib.bean

/** A room background: its id (roomBg), name and image; isSelect marks the chosen one in the picker. */
data class RoomBgBean(var roomBg: Int = 0, var name: String = "", var background_img: String = "", var isSelect: Boolean = false) : java.io.Serializable, android.os.Parcelable {

    // Handed back from RoomSelectBgActivity (Intent extra) as its serialized form.
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeSerializable(this)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<RoomBgBean> {
            // Must mirror writeToParcel exactly: one readSerializable, cast back to RoomBgBean,
            // for the one writeSerializable.
            override fun createFromParcel(source: android.os.Parcel): RoomBgBean = source.readSerializable() as RoomBgBean

            override fun newArray(size: Int): Array<RoomBgBean?> = arrayOfNulls(size)
        }
    }
}
