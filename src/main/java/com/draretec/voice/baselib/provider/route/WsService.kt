/*
 * ARouter provider hook that is notified when the login state changes.
 */
package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

interface WsService : IProvider {

    fun onLoginChange()
}
