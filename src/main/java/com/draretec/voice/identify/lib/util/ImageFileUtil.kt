/*
 * Gives one fixed path in the app's private files directory, so each new photo overwrites the last
 * one.
 */
package com.draretec.voice.identify.lib.util

import android.content.Context
import java.io.File

/**
 * The file the ID card photo is written to by the camera screen and read from for recognition.
 */
object ImageFileUtil {

    fun getSaveFile(context: Context): File = File(context.filesDir, "pic.jpg")
}
