/*
 * The presenter is attached in initView, asked for the wallet on every onResume and detached in
 * onDestroy; it answers through the View methods below, which fill the two balances and switch one
 * status line between loading, no network and hidden. The rows open the coin or shine detail by
 * route with a type extra, or the integral recharge page inside BaseFragmentActivity.
 */
package com.draretec.voice.mine.view.activity

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.contact.MyWalletContact
import com.draretec.voice.mine.presenter.MyWalletPresenter
import com.draretec.voice.mine.view.fragment.MyWalletIntegralRechargeFragment
import com.draretec.voice.voice.lib.constant.MineConstant

/**
 * My wallet (MineFragment's wallet entry): the coin and shine balances of /sales/wallet, with
 * the coin and shine details and integral recharge.
 */
@Route(path = "/mine/MyWalletActivity")
class MyWalletActivity : BaseActivity(), MyWalletContact.View {

    /**
     * One presenter per activity, held for its whole life.
     */
    private val presenter = MyWalletPresenter()
    private val coinText by lazy { findViewById<TextView>(R.id.mywallet_tv_coin) }
    private val shineText by lazy { findViewById<TextView>(R.id.mywallet_tv_shine) }
    private val stateText by lazy { findViewById<TextView>(R.id.mywallet_tv_state) }

    override fun provideLayout(): Int = R.layout.mine_activity_my_wallet

    override fun initView() {
        presenter.attachView(this)
        findViewById<TitleLayout>(R.id.mine_tl_title_view).setOnLeftClickListener(View.OnClickListener { finish() })
        findViewById<View>(R.id.mywallet_rl_coin_detail).setOnClickListener { openDetail(MineConstant.WALLET_DETAIL_COIN) }
        findViewById<View>(R.id.mywallet_rl_shine_detail).setOnClickListener { openDetail(MineConstant.WALLET_DETAIL_SHINE) }
        findViewById<View>(R.id.mywallet_rl_integral).setOnClickListener {
            BaseFragmentActivity.start(this, MyWalletIntegralRechargeFragment::class.java.name, getString(R.string.mine_wallet_integral))
        }
    }

    /**
     * onResume also runs on first display, so this covers the first load too.
     */
    override fun onResume() {
        super.onResume()
        // Back from a top-up or a purchase, the balances are read again.
        presenter.getMyWallet()
    }

    private fun openDetail(type: Int) {
        // build may return null; the safe calls then skip navigation.
        RouterHelper.build("/mine/WalletDetailActivity")?.withInt(MineConstant.WALLET_DETAIL_KEY, type)?.navigation(this)
    }

    override fun showMyWallet(myWallet: MyWalletBean) {
        // A null amount shows "0".
        coinText.text = myWallet.coin_amount ?: "0"
        shineText.text = myWallet.shine_amount ?: "0"
    }

    /**
     * loading, showContent and errorNoNet share stateText; showContent hides it.
     */
    override fun loading() {
        stateText.visibility = View.VISIBLE
        stateText.setText(R.string.mine_wallet_loading)
    }

    override fun showContent() {
        stateText.visibility = View.GONE
    }

    override fun errorNoNet() {
        stateText.visibility = View.VISIBLE
        stateText.setText(R.string.mine_wallet_no_net)
    }

    override fun onDestroy() {
        // Pairs with attachView in initView.
        presenter.detachView()
        super.onDestroy()
    }
}
