/*
 * Acts as the view half of MyWalletIntegralRechargePresenter. initView attaches this fragment,
 * sets up the package list and asks for the first data. The presenter then answers through the
 * public methods: the loading, content and error states, the coin balance, the package list and
 * the set-password dialog. A tap on a package passes that package's id to onBuyIntegral, and a
 * retry on the state layout repeats getInitData.
 */
package com.draretec.voice.mine.view.fragment

import android.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.IntegralMenuBean
import com.draretec.voice.mine.presenter.MyWalletIntegralRechargePresenter

/**
 * Integral recharge: the coin balance and the integral packages; tapping one buys it with coins
 * (MyWalletIntegralRechargePresenter).
 */
@Route(path = "/mine/MyWalletIntegralRechargeFragment")
class MyWalletIntegralRechargeFragment : BaseMVPFragment<MyWalletIntegralRechargePresenter>() {

    /**
     * Built with an empty ArrayList so that setIntegralList can later swap in the real packages.
     */
    private val adapter = object : BaseQuickAdapter<IntegralMenuBean, BaseViewHolder>(R.layout.mine_item_integral, ArrayList()) {
        override fun convert(holder: BaseViewHolder?, item: IntegralMenuBean?) {
            // A missing holder or item binds nothing.
            if (holder == null || item == null) return
            // The name is the formatted string with the package's integral amount filled in; the
            // second text is the price in coins.
            holder.setText(R.id.integral_tv_name, getString(R.string.mine_wallet_integral_item, item.integral))
            holder.setText(R.id.integral_tv_coin, item.coin.toString())
        }
    }

    override fun provideLayout(): Int = R.layout.mine_fragment_integral_recharge

    override fun initView(rootView: View) {
        // The view is attached before the first getInitData, so the presenter's answers have
        // somewhere to go.
        mPresenter?.attachView(this)
        val list = findViewById2<RecyclerView>(R.id.integral_list)
        list.layoutManager = LinearLayoutManager(mActivity)
        list.adapter = adapter
        // The position indexes the adapter's current data, so the id is always taken from the list
        // last shown.
        adapter.setOnItemClickListener { _, _, position -> mPresenter?.onBuyIntegral(adapter.data[position].id) }
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.getInitData()
            }
        })
        mPresenter?.getInitData()
    }

    /**
     * A null balance shows as "0".
     */
    fun setCoinAmount(coinAmount: String?) {
        findViewById2<TextView>(R.id.integral_tv_coin_amount).text = coinAmount ?: "0"
    }

    fun setIntegralList(list: List<IntegralMenuBean>) {
        // The list is copied, so the adapter holds its own list, separate from the caller's.
        adapter.setNewData(ArrayList(list))
    }

    fun showLoading() {
        stateLayout.showLoading()
    }

    fun showContent() {
        stateLayout.showContent()
    }

    fun errorNoNet() {
        // The network error is shown with an empty message; the NETWORK_UNAVILABLE type decides
        // how it looks.
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    fun showError() {
        stateLayout.showError(getString(R.string.mine_wallet_detail_error), StateLayout.Error.DATA_ERROR)
    }

    /** The purchase needs a pay password the user has not set (code 4003). */
    fun showSetPasswordDialog() {
        // The dialog only informs the user: OK has no listener and just closes it.
        AlertDialog.Builder(mActivity)
                .setMessage(R.string.mine_wallet_set_password)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
