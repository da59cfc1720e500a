/*
 * Binds each MusicFile to a list row showing "title-artist" and size, and gives the selected track
 * an animated "playing" button while all other rows show a static play icon. setCurrent stores the
 * selection and redraws every row, and convert compares each row's mediaId against it.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.voice.lib.R

class ChatRoomMusicAdapter(data: List<MusicFile>)
    : BaseQuickAdapter<MusicFile, BaseViewHolder>(R.layout.item_chatroom_music, data) {

    private var currentMusic: MusicFile? = null

    override fun convert(helper: BaseViewHolder, item: MusicFile) {
        helper.setText(R.id.item_chatroom_music_tv_name, "${item.title}-${item.artist}")
        helper.setText(R.id.item_chatroom_music_tv_size, item.size)
        // The match is by mediaId, not by object identity, so a different MusicFile instance with
        // the same id also shows as playing.
        if (item.mediaId == currentMusic?.mediaId) {
            // The image is cleared so that it does not hide the animated background set on the
            // next line.
            helper.setImageResource(R.id.item_chatroom_music_btn_play, R.drawable.iv_transparent)
            helper.setBackgroundRes(R.id.item_chatroom_music_btn_play, R.drawable.iv_chatroom_music_item_playing)
            val imageView = helper.getView<ImageView>(R.id.item_chatroom_music_btn_play)
            // The cast requires that the playing drawable is an animation resource.
            val drawable = imageView.background as AnimationDrawable
            drawable.start()
        } else {
            // Both image and background are reset because rows are recycled, and a row that was
            // playing would otherwise keep its animation.
            helper.setBackgroundRes(R.id.item_chatroom_music_btn_play, R.drawable.iv_transparent)
            helper.setImageResource(R.id.item_chatroom_music_btn_play, R.drawable.iv_chatroom_music_item_play)
        }
        // Taps on these two views are reported through the adapter's child-click listener.
        helper.addOnClickListener(R.id.item_chatroom_music_layout_right)
        helper.addOnClickListener(R.id.item_chatroom_music_layout_content)
    }

    fun setCurrent(music : MusicFile?) {
        currentMusic = music
        notifyDataSetChanged()
    }
}
