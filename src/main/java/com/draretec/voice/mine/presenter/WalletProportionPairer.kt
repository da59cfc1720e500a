/*
 * Joins the wallet response and the top-up option response into one Pair. TopUpPresenter.start
 * uses it as the zip function, so both responses reach a single subscriber callback together.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.mine.bean.MyWalletBean
import com.draretec.voice.mine.bean.TopUpProportionList
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.BiFunction

object WalletProportionPairer : BiFunction<HttpResponse<MyWalletBean>, HttpResponse<TopUpProportionList>, Pair<HttpResponse<MyWalletBean>, HttpResponse<TopUpProportionList>>> {
    override fun apply(t1: HttpResponse<MyWalletBean>, t2: HttpResponse<TopUpProportionList>): Pair<HttpResponse<MyWalletBean>, HttpResponse<TopUpProportionList>> {
        return Pair(t1, t2)
    }
}
