/*
 * Shows the twelve-hour top board. initView builds the list with a header view holding three fixed
 * rows, then requests the board; the retry action makes the same request. showStreamerHourTop
 * fills the header rows from the first three users and hands the rest to the adapter, so the list
 * starts at rank four. The presenter's state callbacks map to the state layout, and an empty
 * result takes the same path as a data error.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.TwelveHourTopAdapter
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import com.draretec.voice.voice.lib.ui.contact.TwelveHourTopContact
import com.draretec.voice.voice.lib.ui.presenter.TwelveHourTopPresenter

/**
 * The 12-hour top board (from the room list's notice): the anchors who received most gifts in the
 * last 12 hours; the first three over the list, the rest in it from rank 4 (TwelveHourTopAdapter).
 */
@Route(path = ARouterConstants.VOICE_TWLEVE_HOUR_TOP)
class TwelveHourTopFragment : BaseMVPFragment<TwelveHourTopPresenter>(), TwelveHourTopContact.View {

    /**
     * Holds only the entries after the top three; shared with the adapter.
     */
    private val mData = arrayListOf<SyUserBean>()
    /**
     * Set in initView; reading it earlier throws.
     */
    private lateinit var mAdapter: TwelveHourTopAdapter
    private lateinit var mHeader: View

    override fun provideLayout() = R.layout.voice_fragment_twelve_hour_top

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        val recyclerView = findViewById2<RecyclerView>(R.id.voice_twelve_top_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = TwelveHourTopAdapter(mData)
        // Inflated against the list without being attached, so its layout params fit the list.
        mHeader = LayoutInflater.from(context).inflate(R.layout.voice_twelve_top_header, recyclerView, false)
        // Added once, so adapter position 0 is always the header.
        mAdapter.addHeaderView(mHeader)
        recyclerView.adapter = mAdapter
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.getStreamerHourTop()
            }
        })
        mPresenter?.getStreamerHourTop()
    }

    override fun showStreamerHourTop(hourTopUserBean: HourTopUserBean) {
        val list = hourTopUserBean.list
        val tops = listOf(R.id.voice_twelve_top_1, R.id.voice_twelve_top_2, R.id.voice_twelve_top_3)
        tops.forEachIndexed { i, id ->
            val text = mHeader.findViewById<TextView>(id)
            // Rows beyond the list's size are hidden: with two users, the third row is gone.
            text.visibility = if (i < list.size) View.VISIBLE else View.GONE
            // Shows rank, name and sum. For the first entry the rank is 1, followed by that user's
            // username and sum.
            if (i < list.size) text.text = "${i + 1}  ${list[i].username}  ${list[i].sum}蜜糖"
        }
        mData.clear()
        // drop(3) leaves the remaining entries; a list of three or fewer leaves the list empty.
        mData.addAll(list.drop(tops.size))
        mAdapter.notifyDataSetChanged()
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun error(error: StateLayout.Error) {
        // DATA_NULL gets the empty text, and any other error gets the error text.
        stateLayout.showError(getString(if (error == StateLayout.Error.DATA_NULL) R.string.voice_twelve_top_empty else R.string.voice_twelve_top_error), error)
    }

    override fun errorNoNet() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    override fun errorNoData() {
        error(StateLayout.Error.DATA_NULL)
    }

    override fun showApiCodeError() {
        // A server error code leaves the content shown.
        stateLayout.showContent()
    }
}
