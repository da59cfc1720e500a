/*
 * Recharge screen that shows the wallet balance, a three-column grid of recharge tiers, a rotating
 * image banner and a WeChat/Alipay choice, and hands the chosen tier position and pay code to
 * TopUpPresenter. The presenter is attached in initView and then drives the screen through the
 * TopUpContact.View callbacks: balance, tier list, images, loading/error states and payment
 * results. The fields currentIndex, currentIndexPayType and roomId are the fragment's selection
 * state and are read when the recharge button is pressed. analyticsParams collects keys from
 * initView, setPayType and onPayParams and is sent with every Umeng event.
 */
package com.draretec.voice.mine.view.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.le.a.config.AppConfig
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.PinyinUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.BaseClickTextView
import com.draretec.voice.baselib.widget.SpaceItemDecoration
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.TopUpProportionGridAdapter
import com.draretec.voice.mine.bean.TopUpImageBean
import com.draretec.voice.mine.bean.TopUpProportion
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.mine.contact.TopUpContact
import com.draretec.voice.mine.presenter.TopUpPresenter
import com.draretec.voice.mine.widget.TopUpLooperView
import com.draretec.voice.voice.lib.constant.MineConstant

@Route(path = "/mine/SyTopUpFragment")
class SyTopUpFragment : BaseMVPFragment<TopUpPresenter>(), View.OnClickListener, TopUpContact.View {
    /**
     * Each view is looked up on first access, so these can only be touched after the layout
     * exists, which is from initView onward.
     */
    private val mTitleLayout by lazy { findViewById2(R.id.mine_tl_title_view) as TitleLayout}
    private val mBalanceText by lazy { findViewById2(R.id.mine_top_up_tv_balance) as TextView }
    private val mList by lazy { findViewById2(R.id.mine_top_up_rv_list) as RecyclerView }
    private val mWeixinLayout by lazy { findViewById2(R.id.mine_top_up_rl_weixin) as RelativeLayout }
    private val mAlipayLayout by lazy { findViewById2(R.id.mine_top_up_rl_alipay) as RelativeLayout}
    private val mToRechargeBtn by lazy { findViewById2(R.id.mine_top_up_btn_top_up_now) as Button}
    private val mAgreementView by lazy { findViewById2(R.id.mine_top_up_ll_recharge_agreement) as LinearLayout}
    private val mHelpView by lazy { findViewById2(R.id.mine_top_up_tv_question_help) as LinearLayout}
    private val mChargeTip by lazy { findViewById2(R.id.btn_charge_tip) as BaseClickTextView}
    private val mLooperView by lazy { findViewById2(R.id.mine_top_up_looperview) as TopUpLooperView}

    /**
     * Starts empty; onTopUpProportionResult replaces its data on every tier refresh.
     */
    private val adapter: TopUpProportionGridAdapter = TopUpProportionGridAdapter(emptyList())
    //支付渠道：0：微信，1：支付宝
    private var currentPayType :Int = 0 // 0 微信 1 支付宝
    /**
     * Position of the selected tier in the adapter's data, not a tier ID; it is the value passed
     * to goCharge.
     */
    private var currentIndex: Int = 0
    /**
     * Pay code sent to the presenter, derived in setPayType: WeChat (0) maps to 2 and Alipay (1)
     * maps to 1.
     */
    private var currentIndexPayType : Int = 1
    /**
     * Stays "0" when the fragment gets no room argument.
     */
    private var roomId: String = "0"
    /**
     * One mutable map is shared by all Umeng events, so each event carries whatever keys have been
     * written so far; later writes overwrite earlier values.
     */
    private var analyticsParams = mutableMapOf<String, String>()

    /**
     * Only records the values; they go out with the next chargeSuccess, chargeFailed or
     * chargeBtnClick event.
     */
    override fun onPayParams(chargeID: Int, chargeCount: Int) {
        analyticsParams["chargeID"] = chargeID.toString()
        analyticsParams["chargeCount"] = chargeCount.toString()
    }

