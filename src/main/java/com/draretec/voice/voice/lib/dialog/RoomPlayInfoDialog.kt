/*
 * Shows one line of text in a dialog that closes on an outside touch. showDialog sets the text and
 * then shows the dialog, and it can be called any time after construction because the view is
 * bound in the constructor.
 */
package com.draretec.voice.voice.lib.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.draretec.voice.voice.lib.R

class RoomPlayInfoDialog constructor(context: Context) : AppCompatDialog(context) {

    private lateinit var mTvPlay: TextView

    init {
        this.initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_chatroom_playinfo, null)
        mTvPlay = view.findViewById(R.id.layout_playinfo_tv_play)
        setContentView(view)
        setCanceledOnTouchOutside(true)

        // The lookup may find nothing, and the safe call then skips recoloring. When a
        // bottom-sheet container exists, its background is made transparent.
        val bottomSheet = delegate.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(context.resources.getColor(R.color.color_transparent))
    }

    fun showDialog(content:String) {
        mTvPlay.text = content
        show()
    }
}
