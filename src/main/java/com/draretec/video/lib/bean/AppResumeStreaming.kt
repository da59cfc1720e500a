/*
 * SyVideoServiceImpl.checkStreamingResume parses this JSON back and resumes only when uid is the
 * signed-in user's.
 */
package com.draretec.video.lib.bean

import com.google.gson.Gson

/**
 * A live session the anchor started (room, user, start time), saved so an interrupted stream can be
 * resumed; toString gives the JSON that is saved.
 */
data class AppResumeStreaming(val rid: String, val uid: Int, val time: Long) {
    override fun toString(): String = Gson().toJson(this)
}
