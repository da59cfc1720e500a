package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider at /floatwindow/init: the room's float window follows the activities' resume
 * and pause.
 */
interface FloatWindowService : IProvider {

    fun onActivityResume()

    fun onActivityPause()
}
