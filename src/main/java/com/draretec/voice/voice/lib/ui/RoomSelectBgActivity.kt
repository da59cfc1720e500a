/*
 * Shows a four-column grid of room backgrounds fetched from the server, marks the one the room
 * already uses, lets the user move the selection by tapping, and hands the chosen background back
 * to the caller. initView builds the adapter over an initially empty list, wires the header
 * clicks, then starts the network load. The load replaces the list and sets currentIndex to the
 * item whose roomBg matches the id from the launching intent. Taps go through setSelectBg, and the
 * center header click returns mRoomBgList[currentIndex] with RESULT_OK.
 */
package com.draretec.voice.voice.lib.ui

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RoomBgSelectAdapter
import com.draretec.voice.voice.lib.api.impl.RoomServiceImpl
import com.draretec.voice.voice.lib.bean.RoomBgBean
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.mine.widget.GridSpaceItemDecoration

/**
 * 选择房间背景
 */
@Route(path = "/voice/RoomSelectBgActivity")
class RoomSelectBgActivity : BaseActivity() {
    private val roomBgListView by lazy {
        findViewById<RecyclerView>(R.id.room_select_recyclerview)
    }
    private val roomBgHeader by lazy {
        findViewById<TitleLayout>(R.id.room_select_header)
    }

    /**
     * Starts empty and is replaced only by a successful, non-empty server response.
     */
    private var mRoomBgList = emptyList<RoomBgBean>()

    /**
     * Position in mRoomBgList of the selected item; the confirm click reads it to pick the
     * returned bean.
     */
    private var currentIndex = 0
    private lateinit var mRoomBgSelectAdapter: RoomBgSelectAdapter

    private var roomBgBean: RoomBgBean? = null

    private var dataIsFromNet = false

    override fun provideLayout(): Int {
        return R.layout.activity_room_select_bg
    }

    override fun initView() {
        mRoomBgSelectAdapter = RoomBgSelectAdapter(mRoomBgList)
        mRoomBgSelectAdapter.setOnItemClickListener { _, _, position ->
            LogUtils2.e("setOnItemClickListener", position.toString())
            setSelectBg(position)
        }
        roomBgListView.adapter = mRoomBgSelectAdapter
        roomBgListView.layoutManager = GridLayoutManager(this,4)
        roomBgListView.addItemDecoration(GridSpaceItemDecoration())

        // Background id the room currently uses, defaulting to 0 when the extra is absent; it is
        // compared with roomBg of each fetched item.
        val bgId = intent.getIntExtra(RoomConstants.ROOM_KEY_ROOM_BG, 0)

        roomBgHeader.setOnCenterClickListener(View.OnClickListener {
            if (mRoomBgList.isEmpty()) {
                ToastUtils2.showToast("没有可以选择的背景图")
                return@OnClickListener
            }
            val intent = Intent()
            // The result goes back under the same key the caller used to pass the id, now carrying
            // the whole bean.
            intent.putExtra(RoomConstants.ROOM_KEY_ROOM_BG, mRoomBgList[currentIndex] as Parcelable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        roomBgHeader.setOnLeftClickListener(View.OnClickListener { finish() })
        showCustomBgFromNet(bgId)

    }

    /**
     * 网络获取背景信息
     */
    private fun showCustomBgFromNet(bgId: Int) {
        // bindAutoDispose ties the subscription to the activity lifecycle.
        BaseHttpLoader.observeSync(RoomServiceImpl.getRoomBackground())
                .`as`(this.bindAutoDispose())
                .subscribe({ response ->
                    if (response.code == 0) {
                        val data = response.data
                        // On a nonzero code, or null or empty data, the grid keeps its current
                        // list.
                        if (data != null && data.isNotEmpty()) {
                            // mark the background currently used by the room as selected
                            response.data?.forEachIndexed { index, bean ->
                                if (bean.roomBg == bgId) {
                                    bean.isSelect = true
                                    currentIndex = index
                                }
                            }
                            response.data?.let {
                                // The adapter and mRoomBgList share one list, so flags that
                                // setSelectBg changes show up on the next refresh.
                                mRoomBgSelectAdapter.setNewData(it)
                                mRoomBgList = it
                                dataIsFromNet = true
                            }
                        }
                    }
                }, {
                    // Failures are only logged; the grid stays as it was.
                    LogUtils2.e(it.toString())
                })
    }

    private fun setSelectBg(position: Int) {
        val size = mRoomBgList.size
        // Out-of-range positions fall back to the first item: with 8 items, position 9 or -1
        // becomes 0.
        val index = if (position < 0 || size <= position) 0 else position
        // The size check skips clearing when currentIndex is beyond the current list.
        if (index != currentIndex && currentIndex < mRoomBgList.size) {
            mRoomBgList.get(currentIndex).isSelect = false
        }
        mRoomBgList.get(index).isSelect = true
        currentIndex = index
        roomBgBean = mRoomBgList.get(index)
        // A full refresh redraws both the old and the new item's selection state.
        mRoomBgSelectAdapter.notifyDataSetChanged()
    }


}
