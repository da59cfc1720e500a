/*
 * Callback fired when the list's empty-state view is tapped.
 */
package com.draretec.voice.input.lib

interface EmptyViewClickListener {
    fun onEmptyClick()
}
