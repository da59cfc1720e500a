package com.draretec.voice.voice.lib.ui.fragment

import android.media.MediaPlayer
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable reference to mediaPlayer (lateinit); set takes a MediaPlayer, and any value that is not a
 * MediaPlayer fails the cast.
 */
internal class MediaPlayerReference(fragment: PersonHomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (this.receiver as PersonHomeFragment).mediaPlayer

    override fun set(value: Any?) {
        (this.receiver as PersonHomeFragment).mediaPlayer = value as MediaPlayer
    }

    override val name: String
        get() = "mediaPlayer"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PersonHomeFragment::class.java)

    override fun getSignature(): String = "getMediaPlayer()Landroid/media/MediaPlayer;"
}
