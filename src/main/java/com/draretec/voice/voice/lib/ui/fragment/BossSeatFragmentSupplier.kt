/*
 * Supplies a boss-seat room fragment by asking ARouter for the "/voice/ChatRoomBossSeatFragment"
 * route on each call and casting the result to BaseFragment.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment

internal object BossSeatFragmentSupplier : () -> BaseFragment {
    override fun invoke(): BaseFragment {
        return createFragment()
    }

    fun createFragment(): BaseFragment {
        return ARouter.getInstance().build("/voice/ChatRoomBossSeatFragment").navigation() as BaseFragment
    }
}
