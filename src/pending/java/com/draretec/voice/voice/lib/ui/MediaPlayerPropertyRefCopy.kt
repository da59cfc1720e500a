/*
 * Gives Kotlin reflection get and set access to the mediaPlayer property of one
 * EditPersonHomeActivity held as the receiver. Here the setter casts to a nullable MediaPlayer, so
 * null can be stored through this reference.
 */
package com.draretec.voice.voice.lib.ui

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MediaPlayerPropertyRefCopy(activity: EditPersonHomeActivity): MutablePropertyReference0(activity) {
    override fun get() = (receiver as EditPersonHomeActivity).mediaPlayer

    override fun set(value: Any?) { (receiver as EditPersonHomeActivity).mediaPlayer = value as MediaPlayer? }

    override val name: String
        get() = "mediaPlayer"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(EditPersonHomeActivity::class.java)

    /**
     * The getter descriptor takes no parameters and returns android.media.MediaPlayer.
     */
    override fun getSignature(): String = "getMediaPlayer()Landroid/media/MediaPlayer;"
}
