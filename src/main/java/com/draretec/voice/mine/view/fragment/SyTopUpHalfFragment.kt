/*
 * Shows a top-up panel where the user picks a recharge amount from a three-column grid and a
 * payment channel, then asks the presenter to charge it. The presenter reports back through the
 * view callbacks: balance text, the amount list, banner images, and the payment outcome. The
 * selected grid position and pay-type code are kept in fields and handed to `goCharge` when the
 * button is pressed. `staticParams` is filled step by step with room, user, pay type and charge
 * details, and is sent with every analytics event.
 */
package com.draretec.voice.mine.view.fragment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.le.a.config.AppConfig
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.baselib.widget.SpaceItemDecoration
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.TopUpProportionGridAdapter
import com.draretec.voice.mine.bean.TopUpImageBean
import com.draretec.voice.mine.bean.TopUpProportion
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.mine.contact.TopUpContact
import com.draretec.voice.mine.presenter.TopUpPresenter
import com.draretec.voice.mine.widget.TopUpLooperView
import com.draretec.voice.voice.lib.constant.MineConstant

/**
 * Registered under a router path so it can be opened by path; the room value arrives in the
 * fragment arguments.
 */
@Route(path = "/mine/SyTopUpFragmentHalf")
class SyTopUpHalfFragment : BaseMVPFragment<TopUpPresenter>(), View.OnClickListener, TopUpContact.View {

    /**
     * Position of the selected amount in the adapter data; it is the index passed to `goCharge`.
     */
    private var currentIndex = 0
    /**
     * 0 means the WeChat row is selected and 1 means the Alipay row, as set by `setPayType`.
     */
    private var currentIndexPayType = 0
    /**
     * Each lazy view is resolved on first access, so these fields must not be read before the
     * layout has been inflated.
     */
    private val mLayoutRoot by lazy { findViewById2<LinearLayout>(R.id.mine_top_up_layout_root) }
    private val mTitleLayout by lazy { findViewById2<TitleLayout>(R.id.mine_tl_title_view) }
    private val mBalanceText by lazy { findViewById2<TextView>(R.id.mine_top_up_tv_balance) }
    private val mList by lazy { findViewById2<RecyclerView>(R.id.mine_top_up_rv_list) }
    private val mWeixinLayout by lazy { findViewById2<RelativeLayout>(R.id.mine_top_up_rl_weixin) }
    private val mAlipayLayout by lazy { findViewById2<RelativeLayout>(R.id.mine_top_up_rl_alipay) }
    private val mToRechargeBtn by lazy { findViewById2<Button>(R.id.mine_top_up_btn_top_up_now) }
    private val mLooperView by lazy { findViewById2<TopUpLooperView>(R.id.mine_top_up_looperview) }

    /**
     * Starts with an empty list; `onTopUpProportionResult` replaces the data with `setNewData`.
     */
    private val adapter: TopUpProportionGridAdapter =
            TopUpProportionGridAdapter(emptyList())


