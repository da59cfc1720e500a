/*
 * The fields of one user's voice card, defaulting to empty texts, 0 and false when the server
 * leaves them out.
 */
package com.draretec.voice.find.bean

/**
 * A user's voice card (the find tab's cards, a person's voice card page).
 */
class FindFriendBean {
    var userid: Int = 0
    var username: String = ""
    var avatar_imgurl: String = ""
    var background_imgurl: String = ""
    var voice_url: String = ""
    /** The lines read in the recording; a literal "\n" marks a line break. */
    var soundtone_word: String = ""
    /** The voice's tags, comma-separated (SoundtoneUtil.getTags). */
    var soundtone_list: String = ""
    /**
     * Whether the current user follows this user; the fragment's onConcern flips it by calling
     * delete or add.
     */
    var is_concern: Boolean = false
}
