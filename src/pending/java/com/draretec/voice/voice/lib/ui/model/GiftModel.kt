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

/**
 * Every call hands the service request to observeSync, so all methods here share the same response
 * handling.
 */
class GiftModel : GiftContact.Model {
    override fun getGiftList(): Observable<HttpResponse<GiftListResult>> {
        return GiftServiceImpl.getGiftList().observeSync()
    }

    override fun getGiftPackage(): Observable<HttpResponse<GiftListResult>> {
        return GiftServiceImpl.getGiftPackage().observeSync()
    }

    override fun sendGift(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<GiftBean>> {
        return GiftServiceImpl.sendGift(rid, receiverIds, giftId, giftNum).observeSync()
    }

    /**
     * Unlike sendGift, this returns a RandomGiftResult rather than a GiftBean.
     */
    override fun sendGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>> {
        return GiftServiceImpl.sendGifts(rid, receiverIds, giftId, giftNum).observeSync()
    }

    /**
     * Package gifts in single form go through sendGiftOnFirstLogin; the plural form below uses
     * sendPackageGifts.
     */
    override fun sendPackageGift(rid: String, receiverIds: String, giftid: Int, giftNum: Int): Observable<HttpResponse<GiftBean>> {
        return GiftServiceImpl.sendGiftOnFirstLogin(rid, receiverIds, giftid, giftNum).observeSync()
    }

    override fun sendPackageGifts(rid: String, receiverIds: String, giftId: Int, giftNum: Int): Observable<HttpResponse<RandomGiftResult>> {
        return GiftServiceImpl.sendPackageGifts(rid, receiverIds, giftId, giftNum).observeSync()
    }

    /**
     * The coin balance comes back wrapped in HttpResponse like the gift calls.
     */
    override fun getCoinCount(): Observable<HttpResponse<CoinResult>> {
        return GiftServiceImpl.getCoinCount().observeSync()
    }
}
