/*
 * Wraps the honey game's three server calls as RxJava Observables. Each method builds the call and
 * hands it to BaseHttpLoader.observeSync with false. The prize list and the prize records go
 * through GameService via the private GameApi, and the coin balance goes through GiftServiceImpl.
 * The calls share nothing but GameApi, so they can run in any order.
 */
package com.melvetro.android.gameLib.model

import com.draretec.voice.gift.lib.bean.CoinResult
import com.draretec.voice.gift.lib.bean.GiftListResult
import com.draretec.voice.gift.lib.service.GameService
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import io.reactivex.Observable

/**
 * The honey game's calls (GameService): a round of num bees at a bucket in a room (its prizes), the
 * user's prize records in the room, and the coin balance. Results arrive on the main thread; the
 * dialogs show their own errors.
 */
class GameModel {

    fun getHoneyGiftList(bucketid: String, num: String, channel: String): Observable<HttpResponse<GiftListResult>> =
            BaseHttpLoader.observeSync(GameApi.apiService.getHoneyGiftList(num, bucketid, channel), false)

    fun getHoneyPrizeRecordList(channel: String, pagenum: String, pagesize: String): Observable<HttpResponse<GiftListResult>> =
            BaseHttpLoader.observeSync(GameApi.apiService.getHoneyPrizeRecordList(channel, pagenum, pagesize), false)

    fun getCoinCount(): Observable<HttpResponse<CoinResult>> = BaseHttpLoader.observeSync(GiftServiceImpl.getCoinCount(), false)

    /**
     * A Kotlin object is created on first access, so this BaseApi is built the first time a game
     * call runs and is then reused by every GameModel.
     */
    private object GameApi : BaseApi<GameService>(serviceClass = GameService::class.java)
}
