package com.draretec.voice.voice.lib.bean

/**
 * 自动切换下一首
 */
class MusicAutoChanged
