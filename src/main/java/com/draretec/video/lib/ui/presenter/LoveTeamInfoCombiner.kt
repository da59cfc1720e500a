/*
 * Acts as an RxJava BiFunction that pairs a LoveTeamBaseInfo response with a LoveTeamGradeInfo
 * response in that order, so both results travel downstream as one value.
 */
package com.draretec.video.lib.ui.presenter

import com.draretec.video.lib.bean.LoveTeamBaseInfo
import com.draretec.video.lib.bean.LoveTeamGradeInfo
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.BiFunction

class LoveTeamInfoCombiner<T1, T2, R> : BiFunction<T1, T2, R> {

    override fun apply(t1: T1, t2: T2): R {
        // The argument casts check only the raw HttpResponse type, and the Pair is then cast to R,
        // so the caller must expect a Pair.
        return combine(t1 as HttpResponse<LoveTeamBaseInfo>, t2 as HttpResponse<LoveTeamGradeInfo>) as R
    }

    fun combine(t1: HttpResponse<LoveTeamBaseInfo>, t2: HttpResponse<LoveTeamGradeInfo>): Pair<HttpResponse<LoveTeamBaseInfo>, HttpResponse<LoveTeamGradeInfo>> {
        return Pair(t1, t2)
    }

    companion object {
        @JvmField
        val instance: LoveTeamInfoCombiner<Any, Any, Any> = LoveTeamInfoCombiner<Any,Any,Any>()
    }
}
