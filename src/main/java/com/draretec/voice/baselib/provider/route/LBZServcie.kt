package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider that loads a game for a channel and a custom URL.
 */
interface LBZServcie : IProvider {
    /**
     * @param channel 渠道号
     * @param url 自定义的链接
     */
    fun loadGame(channel: String, url: String)
}
