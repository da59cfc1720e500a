/*
 * Other modules look this provider up by its ARouter route and get order fragments from it, so
 * they never import the fragment classes.
 */
package com.draretec.voice.order.api.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.provider.route.OrderService
import com.draretec.voice.order.fragment.OrderListFragment
import com.draretec.voice.order.fragment.OrderPersonFragment

/** The order module's pages for the others: the order hall tab and a person's skills. */
@Route(path = "/order/OrderServiceImpl")
class OrderServiceImpl : OrderService {

    override fun createOrderFragment(): BaseFragment? = OrderListFragment()

    /**
     * Each call builds a new fragment, and setID runs on it before the caller receives it.
     */
    override fun getPersonSkillFragment(anchorID: String): BaseFragment? =
        OrderPersonFragment().apply { setID(anchorID) }

    override fun init(context: Context?) {}
}
