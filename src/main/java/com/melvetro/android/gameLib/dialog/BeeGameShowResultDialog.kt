/*
 * Shows a list of gifts in a dialog as a horizontal row. The view and adapter are built once in
 * the constructor around the data list. showDialog replaces that list's contents and notifies the
 * adapter before showing.
 */
package com.melvetro.android.gameLib.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.TextView
import com.melvetro.android.gameLib.R
import com.melvetro.android.gameLib.adapter.BeeGameShowResultAdapter
import com.hyphenate.util.DensityUtil
import com.draretec.voice.message.center.lib.bean.GiftBean

class BeeGameShowResultDialog(context: Context): AppCompatDialog(context){
    private lateinit var recyclerView:RecyclerView
    private lateinit var titleView:TextView
    private lateinit var adapter: BeeGameShowResultAdapter
    private val data = mutableListOf<GiftBean>()


    init {
        initView()
    }

    private fun initView(){
        val view = LayoutInflater.from(context).inflate(R.layout.layout_beegame_dialog_showresult, null)
        recyclerView = view.findViewById(R.id.layout_beegame_recyclerview)
        titleView = view.findViewById(R.id.layout_beegame_toptitle)
        // Clears the default dialog window background so only the inflated view is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        var layoutParams = recyclerView.layoutParams
        // The row is given a fixed width of 240 dp, so wider content scrolls horizontally within
        // it.
        layoutParams.width = DensityUtil.dip2px(context, 240)
        recyclerView.layoutParams = layoutParams
        titleView.text = "恭喜您收获果实"
        initRecyclerView()
        setContentView(view)
        setCanceledOnTouchOutside(true)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context,RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = BeeGameShowResultAdapter(data)
        adapter.bindToRecyclerView(recyclerView)
    }

    fun showDialog(giftList:List<GiftBean>){
        // The list is cleared and refilled in place because the adapter holds this same list
        // instance; an empty giftList leaves the row empty.
        data.clear()
        data.addAll(giftList)
        adapter.notifyDataSetChanged()
        show()
    }
}
