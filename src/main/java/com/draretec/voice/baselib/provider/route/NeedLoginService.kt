/*
 * ARouter provider interface whose needLogin returns a Boolean for a possibly null Context.
 */
package com.draretec.voice.baselib.provider.route

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface NeedLoginService :IProvider{
    fun needLogin(context: Context?) : Boolean
}
