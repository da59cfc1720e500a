/*
 * Builds the fragment registered at the "/im/ChatRoomIMChatFragment" ARouter path; invoking the
 * object gives the same result, and the cast throws if navigation returns anything else.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment

object IMChatFragmentFactory : Function0<BaseFragment> {
    fun createFragment() = ARouter.getInstance().build("/im/ChatRoomIMChatFragment").navigation() as BaseFragment

    override fun invoke() = createFragment()
}
