/*
 * A thin bridge: updateUser only replaces MessageCenter's stored user and touches neither the
 * channel nor the login.
 */
package com.draretec.voice.message.center.lib

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.route.MessageCenterService

/**
 * The provider at /messagecenter/update: a changed or signed-out user becomes MessageCenter's
 * current user.
 */
@Route(path = "/messagecenter/update")
class MessageCenterUpdateService : MessageCenterService {

    /**
     * Nothing to set up here; the context is not used.
     */
    override fun init(context: Context?) {}

    override fun updateUser(user: SyUserBean) {
        MessageCenter.updateUser(user)
    }
}
