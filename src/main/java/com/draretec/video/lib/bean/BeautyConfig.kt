package com.draretec.video.lib.bean

/**
 * 美白
 */
const val BEAUTY_CONFIG_WHITEN = "whitening"

/**
 * 磨皮
 */
const val BEAUTY_CONFIG_BEAUTY = "smoothing"

/**
 * 红润
 */
const val BEAUTY_CONFIG_RED = "ruddy"

/**
 * 大眼
 */
const val BEAUTY_CONFIG_EYE = "eyeSize"

/**
 * 瘦脸
 */
const val BEAUTY_CONFIG_FACE = "chinSize"

/**
 * 滤镜
 */
const val BEAUTY_CONFIG_FILTER = "mixied"

/**
 * The anchor's beauty settings, each 0..100, saved as JSON (VideoUtils.getBeautyConfigJson):
 * whitening, smoothing, ruddy, big eyes, thin face, and the chosen filter.
 */
data class BeautyConfig(
    var whiten: Int = 50,
    var beauty: Int = 50,
    var red: Int = 0,
    var eye: Int = 30,
    var face: Int = 30,
    var filter: FilterConfig? = null
)

/** A filter by its TuSDK key and its strength 0..100. */
data class FilterConfig(var key: String = "", var value: Int = 80)
