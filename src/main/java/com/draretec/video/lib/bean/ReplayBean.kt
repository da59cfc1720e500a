/*
 * Holds a replay flag, true unless a caller passes false.
 */
package com.draretec.video.lib.bean

data class ReplayBean(val replay: Boolean = true)