    override fun provideLayout(): Int {
        return R.layout.mine_layout_activity_top_up_half
    }


    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        currentIndexPayType = 0
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.start()
            }
        })
        // With no room argument the channel falls back to "0"; the same value is stored for
        // analytics and passed to `goCharge`.
        mChannel = arguments?.getString(ARouterConstants.MineCharge.KEY_ROOM) ?: "0"
        staticParams["roomID"] = mChannel
        staticParams["userID"] = SPManager.getCurrentUserInfo()?.userid.toString()
        mTitleLayout.setOnLeftClickListener {
            this@SyTopUpHalfFragment.fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        mTitleLayout.setOnCenterClickListener {
            RouterHelper.build("/mine/WalletDetailActivity")
                    ?.withInt(MineConstant.WALLET_DETAIL_KEY, MineConstant.WALLET_DETAIL_COIN)
                    ?.navigation()
        }
        // Overwrites the field default, so a fresh panel starts with WeChat and `currentPayType`
        // 2.
        setPayType(currentIndexPayType)
        mLayoutRoot.setOnClickListener(this)
        mWeixinLayout.setOnClickListener(this)
        mAlipayLayout.setOnClickListener(this)
        mToRechargeBtn.setOnClickListener(this)
        mPresenter?.start()

        mList.layoutManager = GridLayoutManager(mActivity, 3)
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            LogUtils2.log("itemClick $view $position  ${baseAdapter.data}")
            // Tapping the already selected cell does nothing, so the flag is never cleared on the
            // item that should stay selected.
            if (currentIndex == position) {
                return@setOnItemClickListener
            }
            // Selection only changes when the data holds `TopUpProportion` items; the old cell is
            // cleared before the new one is set, so exactly one flag stays true.
            if (baseAdapter.data.firstOrNull() is TopUpProportion) {
                val data = baseAdapter.data as List<TopUpProportion>
                data[currentIndex].setSelected(false)
                data[position].setSelected(true)
                currentIndex = position
                adapter.notifyDataSetChanged()
            }
        }
        mList.adapter = adapter
        // spacing left between three 97dp columns after 40dp of outer margins
        val marginSpace = (AppConfig.screenWidth - DensityUtils.dp2px(97f) * 3 - DensityUtils.dp2px(40f)) / 2
        // Example: with a 1080px width and 3px per dp, 1080 - 873 - 120 = 87, halved gives about
        // 43px between columns, with an 8dp gap.
        mList.addItemDecoration(SpaceItemDecoration(3, marginSpace, DensityUtils.dp2px(8f), false))
    }

    /**
     * Maps the index to the code the presenter expects: index 0 gives 2 and "wechat", and any
     * other index gives 1 and "alipay".
     */
    private fun setPayType(index: Int) {
        mWeixinLayout.isSelected = index == 0
        mAlipayLayout.isSelected = index == 1
        currentIndexPayType = index
        var payType: String
        if (currentIndexPayType == 0) {
            currentPayType = 2
            payType = "wechat"
        } else {
            currentPayType = 1
            payType = "alipay"
        }
        staticParams["payType"] = payType
    }

    override fun onBalanceResult(result: String?) {
        // A null or empty result keeps the balance already shown.
        if (!TextUtils.isEmpty(result)) {
            mBalanceText.text = result
        }
    }

    override fun onTopUpProportionResult(list: TopUpProportionList) {
        // An empty returned list leaves nothing selected. A reload always resets the selection to the
        // first item, so a choice made before a payment does not survive the refresh.
        list.list.firstOrNull()?.setSelected(true)
        currentIndex = 0
        adapter.setNewData(list.list)
    }

    override fun onResume() {
        // The page-end event and `stopLoop` in `onPause` pair with these calls, so the banner only
        // runs while the page is visible.
        UmengUtils.statisticsOnPageStart("sy_p_wallet_recharge")
        mLooperView.startLoop()
        super.onResume()
    }

    override fun onPause() {
        UmengUtils.statisticsOnPageEnd("sy_p_wallet_recharge")
        mLooperView.stopLoop()
        super.onPause()
    }

    /**
     * Hands the presenter the host activity as the context.
     */
    override fun getContext(): Context {
        return mActivity
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mine_top_up_rl_weixin -> {
                setPayType(0)
            }
            R.id.mine_top_up_rl_alipay -> {
                setPayType(1)
            }
            R.id.mine_top_up_btn_top_up_now -> {
                // Sends the current selection; the analytics event then goes out with whatever
                // `staticParams` holds at this moment.
                mPresenter?.goCharge(currentIndex, currentPayType, mChannel)
                UmengUtils.onEvent(mActivity, "chargeBtnClick", staticParams)
            }
            R.id.mine_top_up_layout_root -> {
                // Tapping the root layout closes the panel, like the title's left button.
                this@SyTopUpHalfFragment.fragmentManager?.beginTransaction()?.remove(this)?.commit()
            }
        }
    }

    /**
     * A default only; `setPayType` in `initView` replaces it before the first charge.
     */
    private var currentPayType = 1
    private var mChannel = "0"
    override fun showNetError() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    override fun showError() {
        stateLayout.showError("获取数据失败", StateLayout.Error.DATA_ERROR)
    }

    override fun showLoading(showContent: Boolean) {
        stateLayout.showLoading(showContent)
    }

    override fun showSuccess() {
        stateLayout.showContent()
    }

    override fun showImageList(images: List<TopUpImageBean>) {
        // The banner is only ever made visible here, never hidden; `setData` still receives an
        // empty list.
        if (images.isNotEmpty()) {
            mLooperView.visibility = View.VISIBLE
        }
        mLooperView.setData(images)
    }

    private var staticParams = mutableMapOf<String, String>()
    /**
     * Adds the charge id and count to the map, so events sent after this call carry them.
     */
    override fun onPayParams(chargeID: Int, chargeCount: Int) {
        staticParams["chargeID"] = chargeID.toString()
        staticParams["chargeCount"] = chargeCount.toString()
    }

    override fun onPaySuccess(price: String) {
        LogUtils2.log("onPayResult onPaySuccess $price")
        // Refreshes the balance and reloads the amounts, which resets the selection to the first
        // item.
        mPresenter?.getWallet()
        mPresenter?.requestTopUpProportion()
        UmengUtils.onEvent(mActivity, "chargeSuccess", staticParams)
    }

    override fun onPayFailed() {
        LogUtils2.log("onPayResult onPayFailed")
        ToastUtils2.show("充值失败")
        UmengUtils.onEvent(mActivity, "chargeFailed", staticParams)
    }

    override fun onPayCanceled() {
        LogUtils2.log("onPayResult onPayCanceled")
        // Uses the same toast as a failure but sends no analytics event.
        ToastUtils2.show("充值失败")
    }

    override fun callExit() {
        LogUtils2.log(" onPayResult callExit")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
