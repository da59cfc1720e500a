/*
 * Implemented by the list that hosts moment rows. selectIndex is the tapped picture's index in
 * urls, and coverUrl may be null.
 */
package com.draretec.voice.common.ui

/**
 * What a moment row asks of its list: preview its pictures, play its video.
 */
interface OnMomentClickListener {
    fun onImageViewClick(urls: List<String>, selectIndex: Int)

    fun onVideoClick(videoUrl: String, coverUrl: String?)
}
