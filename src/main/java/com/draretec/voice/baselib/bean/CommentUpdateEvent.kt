package com.draretec.voice.baselib.bean

/** Posted by the comment screen: the moment at position in the dataType list now has number comments. */
class CommentUpdateEvent(val position: Int, val number: Int, val dataType: String)
