/*
 * Shows the name of the room held in the float ball and reopens that room on tap. setData stores
 * the room and sets its name.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.ChatRoomActivity

/**
 * Root of the room float ball (layout_floatball_root): it shows the room the user is still in
 * while the room screen is closed, and a tap opens that room again.
 */
class FloatBallLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Null until setData, so taps before it do nothing.
     */
    private var mRoom: RoomBean? = null

    init {
        setOnClickListener {
            // Opens the room by its id through ChatRoomActivity.load.
            mRoom?.let { ChatRoomActivity.load(it.id) }
        }
    }

    fun setData(room: RoomBean) {
        mRoom = room
        // Does nothing when the name view is missing from the layout.
        findViewById<TextView>(R.id.floatball_room_name)?.text = room.name
    }
}
