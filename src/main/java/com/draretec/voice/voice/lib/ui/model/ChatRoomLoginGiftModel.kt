/*
 * Implements the login-gift Model, with each method wrapping GiftServiceImpl observables in
 * BaseHttpLoader.observeSync: one reads the gift package, one claims the first-login gift, and one
 * does both together.
 */
package com.draretec.voice.voice.lib.ui.model

import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.ui.contact.ChatRoomLoginGiftContact
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class ChatRoomLoginGiftModel :ChatRoomLoginGiftContact.Model{

    override fun getLoginGiftList(): Observable<HttpResponse<GiftListResult>> {
        return BaseHttpLoader.observeSync(GiftServiceImpl.getGiftPackage())
    }

    override fun getLoginGiftListAndReceive(): Observable<HttpResponse<GiftListResult>> {

        // zipWith emits once both sources have emitted and keeps only the package response t2,
        // dropping the claim result t1. If either source fails, the combined stream fails and no
        // package is delivered.
        return BaseHttpLoader.observeSync(GiftServiceImpl.receiveGiftOnFirstLogin().zipWith(GiftServiceImpl.getGiftPackage(),
                BiFunction { t1: HttpResponse<String>, t2:  HttpResponse<GiftListResult> -> t2 }))

    }

    override fun getLoginGift(): Observable<HttpResponse<String>> {

        return BaseHttpLoader.observeSync(GiftServiceImpl.receiveGiftOnFirstLogin())
    }
}
