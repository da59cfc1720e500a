/*
 * Shows a success or a failure prize dialog, chosen by prizeOk; its confirm button runs
 * onOkCallback and then closes the dialog, while a tap outside closes it without running the
 * callback.
 */
package com.draretec.voice.mine.widget

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.draretec.voice.mine.R

class TaskPrizeGotDialog(val prizeOk:Boolean,context: Context,val onOkCallback:()->Unit = {}) : AppCompatDialog(context, R.style.CommonTranslucentDialog){

    init {
        initView()
    }

    fun showDialog(){
        show()
    }

    private fun initView(){
        setContentView(LayoutInflater.from(context).inflate(if(prizeOk)R.layout.mine_layout_dlg_task_prize_ok else R.layout.mine_layout_dlg_task_prize_fail,null))
        setCanceledOnTouchOutside(true)
        // Both layouts need a task_prize_confirm view, or the !! throws while the dialog is being
        // built.
        findViewById<TextView>(R.id.task_prize_confirm)!!.setOnClickListener{
            onOkCallback()
            dismiss()
        }
    }
}
