package com.draretec.video.lib.bean

/** A stream address of a video room: where the anchor pushes and viewers play. */
data class PlayUrlBean(var url: String = "")
