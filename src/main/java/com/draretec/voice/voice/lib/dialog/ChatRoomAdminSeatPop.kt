/*
 * A small popup offers two actions for one seat. setData stores the seat position and callback and
 * chooses the label of the second action from a status value. Each click reports the stored
 * position to the callback and then dismisses the popup. setData should come before the popup is
 * shown: until then the callback is null and the position is -1, so a click only dismisses.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.voice.lib.R

/**
 * Function:聊天室管理员点击座位弹出PopupWindow
 */
class ChatRoomAdminSeatPop(var context: Context?) : PopupWindow(context) {

    private var mCallback: Callback? = null
    private lateinit var mTvUpMic: TextView
    private lateinit var mTvCloseMic: TextView
    /**
     * Stays -1 until setData runs, so a click before that reports -1.
     */
    private var position: Int = -1

    init {
        initView()
    }

    private fun initView() {
        // The null assertion throws when the popup is built with a null context.
        val contentView = LayoutInflater.from(context!!).inflate(R.layout.layout_chatroom_admin_seat, null)
        contentView.let {
            this.contentView = it
        }
        mTvUpMic = contentView.findViewById<TextView>(R.id.layout_admin_seat_upmic)
        mTvCloseMic = contentView.findViewById(R.id.layout_admin_seat_closemic)
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0x0000000))
        // Width and height are fixed pixel sizes converted from 90dp and 43dp.
        width = DensityUtils.DisplayUtils.dp2px(90f).toInt()
        height = DensityUtils.DisplayUtils.dp2px(43f).toInt()

        mTvUpMic.setOnClickListener {
            //上麦
            mCallback?.onUpMicClick(position)
            // The popup closes after the callback, whichever action was taken.
            dismiss()
        }
        mTvCloseMic.setOnClickListener {
            //禁麦
            mCallback?.onCloseMicClick(position)
            dismiss()
        }
    }

    interface Callback {
        fun onUpMicClick(position: Int)
        fun onCloseMicClick(position: Int)
    }

    fun setData(position: Int, status: Int, callback: Callback) {
        this.position = position
        this.mCallback = callback
        // A status of 1 selects the openmic string; any other value, including the default,
        // selects the closemic string.
        mTvCloseMic.setText(if (status == 1) R.string.voice_chatroom_seat_openmic else R.string.voice_chatroom_seat_closemic)
    }
}
