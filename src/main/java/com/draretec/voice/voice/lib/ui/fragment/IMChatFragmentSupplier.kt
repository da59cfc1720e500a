/*
 * Each invoke asks ARouter to navigate to the IM chat room route and returns the result cast to
 * BaseFragment.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment

internal object IMChatFragmentSupplier : () -> BaseFragment {
    override fun invoke(): BaseFragment {
        return createFragment()
    }

    fun createFragment(): BaseFragment {
        return ARouter.getInstance().build("/im/ChatRoomIMChatFragment").navigation() as BaseFragment
    }
}
