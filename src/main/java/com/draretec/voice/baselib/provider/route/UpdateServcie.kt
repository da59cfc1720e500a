/*
 * ARouter provider interface with a single CheckUpdate call that takes a Context.
 */
package com.draretec.voice.baselib.provider.route

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface UpdateServcie : IProvider {
    /**
     * 检测更新
     */
    fun CheckUpdate(context: Context)
}
