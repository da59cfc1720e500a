/*
 * ARouter provider interface whose open takes a FragmentActivity and an integer telling where the
 * call came from.
 */
package com.draretec.voice.baselib.provider.route

import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider

interface FeedBackService : IProvider {
    /**
     * @param activity FragmentActivity
     * @param from  打开来源
     */
    fun open(activity: FragmentActivity, from: Int);
}
