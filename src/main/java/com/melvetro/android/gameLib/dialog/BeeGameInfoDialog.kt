/*
 * A bottom-sheet dialog that shows one block of text. The view is inflated once at construction,
 * and each showDialog call replaces the text before showing.
 */
package com.melvetro.android.gameLib.dialog

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.melvetro.android.gameLib.R

class BeeGameInfoDialog(context:Context): BottomSheetDialog(context){
    private lateinit var infoText:TextView

    init {
        initView()
    }

    private fun initView(){
        val view = LayoutInflater.from(context).inflate(R.layout.layout_chatroom_beegameinfo, null)
        infoText = view.findViewById(R.id.layout_beegameinfo_tv_play)
        setContentView(view)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Can be called repeatedly on the same instance, since the text view is kept from
     * construction.
     */
    fun showDialog(content:String){
        infoText.text = content
        show()
    }
}
