/*
 * Lets a voice-card word travel in Bundles as a Parcelable. It writes the id and then the text,
 * and reads them back in that same order.
 */
package com.draretec.voice.voice.lib.bean

/**
 * One word (lines to read aloud) of the voice card: its id (the wordid of /app/soundtone/post and
 * saveword) and text, where a literal "\n" marks a line break. Handed to SoundWordFragment in a
 * list and back as the picked one.
 */
data class SoundWordBean(var id: Int = 0, var word: String = "") : android.os.Parcelable {

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(word)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<SoundWordBean> {
            // A null string read back becomes an empty word, which matches the constructor's
            // default.
            override fun createFromParcel(source: android.os.Parcel): SoundWordBean = SoundWordBean(source.readInt(), source.readString() ?: "")
            override fun newArray(size: Int): Array<SoundWordBean?> = arrayOfNulls(size)
        }
    }
}
