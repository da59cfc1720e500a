/*
 * Zip function that pairs a join-room response with a role-list response so both travel downstream
 * as one item.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.JoinRoomResut
import com.draretec.voice.voice.lib.bean.RoleListResult
import io.reactivex.functions.BiFunction

object JoinRoomRoleZipper : BiFunction<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>, Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>>> {
    override fun apply(
        t1: HttpResponse<JoinRoomResut>,
        t2: HttpResponse<RoleListResult>
    ): Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>> = zipJoinAndRole(t1, t2)

    /**
     * Returns both responses unchanged as a Pair, join result first, without checking either for
     * success or errors.
     */
    fun zipJoinAndRole(
        t2: HttpResponse<JoinRoomResut>,
        t3: HttpResponse<RoleListResult>
    ): Pair<HttpResponse<JoinRoomResut>, HttpResponse<RoleListResult>> {
        return t2 to t3
    }
}
