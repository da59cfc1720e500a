/*
 * Hosts the follows and fans tabs. Each tab's ConcernListFragment is created on its first show and
 * after that only hidden and shown, so its list survives switching.
 */
package com.draretec.voice.im.ui.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.im.R

/**
 * The address list the profile page opens: the users one follows and one's fans, as two tabs of
 * ConcernListFragment; the argument TYPE_ADDRESS_INDEX_KEY picks the tab shown first (0 follows,
 * 1 fans).
 */
@Route(path = "/im/ImAddressListFragment")
class ImAddressListFragment : BaseFragment() {

    /**
     * Lazy, because the views exist only once the layout is inflated.
     */
    private val tabs by lazy { arrayOf(findViewById2<TextView>(R.id.im_follow_tab), findViewById2<TextView>(R.id.im_fans_tab)) }
    private val pageTypes = arrayOf(CommonConstants.PAGE_TYPE_FOLLOW, CommonConstants.PAGE_TYPE_FANS)
    private val fragments = arrayOfNulls<BaseFragment>(2)
    /**
     * -1 means no tab is shown yet, so the first show always runs.
     */
    private var current = -1

    override fun provideLayout(): Int = R.layout.im_fragment_address_list

    override fun initView(rootView: View) {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { show(index) } }
        // Out-of-range values are clamped: 5 shows the fans tab and -3 the follows tab.
        show(arguments?.getInt(CommonConstants.TYPE_ADDRESS_INDEX_KEY, 0)?.coerceIn(0, 1) ?: 0)
    }

    private fun show(index: Int) {
        // Tapping the tab that is already shown does nothing.
        if (index == current) return
        val transaction = childFragmentManager.beginTransaction()
        if (current >= 0) fragments[current]?.let { transaction.hide(it) }
        val fragment = fragments[index] ?: (ARouter.getInstance().build("/im/ConcernListFragment").navigation() as BaseFragment).also {
            it.arguments = Bundle().apply { putInt(CommonConstants.KEY_PAGE_TYPE, pageTypes[index]) }
            fragments[index] = it
            // The tag joins the fragment's tag name and its index, so the two tabs' fragments get
            // different tags.
            transaction.add(R.id.im_address_content, it, it.getTagName() + index)
        }
        // commitAllowingStateLoss lets a switch go through even after the state was saved.
        transaction.show(fragment).commitAllowingStateLoss()
        current = index
        tabs.forEachIndexed { i, tab -> tab.setTextColor(resources.getColor(if (i == index) R.color.color_7138ef else R.color.color_444444)) }
    }
}
