/*
 * Defines the room home screen's contract as three nested interfaces. Model returns
 * HttpResponse-wrapped observables for room types, the create-room check and alert text. Each
 * Presenter method matches one Model method but takes no arguments and returns nothing, so results
 * reach the screen only through View callbacks or other side effects.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.CheckCreateEnableResult
import com.draretec.voice.voice.lib.bean.RoomAlertResult
import com.draretec.voice.voice.lib.bean.RoomTypeListResult
import io.reactivex.Observable

class RoomHomeContact {

    interface Model {
        fun getRoomType(): Observable<HttpResponse<List<RoomTypeListResult>>>//获取房间类型列表接口
        fun checkCreateEnable(): Observable<HttpResponse<CheckCreateEnableResult>>//查看是否可以创建房间
        fun getRoomAlert(): Observable<HttpResponse<RoomAlertResult>>//获取开播提示信息文案
    }

    interface View:BaseView{

        fun loading()
        fun showContent()
        fun hideLoading()
        fun error(error: StateLayout.Error)
        fun errorNoNet()
        fun errorNoData()
        /**
         * Takes the same element type that the Model's getRoomType carries inside its
         * HttpResponse.
         */
        fun showRoomType(data:List<RoomTypeListResult>)
        fun showCreateRoom()
        fun hideCreateRoom()

    }

    interface Presenter {

        fun getRoomType()
        fun checkCreateEnable()
        fun getRoomAlert()

    }
}
