/*
 * Gives Kotlin reflection get and set access to the mediaPlayer property of one
 * EditPersonHomeActivity, which is held as the receiver. Each accessor casts the receiver back to
 * that activity, and name, owner and signature describe the property.
 */
package com.draretec.voice.voice.lib.ui

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MediaPlayerPropertyRef(activity: EditPersonHomeActivity): MutablePropertyReference0(activity) {
    override fun get() = (receiver as EditPersonHomeActivity).mediaPlayer

    override fun set(value: Any?) { (receiver as EditPersonHomeActivity).mediaPlayer = value as MediaPlayer }

    override val name: String
        get() = "mediaPlayer"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(EditPersonHomeActivity::class.java)

    /**
     * The JVM getter descriptor has no parameters and returns android.media.MediaPlayer.
     */
    override fun getSignature(): String = "getMediaPlayer()Landroid/media/MediaPlayer;"
}
