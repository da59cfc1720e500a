package com.draretec.voice.common.data

/** Asks the moment square to show its tab index (0 the square, 1 followed). */
class MomentSquareTabSwitchEvent(val index: Int)
