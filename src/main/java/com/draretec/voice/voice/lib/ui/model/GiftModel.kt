/*
 * Serves the gift screen's data by handing each request to GiftServiceImpl and wrapping the call
 * with observeSync, so every method returns an Observable of HttpResponse for the caller to
 * subscribe to. The class holds no state, so its methods can be called in any order and as often
 * as needed.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.gift.lib.bean.CoinResult
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.gift.lib.bean.RandomGiftResult
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.base.BaseHttpLoader.observeSync
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.ui.contact.GiftContact
import io.reactivex.Observable

class GiftModel : GiftContact.Model {
    override fun getGiftList(): Observable<HttpResponse<GiftListResult>> {
        return observeSync(GiftServiceImpl.getGiftList())
    }

    override fun getGiftPackage(): Observable<HttpResponse<GiftListResult>> {
        return observeSync(GiftServiceImpl.getGiftPackage())
    }

    /**
     * The room id rid, receiverIds string, gift id and count are forwarded unchanged, and the
     * reply is read as a GiftBean.
     */
    override fun sendGift(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<GiftBean>> {
        return observeSync(GiftServiceImpl.sendGift(rid, receiverIds, giftId, giftNum))
    }

    /**
     * Takes the same arguments as sendGift but reads the reply as a RandomGiftResult instead of a
     * GiftBean.
     */
    override fun sendGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>> {
        return observeSync(GiftServiceImpl.sendGifts(rid, receiverIds, giftId, giftNum))
    }

    /**
     * Package gifts in single form go through sendPackageGift; the plural form below uses
     * sendPackageGifts.
     */
    override fun sendPackageGift(rid: String, receiverIds: String, giftid: Int, giftNum: Int): Observable<HttpResponse<GiftBean>> {
        return observeSync(GiftServiceImpl.sendPackageGift(rid, receiverIds, giftid, giftNum))
    }

    /**
     * Mirrors sendGifts for package gifts: same arguments, reply read as a RandomGiftResult.
     */
    override fun sendPackageGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>> {
        return observeSync(GiftServiceImpl.sendPackageGifts(rid, receiverIds, giftId, giftNum))
    }

    /**
     * Has no arguments and reads the reply as a CoinResult.
     */
    override fun getCoinCount(): Observable<HttpResponse<CoinResult>> {
        return observeSync(GiftServiceImpl.getCoinCount())
    }
}
