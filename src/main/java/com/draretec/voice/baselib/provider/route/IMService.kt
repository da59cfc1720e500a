package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider at /im/app: the IM account of the signed-in user.
 */
interface IMService : IProvider {

    fun logout()
}
