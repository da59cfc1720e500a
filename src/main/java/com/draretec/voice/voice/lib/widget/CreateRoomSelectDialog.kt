/*
 * Offers a choice between voice and video room creation and reports it through a callback. Views
 * and click handlers are wired during construction; each click calls the callback, if set, then
 * cancels the dialog.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.draretec.voice.voice.lib.R

class CreateRoomSelectDialog(context: Context): AppCompatDialog(context) {

    private lateinit var roomcreate_voice: TextView
    private lateinit var roomcreate_video: TextView

    private var mCallback: Callback? = null

    init {
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the default dialog background so only the inflated layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_create_room_select,null)
        roomcreate_voice = view.findViewById(R.id.roomcreate_voice)
        roomcreate_video = view.findViewById(R.id.roomcreate_video)

        // mCallback is read at click time, so setCallback may be called before or after the dialog
        // is built; with no callback a click only cancels.
        roomcreate_voice.setOnClickListener{
            mCallback?.onVoiceClick(roomcreate_voice)
            cancel()
        }
        roomcreate_video.setOnClickListener{
            mCallback?.onVideoClick(roomcreate_video)
            cancel()
        }

        setContentView(view)
    }


    fun setCallback(callback: Callback){
        this.mCallback = callback
    }

    interface Callback{
        fun onVoiceClick(view: View)
        fun onVideoClick(view: View)
    }
}
