/*
 * ARouter provider interface with an Application-level init and a checkStreamingResume call that
 * takes any Context.
 */
package com.draretec.voice.baselib.provider.route

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface SyVideoService :IProvider{

    fun init(application:Application)
    fun checkStreamingResume(context: Context)
}
