/*
 * Serves the order list pages, one per skill type. All pages are created up front in list order,
 * each with its type's id, its index and the parent OrderListFragment. getItem hands back those
 * same instances, and the titles come from the types.
 */
package com.draretec.voice.order.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.draretec.voice.order.bean.OrderTitleTypeBean
import com.draretec.voice.order.fragment.OrderListFragment
import com.draretec.voice.order.fragment.OrderListPageFragment

/** The order hall's pages: one OrderListPageFragment a skill type. */
class OrderListPageAdapter(
    private val data: List<OrderTitleTypeBean>,
    fm: FragmentManager,
    private val orderListFragment: OrderListFragment
) : FragmentPagerAdapter(fm) {

    /**
     * Built eagerly, once per adapter, so the list index, the page position and setPosition always
     * agree.
     */
    private val fragments: List<Fragment> = data.mapIndexed { index, type ->
        OrderListPageFragment().apply {
            mCid = type.id
            setPosition(index)
            setOrderListFragment(orderListFragment)
        }
    }

    fun getFragments(): List<Fragment> = fragments

    /**
     * Always returns the prebuilt fragment for that position and never a new one.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Counts the types, which matches the number of fragments built from them.
     */
    override fun getCount() = data.size

    override fun getPageTitle(position: Int): CharSequence? = data[position].title
}
