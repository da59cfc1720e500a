/*
 * Combines a login-gift response and a first-recharge response into one Pair without inspecting or
 * changing either.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.PropertyResult
import io.reactivex.functions.BiFunction

/**
 * Zip函数（合并两个响应）
 */
internal object ZipResponsesFunction : BiFunction<
    HttpResponse<PropertyResult>,
    HttpResponse<PropertyResult>,
    Pair<HttpResponse<PropertyResult>, HttpResponse<PropertyResult>>> {
    override fun apply(
        loginGift: HttpResponse<PropertyResult>,
        firstRecharge: HttpResponse<PropertyResult>
    ): Pair<HttpResponse<PropertyResult>, HttpResponse<PropertyResult>> {
        // Order matters for callers: first is loginGift and second is firstRecharge, matching the
        // argument order of apply.
        return Pair(loginGift, firstRecharge)
    }
}
