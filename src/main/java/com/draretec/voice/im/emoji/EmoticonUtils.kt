/*
 * Turns bracketed text emoticon codes in a message into emoji by literal string replacement
 * against a fixed table; MessageListAdapter passes each conversation preview through it.
 */
package com.draretec.voice.im.emoji

object EmoticonUtils {
    /**
     * Keys are the codes as typed in messages, each a bracket pair around two or three characters;
     * values are the emoji strings that replace them.
     */
    private val emoticons = hashMapOf<String, String>(
        "[):]" to "\uD83D\uDE0A",
        "[:D]" to "\uD83D\uDE03",
        "[;)]" to "\uD83D\uDE09",
        "[:-o]" to "\uD83D\uDE2E",
        "[:p]" to "\uD83D\uDE0B",
        "[(H)]" to "\uD83D\uDE0E",

        "[:@]" to "\uD83D\uDE21",
        "[:s]" to "\uD83D\uDE16",
        "[:$]" to "\uD83D\uDE33",
        "[:(]" to "\uD83D\uDE1E",
        "[:'(]" to "\uD83D\uDE2D",
        "[:|]" to "\uD83D\uDE10",

        "[(a)]" to "\uD83D\uDE07",
        "[8o|]" to "\uD83D\uDE2C",
        "[8-|]" to "\uD83D\uDE06",
        "[+o(]" to "\uD83D\uDE31",
        "[<o)]" to "\uD83C\uDF85",
        "[|-)]" to "\uD83D\uDE34",

        "[*-)]" to "\uD83D\uDE15",
        "[:-#]" to "\uD83D\uDE37",
        "[:-*]" to "\uD83D\uDE2F",
        "[^o)]" to "\uD83D\uDE0F",
        "[8-)]" to "\uD83D\uDE11",

        "[(|)]" to "\uD83D\uDC96",
        "[(u)]" to "\uD83D\uDC94",
        "[(S)]" to "\uD83C\uDF19",
        "[(*)]" to "\uD83C\uDF1F",
        "[(#)]" to "\uD83C\uDF1E",
        "[(R)]" to "\uD83C\uDF08",

        "[({)]" to "\uD83D\uDE0D",
        "[(})]" to "\uD83D\uDE1A",
        "[(k)]" to "\uD83D\uDC8B",
        "[(F)]" to "\uD83C\uDF39",
        "[(W)]" to "\uD83C\uDF42",
        "[(D)]" to "\uD83D\uDC4D"
    )


    /** Replaces text emoticon codes such as "[:D]" with the matching emoji characters. */
    fun replaceEmoticons(text: String): String {
        // A quick pre-check: the regex needs a '[' followed by two to four characters and then
        // ']', e.g. "[:D]" or "[abcd]", and text with no such token is returned untouched. The
        // token need not be a table key, in which case the loop below runs but changes nothing.
        if (text.contains("\\[..{1,3}\\]".toRegex())) {
            var message = text
            // Each key is replaced with String.replace, which matches literally, so characters
            // such as '$', '|' and '(' in the codes need no escaping; keys are tried in the
            // HashMap's iteration order.
            for (entry in emoticons.entries) {
                message = message.replace(entry.key, entry.value)
            }
            return message
        } else {
            return text
        }
    }
}
