/*
 * Builds two pages from the same layout, hosts them in a ViewPager with TabLayout titles, and lets
 * two presenters fill them. Callbacks are split by page: showUserInfo, showPrivileges and
 * showLevel write to the user page, while bindViews and updateLevels write to the anchor page.
 * Both level callbacks share bindLevels and differ only in their string resources.
 */
package com.draretec.voice.mine.view.fragment

import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImgLoader
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.LevelPrivilegeAdapter
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.contact.AnchorLevelContact
import com.draretec.voice.mine.contact.UserLevelContact
import com.draretec.voice.mine.presenter.AnchorLevelPresenter
import com.draretec.voice.mine.presenter.UserLevelPresenter

/**
 * The levels screen of the Mine tab: two tabs, the user level page (UserLevelPresenter) and the
 * anchor level page (AnchorLevelPresenter), each laid out as mine_activity_level.
 */
class LevelTabFragment : BaseFragment(), UserLevelContact.View, AnchorLevelContact.View {

    /**
     * Set in initView; a callback arriving earlier would throw.
     */
    private lateinit var userPage: View
    private lateinit var anchorPage: View

    override fun provideLayout(): Int = R.layout.mine_fragment_level_tab

    override fun initView(rootView: View) {
        userPage = createPage()
        // Two separate inflations, so the pages own separate view trees.
        anchorPage = createPage()
        val pages = listOf(userPage, anchorPage)
        val titles = listOf(getString(R.string.mine_level_tab_user), getString(R.string.mine_level_tab_anchor))
        val pager = rootView.findViewById<ViewPager>(R.id.level_pager)
        // The adapter serves prebuilt views; each view is its own key, so isViewFromObject
        // compares by identity.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getPageTitle(position: Int) = titles[position]
            override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position].also { container.addView(it) }
            // Removed views stay in pages and are added back when shown again.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        // Tab labels come from getPageTitle.
        rootView.findViewById<TabLayout>(R.id.level_tabs).setupWithViewPager(pager)
        // Neither presenter is stored in a field; attachView comes before the first request so its
        // answer has a view.
        UserLevelPresenter().apply { attachView(this@LevelTabFragment) }.init()
        AnchorLevelPresenter().apply { attachView(this@LevelTabFragment) }.getAnchorLevels()
    }

    /**
     * Inflated without a parent, so the root's layout params are ignored; back finishes the host
     * activity from either page.
     */
    private fun createPage(): View = layoutInflater.inflate(R.layout.mine_activity_level, null).apply {
        findViewById<View>(R.id.back).setOnClickListener { mActivity.finish() }
    }

    override fun showUserInfo(userBean: SyUserBean?) = bindUser(userPage, userBean)

    override fun bindViews(userBean: SyUserBean?) = bindUser(anchorPage, userBean)

    private fun bindUser(page: View, bean: SyUserBean?) {
        ImgLoader.showCircleImg(bean?.avatar_imgurl, page.findViewById<ImageView>(R.id.head))
        page.findViewById<TextView>(R.id.name).text = bean?.username
        // Non-streamers pass -1 as the level; a missing privilege gives 0.
        page.findViewById<SyModelLevelView>(R.id.modallevel).setLevel(if (bean?.is_streamer == 1) bean.streamer_level else -1, bean?.privilege ?: 0)
        page.findViewById<SyVipLevelView>(R.id.level).setLevel(bean?.level ?: 0)
    }

    override fun showPrivileges(result: PrivilegesResult?) {
        val list = userPage.findViewById<RecyclerView>(R.id.privilleges)
        list.layoutManager = GridLayoutManager(mActivity, 3)
        // A null result shows an empty grid.
        list.adapter = LevelPrivilegeAdapter(result?.list ?: emptyList())
        list.visibility = View.VISIBLE
    }

    override fun showLevel(curlevel: String, nextLevel: String, currentConsumed: Int, currentLevelMax: Int, currentLevelMin: Int) =
            bindLevels(userPage, curlevel, nextLevel, currentConsumed, currentLevelMax, currentLevelMin, R.string.mine_level_consumed, R.string.mine_level_to_next)

    override fun updateLevels(curlevel: String, nextLevel: String, currentConsumed: Int, currentLevelMax: Int, currentLevelMin: Int) =
            bindLevels(anchorPage, curlevel, nextLevel, currentConsumed, currentLevelMax, currentLevelMin, R.string.mine_level_anchor_got, R.string.mine_level_anchor_to_next)

    /** The same names at the top level show the top-level text; the bar shows the share of the level's range reached. */
    private fun bindLevels(page: View, curlevel: String, nextLevel: String, amount: Int, max: Int, min: Int, amountText: Int, toNextText: Int) {
        page.findViewById<TextView>(R.id.vip_now).text = curlevel
        // Names are compared, not indexes: equal names mean the top level.
        page.findViewById<TextView>(R.id.vip_next).text = if (curlevel == nextLevel) getString(R.string.mine_level_top) else nextLevel
        page.findViewById<TextView>(R.id.consumed).text = getString(amountText, amount)
        // Points left to the next level: max 199 and amount 150 give 50, the first point past this
        // range.
        page.findViewById<TextView>(R.id.next_to_levelup).text = getString(toNextText, max - amount + 1)
        // Share of the range in integer percent: min 100, max 199 and amount 150 give 50 * 100 /
        // 99 = 50; maxOf avoids dividing by zero when min equals max.
        page.findViewById<ProgressBar>(R.id.level_progress).progress = (amount - min) * 100 / maxOf(max - min, 1)
    }
}
