/*
 * ARouter provider interface for sending a text message to syEmUserName.
 */
package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

interface IMSendMessageServcie :IProvider{
    fun sendMessage(message: String, syEmUserName: String)
}
