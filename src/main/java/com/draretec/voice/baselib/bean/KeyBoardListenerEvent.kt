package com.draretec.voice.baselib.bean

/**
 * The soft keyboard opened (EventCodes.keyboardOpen, with its height in px) or closed (keyboardClose).
 */
class KeyBoardListenerEvent(type: Int, var height: Int = 0) : EventMessage(type)
