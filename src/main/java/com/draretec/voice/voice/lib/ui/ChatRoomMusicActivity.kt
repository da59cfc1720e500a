/*
 * Shows ChatRoomMusicFragment full-screen inside chat_room_container, with transparent system
 * bars.
 */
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
        // Transparent status and navigation bars let the fragment draw behind them;
        // isDarkStatusBar returning false goes with this.
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        // Added only when the container is empty, so a recreated activity keeps its restored
        // fragment.
        if (supportFragmentManager.findFragmentById(R.id.chat_room_container) == null) {
            val fragment = ChatRoomMusicFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.chat_room_container, fragment)
                .commit()
        }
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }
}
