/*
 * ARouter provider interface that takes an updated SyUserBean through updateUser.
 */
package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider
import com.draretec.voice.baselib.bean.SyUserBean

interface MessageCenterService :IProvider{

    fun updateUser(user:SyUserBean)
}
