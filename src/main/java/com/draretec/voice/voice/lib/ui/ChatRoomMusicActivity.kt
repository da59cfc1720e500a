package com.draretec.voice.voice.lib.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomMusicFragment

@Route(path = "/voice/musicActivity")
class ChatRoomMusicActivity : BaseActivity() {
    override fun provideLayout(): Int {
        return R.layout.activity_chatroom_music
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        // Added on each initView call; a recreated activity can end up with a second fragment in
        // the container, since the saved state isn't checked.
        val fragment = ChatRoomMusicFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.chat_room_container, fragment)
            .commit()
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
