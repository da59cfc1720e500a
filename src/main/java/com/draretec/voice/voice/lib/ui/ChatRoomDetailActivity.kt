/*
 * Hosts a single ChatRoomSingleFragment that receives the activity's "data" bundle as its
 * arguments, and gives that fragment the back key. On each resume it asks the float window
 * provider to remove the room's float view.
 */
package com.draretec.voice.voice.lib.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.fragment.ChatRoomSingleFragment

/**
 * The room screen ChatRoomActivity opens (RoomType 1), with the room in its "data" bundle: it hosts
 * the room (ChatRoomSingleFragment), which joins the room on the server and hands the join to
 * ChatRoomService (JoinChannelEvent), which keeps the room going while the user is in it.
 */
class ChatRoomDetailActivity : BaseActivity() {

    override fun provideLayout(): Int {
        return R.layout.activity_chat_room_detail
    }

    override fun initView() {
        // Without the bundle or a room id in it, the activity closes at once, and the return skips
        // adding the fragment.
        val bundle = intent.getBundleExtra("data")
        val roomId = bundle?.getString(RoomConstants.ROOM_KEY_ROOM_ID)
        if (roomId == null) {
            finish()
            return
        }
        // After recreation the fragment manager has already restored the fragment, so this check
        // stops a second one being stacked in the container.
        if (supportFragmentManager.findFragmentById(R.id.chat_room_detail_container) == null) {
            val fragment = ChatRoomSingleFragment()
            fragment.arguments = bundle
            // commitNow attaches the fragment before initView returns; the bundle is passed as-is,
            // so the fragment reads the room id and the other keys from it.
            supportFragmentManager.beginTransaction().add(R.id.chat_room_detail_container, fragment).commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        // The room is in front: its float window goes away.
        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.hideFloatView()
    }

    override fun onBackPressed() {
        // The fragment decides what back does; the default back runs only when the container holds
        // no ChatRoomSingleFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.chat_room_detail_container) as? ChatRoomSingleFragment
        if (fragment != null) {
            fragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
