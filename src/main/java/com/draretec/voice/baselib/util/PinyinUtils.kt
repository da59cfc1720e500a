/*
 * Finds sort initials for names through pinyin4j and checks whether an address is an http or https
 * URL.
 */
package com.draretec.voice.baselib.util

import net.sourceforge.pinyin4j.PinyinHelper

/** Pinyin of names, for sorting user lists by initial (pinyin4j). */
object PinyinUtils {

    /**
     * The upper-case initial of a name: its first letter, or the pinyin initial of its first
     * Chinese character; "#" for anything else or an empty name.
     */
    fun getFirstLetter(name: String?): String {
        val c = name?.trim()?.firstOrNull() ?: return "#"
        // pinyin4j gives null for characters that are not Chinese, so the character itself is
        // used. For a Chinese character the first reading's first letter is taken: "张" gives
        // "zhang1", so "Z".
        val letter = PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull()?.firstOrNull() ?: c
        return if (letter.uppercaseChar() in 'A'..'Z') letter.uppercaseChar().toString() else "#"
    }

    /** Whether a stored address is a usable http(s) URL (the top-up screen's download tip). */
    fun isValid(url: String?): Boolean = android.webkit.URLUtil.isNetworkUrl(url)
}
