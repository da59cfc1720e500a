package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The anchor of the video room the user is in, for the daily-task report.
 */
data class GetPlayerEvent(val anchorInfo: SyUserBean?)
