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
