/*
 * Thin get and put pairs over SPUtils, all under one file name. Each getter returns its default
 * until the matching save runs.
 */
package com.draretec.video.lib.utils

import com.draretec.voice.baselib.util.SPUtils

/**
 * The anchor's saved video settings (in SPUtils' "video" file): whether the pushed picture is
 * mirrored, the beauty settings as BeautyConfig JSON, and the live session to resume.
 */
object VideoUtils {
    /**
     * Also used by the nested VideoCacheStore, so the resume session is kept in the same file.
     */
    private const val FILE = "video"
    private const val KEY_MIRROR = "mirror_enabled"
    private const val KEY_BEAUTY = "beauty_config"

    fun isMirrorEnabled(): Boolean = SPUtils.get(FILE, KEY_MIRROR, false)

    fun saveMirrorEnabled(enabled: Boolean) = SPUtils.put(FILE, KEY_MIRROR, enabled)

    /** "" when nothing was saved yet. */
    fun getBeautyConfigJson(): String = SPUtils.get(FILE, KEY_BEAUTY, "")

    /**
     * Stores the string as given; turning it back into a BeautyConfig is left to the reader.
     */
    fun saveBeautyConfigJson(json: String) = SPUtils.put(FILE, KEY_BEAUTY, json)

    /** The live session to resume (AppResumeStreaming JSON); "" when none. */
    object VideoCacheStore {
        // Its own key, beside the two settings keys in the same file.
        private const val KEY_RESUME = "resume_streaming"

        fun saveResumeStreaming(json: String) = SPUtils.put(FILE, KEY_RESUME, json)

        fun getResumeStreaming(): String = SPUtils.get(FILE, KEY_RESUME, "")
    }
}
