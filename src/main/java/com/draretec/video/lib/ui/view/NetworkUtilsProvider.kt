/*
 * Provider function that builds a new NetworkChangeUtils on each call.
 */
package com.draretec.video.lib.ui.view

import com.draretec.video.lib.utils.NetworkChangeUtils

internal object NetworkUtilsProvider : () -> NetworkChangeUtils {
    override fun invoke() = NetworkChangeUtils()
}