    /**
     * Reloading the tiers after success goes through onTopUpProportionResult, which moves the
     * selection back to the first tier.
     */
    override fun onPaySuccess(price: String) {
        LogUtils2.debug("onPayResult onPaySuccess $price")
        mPresenter?.getWallet()
        mPresenter?.requestTopUpProportion()
        UmengUtils.onEvent(mActivity, "chargeSuccess", analyticsParams)
    }

    override fun onPayFailed() {
        LogUtils2.debug("onPayResult onPayFailed")
        ToastUtils2.show("充值失败")
        UmengUtils.onEvent(mActivity, "chargeFailed", analyticsParams)
    }

    /**
     * Shows the same toast as a failure but sends no analytics event.
     */
    override fun onPayCanceled() {
        LogUtils2.debug("onPayResult onPayCanceled")
        ToastUtils2.show("充值失败")
    }

    override fun callExit() {
        LogUtils2.debug(" onPayResult callExit")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mine_top_up_rl_weixin -> {
                //微信
                setPayType(0)
            }
            R.id.mine_top_up_rl_alipay -> {
                //支付宝
                setPayType(1)
            }
            R.id.mine_top_up_ll_recharge_agreement -> {
                //充值协议
                RouterHelper.build("/base/SyWebActivity")
                        ?.withString("base_web_url", getString(R.string.url_top_up_agreement))
                        ?.withString("base_web_title", "充值协议")
                        ?.navigation()
            }
            R.id.mine_top_up_tv_question_help -> {
                //充值帮助
                RouterHelper.build("/base/SyWebActivity")
                        ?.withString("base_web_url", getString(R.string.url_top_up_help))
                        ?.withString("base_web_title", "充值帮助")
                        ?.navigation()
            }
            // Sends a grid position and pay code, not a tier object; the click event may still
            // carry chargeID/chargeCount from an earlier onPayParams, or none before the first
            // one.
            R.id.mine_top_up_btn_top_up_now -> {
                //充值
                mPresenter?.goCharge(currentIndex, currentIndexPayType, roomId)
                UmengUtils.onEvent(mActivity, "chargeBtnClick",analyticsParams)
            }
        }
    }

    /**
     * Returns the host activity rather than the fragment's own context.
     */
    override fun getContext(): Context {
        return mActivity
    }

    /**
     * A null or empty result keeps the balance text already shown.
     */
    override fun onBalanceResult(result: String?) {
        if (!TextUtils.isEmpty(result)) {
            mBalanceText.text = result
        }
    }

    override fun onTopUpProportionResult(list: TopUpProportionList) {
        // An empty list leaves nothing selected. Every refresh, including the one
        // after a successful payment, resets the selection to the first tier.
        list.list.firstOrNull()?.isSelected = true
        currentIndex = 0
        // The first item's flag is set before the data is handed over, so the grid's first bind
        // already shows it selected.
        adapter.setNewData(list.list)
    }

    /**
     *
     * 点击了　钻石明细
     */
    private object WalletDetailClickListener : View.OnClickListener {
        /**
         * Ignores the clicked view and always opens the wallet detail page in its coin mode.
         */
        override fun onClick(v: View?) {
            RouterHelper.build("/mine/WalletDetailActivity")?.withInt(MineConstant.WALLET_DETAIL_KEY, MineConstant.WALLET_DETAIL_COIN)?.navigation()
        }
    }

    override fun provideLayout(): Int = R.layout.mine_layout_activity_top_up

    /**
     * The presenter is attached before start() is called below, so its callbacks have a view to
     * reach; the error-state retry calls start() again.
     */
    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        currentPayType = 0
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.start()
            }
        })
        // The tip shows only when the switch is 1, both the URL and the tip text are non-empty and
        // the app is on the Letv channel; otherwise it is removed from layout.
        if (SPManager.getChargeSwitch() == 1 && SPManager.getChargeDownloadUrl().isNotEmpty() && SPManager.getChargeTip().isNotEmpty() && BaseApplication.isLetvChannel()) {
            mChargeTip.visibility = View.VISIBLE
            mChargeTip.text = SPManager.getChargeTip()
        }
        else {
            mChargeTip.visibility = View.GONE
        }

        mChargeTip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The URL is read again at click time and a browser chooser opens only if
                // PinyinUtils.isValid accepts it; otherwise the click does nothing.
                if (PinyinUtils.isValid(SPManager.getChargeDownloadUrl())) {
                    val download = Intent()
                    download.action = Intent.ACTION_VIEW
                    download.data = Uri.parse(SPManager.getChargeDownloadUrl())
                    startActivity(Intent.createChooser(download, "请选择浏览器"))
                }
            }
        })

        roomId = arguments?.getString(ARouterConstants.MineCharge.KEY_ROOM) ?: "0"
        analyticsParams["roomID"] = roomId
        // With no current user the safe call yields null, and toString() stores the text "null".
        analyticsParams["userID"] = SPManager.getCurrentUserInfo()?.userid.toString()
        mTitleLayout.setOnLeftClickListener(View.OnClickListener { mActivity.finish() })
        mTitleLayout.setOnCenterClickListener(WalletDetailClickListener)

        // Applies the WeChat default before any click, which also writes the initial payType
        // analytics key.
        setPayType(currentPayType)
        mWeixinLayout.setOnClickListener(this)
        mAlipayLayout.setOnClickListener(this)
        mAgreementView.setOnClickListener(this)
        mHelpView.setOnClickListener(this)
        mToRechargeBtn.setOnClickListener(this)
        mPresenter?.start()

        mList.layoutManager = GridLayoutManager(mActivity, 3)
        adapter.setOnItemClickListener { _adapter, view, position ->
            LogUtils2.debug("itemClick ${view.toString()} $position  ${_adapter.data}")
            // Tapping the tier that is already selected does nothing.
            if (currentIndex == position) {
                return@setOnItemClickListener
            }
            // Clears the old item's flag and sets the new one, then rebinds the whole grid; this
            // runs only when the data holds TopUpProportion items.
            if (_adapter.data.last() is TopUpProportion) {
                (_adapter.data[currentIndex] as TopUpProportion).isSelected = false
                (_adapter.data[position] as TopUpProportion).isSelected = true
                currentIndex = position
                adapter.notifyDataSetChanged()
            }
        }
        mList.adapter = adapter
        // Spare width after three 97dp cells and 40dp of padding, split across the two gaps
        // between columns; at 3 px per dp on a 1080 px screen: (1080 − 873 − 120) / 2 ≈ 43 px.
        val widthMargin = (AppConfig.screenWidth - DensityUtils.dp2px(97.0f) * 3 - DensityUtils.dp2px(40.0f)) / 2
        val heightMargin = DensityUtils.dp2px(20.0f)
        mList.addItemDecoration(SpaceItemDecoration(3, widthMargin, heightMargin, false))
    }

    /**
     * 微信 支付宝
     */
    private fun setPayType(payType: Int) {
        // Callers pass only 0 or 1, so exactly one row is highlighted.
        mWeixinLayout.isSelected = payType == 0
        mAlipayLayout.isSelected = payType == 1
        currentPayType = payType
        // Any value other than 0 takes the Alipay branch, giving pay code 1 and "alipay".
        val payTypeValue = if (currentPayType == 0) {
            currentIndexPayType = 2
            "wechat"
        } else {
            currentIndexPayType = 1
            "alipay"
        }
        analyticsParams["payType"] = payTypeValue
    }

    override fun onResume() {
        // Page statistics and the banner loop start on resume and stop in onPause, so the banner
        // does not rotate while the screen is hidden.
        UmengUtils.statisticsOnPageStart("sy_p_wallet_recharge")
        mLooperView.startLoop()
        super.onResume()
    }

    override fun onPause() {
        UmengUtils.statisticsOnPageEnd("sy_p_wallet_recharge")
        mLooperView.stopLoop()
        super.onPause()
    }

    override fun showNetError() {
        // Network errors pass an empty message; data errors show a fixed text.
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
        // The banner is made visible only for a non-empty list and is never hidden here, but
        // setData still receives the list even when it is empty.
        if (images.isNotEmpty()) {
            mLooperView.visibility = View.VISIBLE
        }
        mLooperView.setData(images)
    }
}
