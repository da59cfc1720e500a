/*
 * String keys for each beauty and face-shaping adjustment plus one filter key, with each meaning
 * given in the trailing comment.
 */
package com.draretec.streamer.video.lib.bean

/**
 * Code that compares against these constants sees any change to a value.
 */
const val BEAUTY_CONFIG_BEAUTY   = "smoothing"    // 磨皮
const val BEAUTY_CONFIG_WHITEN   = "whitening"   //美白
const val BEAUTY_CONFIG_RED      = "ruddy"       //红润
const val BEAUTY_CONFIG_EYE      = "eyeSize"    //大眼
const val BEAUTY_CONFIG_FACE     = "chinSize"    //瘦脸
const val BEAUTY_CONFIG_NOSE     = "noseSize"    //瘦鼻
const val BEAUTY_CONFIG_MOUTH    = "mouthWidth"    //嘴型
const val BEAUTY_CONFIG_EYEBROW  = "archEyebrow"    //眉型
const val BEAUTY_CONFIG_JAW      = "jawSize"   //瘦下颌
const val BEAUTY_CONFIG_EYEANGLE = "eyeAngle"    //眼角
const val BEAUTY_CONFIG_EYEDIS   = "eyeDis"      //眼距
const val BEAUTY_CONFIG_FILTER   = "mixied"     //滤镜
