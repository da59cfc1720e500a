/*
 * Lets the boss-seat state travel in an intent by making the bean both Serializable and
 * Parcelable, with the parcel path reusing Java serialization. writeToParcel puts the whole object
 * into the parcel as one Serializable, and CREATOR reads it back.
 */
package com.draretec.voice.message.center.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The room's boss seat: who holds it (userinfo), for what gift value, since when (send_timestamp,
 * seconds) as of the server's time (current_timestamp). Handed to the boss seat screen in an intent.
 */
data class RoomKingBean(var userinfo: SyUserBean = SyUserBean(), var gift_price: Int = 0, var send_timestamp: Long = 0, var current_timestamp: Long = 0) :
    java.io.Serializable, android.os.Parcelable {

    /** Parcelled as its serialized form. */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object CREATOR : android.os.Parcelable.Creator<RoomKingBean> {
        /**
         * The cast only works on what writeToParcel wrote, so the two sides must stay paired.
         */
        override fun createFromParcel(source: android.os.Parcel) = source.readSerializable() as RoomKingBean
        override fun newArray(size: Int) = arrayOfNulls<RoomKingBean>(size)
    }
}
