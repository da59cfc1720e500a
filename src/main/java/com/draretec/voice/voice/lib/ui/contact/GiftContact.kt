/*
 * Keeps the gift panel's contract: the View shows pages, receivers and balance, and the Model
 * holds the server calls. Every Model call returns an Observable of HttpResponse.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.gift.lib.bean.CoinResult
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.gift.lib.bean.RandomGiftResult
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.GiftListBean
import io.reactivex.Observable

/**
 * The room's gift panel (ChatRoomGiftFragment) and its GiftPresenter: the gift pages by type
 * (1 gifts, 2 VIP, 4 the bag, 5 love team), the receivers, the count and the coin balance.
 */
interface GiftContact {

    interface View : BaseView {
        fun getActivityContext(): Context
        fun loading()
        fun showContent()
        fun error()
        fun showCoinCount(count: Long)
        /**
         * users is the receiver list, selectUser holds the chosen receivers by Int key, selectAll
         * marks every receiver as chosen, and bean is the current gift or null.
         */
        fun showSelectUsers(users: List<SyUserBean>, selectUser: Map<Int, SyUserBean?>, selectAll: Boolean, bean: GiftBean?)
        fun changeSendBtnStatus(enable: Boolean)
        /** One receiver got the gift: the room is told (the panel's Callback). */
        fun sendGift(userBean: SyUserBean, giftBean: GiftBean)
        /**
         * Called once a send has gone through, with every receiver of that send.
         */
        fun afterSendGift(users: Map<Int, SyUserBean>, giftBean: GiftBean)
        fun showGifts(data: Map<Int, GiftListBean>)
        /** The coins are not enough (code 4003). */
        fun showCharge()
        /**
         * needRefresh tells the view whether the adapter must redraw.
         */
        fun notifyAdapter(data: Map<Int, GiftListBean>, needRefresh: Boolean)
        /**
         * Lets the presenter tell a video room from a voice room.
         */
        fun getIsFromVideo(): Boolean
    }

    interface Model {
        fun getGiftList(): Observable<HttpResponse<GiftListResult>>
        fun getGiftPackage(): Observable<HttpResponse<GiftListResult>>
        /**
         * Several receivers travel as one receiverIds String.
         */
        fun sendGift(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<GiftBean>>
        /**
         * The plural form returns a RandomGiftResult instead of a single GiftBean.
         */
        fun sendGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>>
        /**
         * Sends from the bag rather than buying, with the same arguments as sendGift.
         */
        fun sendPackageGift(rid: String, receiverIds: String, giftid: Int, giftNum: Int): Observable<HttpResponse<GiftBean>>
        fun sendPackageGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>>
        fun getCoinCount(): Observable<HttpResponse<CoinResult>>
    }
}
