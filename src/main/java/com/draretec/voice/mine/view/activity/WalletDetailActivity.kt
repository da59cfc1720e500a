/*
 * Shows a wallet transaction history screen with two swipeable tabs, income and outcome, for one
 * of two wallet kinds. initView reads the wallet kind from the launching intent and uses it to
 * pick the title and build the tab fragments through ARouter. It then hands those fragments to a
 * pager adapter and styles the tab strip. onResume and onPause use the same kind to report
 * matching page start and end events to Umeng.
 */
package com.draretec.voice.mine.view.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseActivity
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.DetailPageAdapter
import com.draretec.voice.voice.lib.constant.MineConstant

@Route(path = "/mine/WalletDetailActivity")
class WalletDetailActivity : BaseActivity() {

    private val titleLayout by lazy { findViewById<TitleLayout>(R.id.tl_title_view) }
    private val detailTable by lazy { findViewById<TabLayout>(R.id.detail_table) }
    private val detailViewPager by lazy { findViewById<ViewPager>(R.id.detail_viewpager) }

    /**
     * Filled once by getFragments and shared with the pager adapter, so it must be populated
     * before the adapter is built.
     */
    private var mFragments = mutableListOf<BaseFragment>()
    private lateinit var mDetailAdapter: DetailPageAdapter
    /**
     * Stays 0 until initView reads the intent extra.
     */
    private var mDetailType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun provideLayout(): Int {
        return R.layout.mine_activity_wallet_detail
    }

    override fun initView() {
        // Falls back to WALLET_DETAIL_COIN when the launcher supplies no type.
        mDetailType = intent.getIntExtra(MineConstant.WALLET_DETAIL_KEY, MineConstant.WALLET_DETAIL_COIN)

        //根据不同钱包明细类型，设置标题
        if(mDetailType == MineConstant.WALLET_DETAIL_COIN) {
            titleLayout.setTitle(getString(R.string.mine_mywallet_title_coin_detail))
        } else {
            titleLayout.setTitle(getString(R.string.mine_mywallet_title_value_detail))
        }

        //根据不同钱包明细类型，创建不同的Fragment
        getFragments()
        mDetailAdapter = DetailPageAdapter(this, mFragments, supportFragmentManager)
        detailViewPager.adapter = mDetailAdapter
        // Builds one tab per adapter page, in list order.
        detailTable.setupWithViewPager(detailViewPager)

        // Takes the TabLayout's first child to be its tab strip; the cast throws if it is not a
        // LinearLayout.
        val tabStrip = detailTable.getChildAt(0) as LinearLayout
        tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        tabStrip.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.mine_tab_divider)
        // Insets each divider 10dp from the top and bottom of the strip.
        tabStrip.dividerPadding = DensityUtils.dp2px(10f)

        titleLayout.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@WalletDetailActivity.finish()
            }
        })
    }

    private fun getFragments() {
        // When the type equals 1 it adds coin pages, and any other value adds shine pages.
        if(mDetailType == 1) {
            // The insert positions fix the tab order, income first and outcome second, and they
            // assume the list starts empty.
            mFragments.add(0, getWalletDetailFragment(MineConstant.DETAIL_COIN_INCOME))
            mFragments.add(1, getWalletDetailFragment(MineConstant.DETAIL_COIN_OUTCOME))
        } else {
            mFragments.add(0, getWalletDetailFragment(MineConstant.DETAIL_SHINE_INCOME))
            mFragments.add(1, getWalletDetailFragment(MineConstant.DETAIL_SHINE_OUTCOME))
        }
    }

    private fun getWalletDetailFragment(detailType: Int): BaseFragment {
        // Passes the subtype as an argument to the routed fragment; the cast throws if the route
        // does not give a BaseFragment.
        return ARouter.getInstance()
                .build("/mine/WalletDetailFragment")
                .withInt(MineConstant.WALLET_DETAIL_KEY, detailType)
                .navigation() as BaseFragment
    }

    override fun onResume() {
        // Uses the same test and page name as onPause, so every start event has a matching end
        // event.
        if(mDetailType == MineConstant.WALLET_DETAIL_COIN) {
            UmengUtils.statisticsOnPageStart("sy_p_coin_detailed")
        } else {
            UmengUtils.statisticsOnPageStart("sy_p_shining_detailed")
        }

        super.onResume()
    }

    override fun onPause() {
        if(mDetailType == MineConstant.WALLET_DETAIL_COIN) {
            UmengUtils.statisticsOnPageEnd("sy_p_coin_detailed")
        } else {
            UmengUtils.statisticsOnPageEnd("sy_p_shining_detailed")
        }

        super.onPause()
    }
}
