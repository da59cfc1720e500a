/*
 * Builds string maps of analytics attributes for home-focus exposures and room-list clicks and
 * sends them through UmengUtils.onEvent.
 */
package com.draretec.voice.voice.lib.utils

import android.content.Context
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.bean.RoomBean

object RoomListReportUtils {

    fun homeFocusExposure(context: Context,
                          eveId:String, homeFocusBean: HomeFocusBean, position: Int){
        val map = hashMapOf<String, String>()
        map["position"] = position.toString()
        // The string templates turn a null jump or title into the text "null", so every key is
        // still present.
        map["destination"] = "${homeFocusBean.jump}"
        map["name"] = "${homeFocusBean.title}"
        UmengUtils.onEvent(context, eveId, map)
    }

    fun roomListClick(context: Context,
                    roomBean: RoomBean,
                    position: Int,
                    category: String){
        val map = hashMapOf<String, String>()
        map["position"] = position.toString()
        map["category"] = category
        map["name"] = "${roomBean.name}"
        map["roomID"] = roomBean.id
        // The event id is fixed here, while exposure events take theirs from the caller.
        UmengUtils.onEvent(context, "listClick", map)
    }
}
