/*
 * Fills one item_sound_word row per SoundWordBean with its text.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.SoundWordBean

/** The words to pick from on SoundWordFragment, one row each. */
class SoundWordAdapter(data: List<SoundWordBean>) : BaseQuickAdapter<SoundWordBean, BaseViewHolder>(R.layout.item_sound_word, data) {

    override fun convert(helper: BaseViewHolder, item: SoundWordBean) {
        // The pattern "\\n" is the two characters backslash and n, so every stored marker in the
        // word becomes a real line break on screen.
        helper.setText(R.id.sound_word_item_text, item.word.replace("\\n", "\n"))
    }
}
