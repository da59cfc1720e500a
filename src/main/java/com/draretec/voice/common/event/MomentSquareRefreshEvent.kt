/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.draretec.voice.common.event

class MomentSquareRefreshEvent()
