/*
 * Interface, registered as an ARouter provider, through which base-library code reaches voice-room
 * actions. Those actions are opening a room by id with a source tag, showing an auth dialog that
 * reports back through a child-mode callback, and refreshing the user with an optional completion
 * callback.
 */
package com.draretec.voice.baselib.provider.route

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.draretec.voice.baselib.util.ChildModeUtils

interface VoiceService : IProvider {

    /**
     * Source tags passed as the from argument of loadRoomFromConcern. They are plain strings, and
     * the interface itself does not check them.
     */
    companion object {
        const val FROM_FOCUS = "focus"       //关注页面
        const val FROM_FLOAT = "float"       //悬浮窗
        const val FROM_LIST = "list"         //线性列表样式
        const val FROM_PUBU = "flow"
        const val FROM_CONCERN = "concern"       //关注页面
        const val FROM_MY = "my"     //我的页面
        const val FROM_PERSONPAGE = "personHome"   //个人主页
        const val FROM_PIAOPING = "piaoPing"    //飘屏
        const val FROM_H5WEB = "H5"    //h5
        const val FROM_MAIN_RESUME = "main_resume"    //首页的resume
        const val FROM_LAUNCH = "splash_ad"    //闪屏广告
        const val FROM_NOTICE = "mian_notice"    //通知栏
        const val HOUR_TOP = "hour_top"    //整点置顶
    }

    fun loadRoomFromConcern(roomId: Int, from: String)

    fun showBaseAuthDialog(context: Context, mCallBack: ChildModeUtils.CheckCallBack?)
    fun updateUser(afterRequestUpdateUser: () -> Unit = {})
}
