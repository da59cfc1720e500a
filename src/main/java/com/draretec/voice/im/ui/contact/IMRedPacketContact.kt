package com.draretec.voice.im.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

/**
 * Groups the model, presenter and view contracts for sending a red packet to one user.
 */
class IMRedPacketContact {

    interface Model {
        /**
         * 发送red packet
         * @param userId
         * @param amount
         */
        fun sendRedPacket(userId: Int, amount: Int): Observable<HttpResponse<Nothing>>
    }

    interface Presenter {
        /**
         * 发送red packet
         * @param userId
         * @param amount
         */
        fun sendRedPacket(userId: Int, amount: Int)
    }

    interface View : BaseView {

        /**
         * The user may be null, so implementations must handle a missing profile.
         */
        fun showUserInfo(userinfo: SyUserBean?)
        /**
         * 当我们发送完red packet后的callback
         * @param success
         * @param errorString
         */
        fun onTransferResult(success: Boolean, errorString: String? = "发送红包失败，请稍后重试")
    }
}
