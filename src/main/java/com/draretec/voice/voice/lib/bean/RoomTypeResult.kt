/*
 * Makes a room-list tab Parcelable by hand so that it survives the fragment's saved state.
 * writeToParcel and the CREATOR must handle the four fields in the same order.
 */
package com.draretec.voice.voice.lib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A tab inside a room type's list (RoomListFragment's tab strip): its name, icons (plain and
 * checked) and the cid whose rooms its page lists. Kept in the fragment's saved state.
 */
class RoomTypeResult(
    var cid: Int = 0,
    var name: String = "",
    var icon: String = "",
    var iconChecked: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cid)
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(iconChecked)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "RoomTypeResult(cid=$cid, name=$name)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomTypeResult> {
            // Reads cid, name, icon and iconChecked in the order they were written. A null string
            // becomes an empty one, so a round trip never yields null fields.
            override fun createFromParcel(source: Parcel): RoomTypeResult =
                RoomTypeResult(source.readInt(), source.readString() ?: "", source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<RoomTypeResult?> = arrayOfNulls(size)
        }
    }
}
