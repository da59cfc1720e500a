/*
 * Each MusicFile fills one row: title and artist joined by a dash, the size text, and a checked or
 * unchecked mark taken from selected.
 */
package com.draretec.voice.voice.lib.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.voice.lib.R

/** The device's audio files to pick for the room's music: title-artist, size, and whether it is picked. */
class ChatRoomMusicLocalAdapter(data: List<MusicFile>)
    : BaseQuickAdapter<MusicFile, BaseViewHolder>(R.layout.item_chatroom_music_local, data) {

    override fun convert(helper: BaseViewHolder, item: MusicFile) {
        helper.setText(R.id.item_chatroom_music_local_name, "${item.title}-${item.artist}")
        helper.setText(R.id.item_chatroom_music_local_size, item.size)
        // One of the two images is set on every bind, so a recycled row never keeps the previous
        // file's mark.
        helper.setImageResource(R.id.item_chatroom_music_local_check,
            if (item.selected) R.drawable.iv_chatroom_music_local_checked else R.drawable.iv_chatroom_music_local_uncheck)
    }
}
