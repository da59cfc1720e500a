package com.draretec.voice.baselib.bean

/** A banner of the home tabs: image, title, and where a tap goes (type, jump). */
data class HomeFocusBean(var image: String = "", var title: String = "", var type: Int = 0, var jump: String = "")
