/*
 * ARouter provider interface that builds BaseFragment instances, with no argument or for an
 * anchorID; either may be null.
 */
package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider
import com.draretec.voice.baselib.base.BaseFragment

interface OrderService : IProvider {
    fun createOrderFragment(): BaseFragment?

    fun getPersonSkillFragment(anchorID: String): BaseFragment?

}
