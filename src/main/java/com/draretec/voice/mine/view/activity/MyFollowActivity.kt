/*
 * Lets the user pick one followed user from a list and hands that choice back to the calling
 * screen as an activity result. The presenter is attached first and then asked for the list, which
 * it delivers through showConcernListData into concernDatas and the adapter. Item taps move a
 * single isSelect flag across concernDatas and record the chosen bean. The header's center button
 * returns that bean's syUser under MY_FOLLOW_USER_ID with RESULT_OK, or shows a prompt if nothing
 * has been chosen yet.
 */
package com.draretec.voice.mine.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MyFollowAdapter
import com.draretec.voice.mine.bean.MyFollowUserBean
import com.draretec.voice.mine.contact.MyFollowContact
import com.draretec.voice.mine.presenter.MyFollowPresenter
import com.draretec.voice.voice.lib.constant.MineConstant

@Route(path = "/mine/MyFollowActivity")
class MyFollowActivity : BaseMVPActivity<MyFollowPresenter>(), MyFollowContact.View {

    private val myFollowListView by lazy { findViewById<RecyclerView>(R.id.rmy_follow_recyclerview) }
    private val myFollowHeader by lazy { findViewById<TitleLayout>(R.id.my_follow_header) }
    /**
     * Holds the chosen bean; it stays null until an item is tapped, and the center click checks it
     * before returning a result.
     */
    private var myFollowUserBean: MyFollowUserBean? = null
    private val adapter = MyFollowAdapter(mutableListOf())
    private var concernDatas = mutableListOf<MyFollowUserBean>()
    /**
     * Index of the item whose flag is set; it starts at 0 even before any item is flagged.
     */
    private var currentIndex = 0

    override fun provideLayout(): Int {
        return R.layout.activity_sy_my_follow
    }

    override fun initView() {
        super.initView()
        // Attaching here, before getConcernList below, lets the presenter's results reach this
        // view.
        getMPresenter()?.attachView(this)
        myFollowHeader.setOnCenterClickListener(View.OnClickListener {
            if (myFollowUserBean != null) {
                val intent = Intent()
                    val bundle = Bundle()
                    // Only the syUser field goes back to the caller, not the whole bean.
                    bundle.putParcelable(MineConstant.MY_FOLLOW_USER_ID, myFollowUserBean!!.syUser)
                    intent.putExtras(bundle)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
            } else {
                ToastUtils2.show("请选择要赠送的好友")
            }
        })
        myFollowHeader.setOnLeftClickListener(View.OnClickListener {
            finish()
        })

        myFollowListView.run {
            layoutManager = LinearLayoutManager(this@MyFollowActivity)
            adapter = this@MyFollowActivity.adapter
            addItemDecoration(CommonUtil.getRecyclerViewDivider(this@MyFollowActivity, R.drawable.im_divider_08000000_line))
        }

        // Taps only ever select an item; tapping the selected item again keeps it selected.
        adapter?.setOnItemClickListener { adapter, view, position ->
            LogUtils2.e("setOnItemChildClickListener " + view.id + "  " + position)
            setSelectFollowData(position)
        }

        getMPresenter()?.getConcernList()
    }

    private fun setSelectFollowData(position: Int) {
        // For example, with currentIndex 0 and a tap on position 3, item 0 is cleared, item 3 is
        // flagged and currentIndex becomes 3. A repeat tap on a flagged item skips the block, but
        // the bean is still stored and the list refreshed.
        if (position != currentIndex || !concernDatas[currentIndex].isSelect) {
            concernDatas[currentIndex].isSelect = false
            concernDatas[position].isSelect = true

            currentIndex = position
        }
        myFollowUserBean = concernDatas[position]
        adapter?.notifyDataSetChanged()

    }


    override fun showConcernListData(data: List<MyFollowUserBean>) {
        LogUtils2.d("showConcernListData  $data")
        // An empty result leaves the previous list and the adapter unchanged.
        if (!data.isNullOrEmpty()) {
            concernDatas.clear()
            concernDatas.addAll(data)
            adapter.setNewData(concernDatas)
        }
    }

    /**
     * The side, empty and network-error states have no display in this screen.
     */
    override fun showSideView(data: List<String>) {

    }

    override fun showEmptyView() {

    }

    override fun showNetErrorView() {

    }

}
