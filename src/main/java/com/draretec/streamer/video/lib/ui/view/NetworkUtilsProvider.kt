/*
 * Factory that returns a new NetworkChangeUtils on every call and never reuses an instance.
 */
package com.draretec.streamer.video.lib.ui.view

import com.draretec.video.lib.utils.NetworkChangeUtils

internal object NetworkUtilsProvider : () -> NetworkChangeUtils {
    override fun invoke(): NetworkChangeUtils {
        return NetworkChangeUtils()
    }
}
