package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.bean.SyUserBean

/** The anchors of the twelve-hour top list. */
data class HourTopUserBean(var list: ArrayList<SyUserBean> = ArrayList())
