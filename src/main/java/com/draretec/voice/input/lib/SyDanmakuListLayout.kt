/*
 * Hosts a horizontal RecyclerView of danmaku options, driven by DanmakuListAdapter, and tracks
 * which single option is selected. setData installs a list and selects its first entry. Taps then
 * move the selection once the user is logged in with a high enough level, and
 * getCurrentDanmakuType reports the selection. Taps on the adapter's empty view go to an optional
 * EmptyViewClickListener.
 */
package com.draretec.voice.input.lib

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2

class SyDanmakuListLayout : FrameLayout {

    private var adapter = DanmakuListAdapter(emptyList())

    private var datas: List<DanmakuBean> = emptyList()

    /**
     * Position of the selected item in the adapter's list; setData resets it to 0 and item clicks
     * move it.
     */
    private var currentDanmakuIndex = 0

    private var recyclerView: RecyclerView? = null

    private var emptyViewClickListener: EmptyViewClickListener? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, def: Int) : super(
            context,
            attributeSet,
            def
    ) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.input_layout_danmaku_view, this)
        recyclerView = findViewById(R.id.input_danmaku_recycler_view)

        adapter.setEmptyView(
                R.layout.base_layout_error_tips,
                this
        )
        // The listener field is read at click time, so setEmptyClickListener may be called after
        // construction; with none set, the tap is only logged.
        adapter.emptyView.setOnClickListener {
            LogUtils2.log("emptyView click request ")
            emptyViewClickListener?.onEmptyClick()
        }
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter.setOnItemClickListener { _adapter, _, position ->
            val data = _adapter.data as List<DanmakuBean>
            val userInfo = SPManager.getCurrentUserInfo()
            if (userInfo == null) {
                ToastUtils2.show("当前您未登录，请先登录")
                return@setOnItemClickListener
            }
            val bean = data[position]
            if (bean.vip_level > userInfo.level) {
                ToastUtils2.show("等级专属弹幕等待开启中")
                return@setOnItemClickListener
            }
            // Clears the old flag before moving the index, so only one item stays checked. With
            // selection 0, a tap on 2 unchecks item 0, checks item 2, then rebinds every row.
            data[currentDanmakuIndex].isCheck = false
            currentDanmakuIndex = position
            data[currentDanmakuIndex].isCheck = true
            adapter.notifyDataSetChanged()
        }

        recyclerView!!.layoutManager = linearLayoutManager

        recyclerView!!.adapter = adapter
    }

    fun setData(data: List<DanmakuBean>) {
        LogUtils2.log("setData data =$data ")
        // An empty list is ignored, so the previous list and selection remain.
        if (data.isEmpty()) {
            return
        }
        datas = data
        currentDanmakuIndex = 0
        datas[currentDanmakuIndex].isCheck = true
        adapter.setNewData(datas)
    }

    fun getCurrentDanmakuType(): DanmakuBean? {
        if (datas.isEmpty()) {
            return null
        }
        // Falls back to the first item when the index is past the end of the list.
        return if (currentDanmakuIndex < datas.size) datas[currentDanmakuIndex] else datas[0]
    }

    fun setEmptyClickListener(listener: EmptyViewClickListener) {
        this.emptyViewClickListener = listener
    }

    fun setOnVisiableChange(isVisiable: Boolean) {
        LogUtils2.log("setOnVisiableChange data=${adapter.data}")
        // Rebinding on show makes convert re-run the login and level checks for every cell.
        if (isVisiable && adapter.data.isNotEmpty()) {
            adapter.notifyDataSetChanged()
        }
    }

}
