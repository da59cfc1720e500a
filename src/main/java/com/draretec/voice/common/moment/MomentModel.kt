/*
 * Builds an Observable for each moment and follow request by passing the arguments unchanged to a
 * MomentApi or ApiEndpoints.UserApi call and wrapping it with BaseHttpLoader.observeSync. The
 * class holds no fields, so its methods share no state and can be called in any order.
 */
package com.draretec.voice.common.moment

import com.draretec.voice.baselib.bean.SyMomentCommentListBean
import com.draretec.voice.baselib.bean.SyMomentListBean
import com.draretec.voice.common.service.MomentApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable

class MomentModel : SyMomentContact.Model {

    override fun getMomentSquareList(type: Int, pageNum: Int, pageSize: Int): Observable<HttpResponse<SyMomentListBean>> {
        return BaseHttpLoader.observeSync(MomentApi.getMomentSquareList(type, pageNum, pageSize))
    }

    override fun getMomentConcernList(pageNum: Int, pageSize: Int): Observable<HttpResponse<SyMomentListBean>> {
        return BaseHttpLoader.observeSync(MomentApi.getMomentConcernList(pageNum, pageSize))
    }

    /**
     * Unlike the other list calls, this one takes no page size.
     */
    override fun getMomentPersonList(userId: Int, pageNum: Int): Observable<HttpResponse<SyMomentListBean>> {
        return BaseHttpLoader.observeSync(MomentApi.getMomentPersonList(userId, pageNum))
    }

    override fun getCommentList(momentId: String, page: Int, pageSize: Int): Observable<HttpResponse<SyMomentCommentListBean>> {
        // Only this call passes false as the second observeSync argument; every other call leaves
        // that argument at its default.
        return BaseHttpLoader.observeSync(MomentApi.getCommentList(momentId, page, pageSize), false)
    }

    /**
     * content is nullable and is forwarded as is.
     */
    override fun userComment(content: String?, action: String, momentid: String, contentid: String): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(MomentApi.userComment(content, action, momentid, contentid))
    }

    /**
     * This method has no override, so it is not part of SyMomentContact.Model. Callers need a
     * MomentModel reference to reach it.
     */
    fun userMoment(momentid: String): Observable<HttpResponse<Nothing>> {
        return BaseHttpLoader.observeSync(MomentApi.userMoment(momentid))
    }

    override fun momentLike(momentid: String, action: String): Observable<HttpResponse<Int>> {
        return BaseHttpLoader.observeSync(MomentApi.momentLike(momentid, action))
    }

    /**
     * Following and unfollowing go through ApiEndpoints.UserApi rather than MomentApi.
     */
    override fun userFollow(userid: Int): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.addConcern(userid))
    }

    override fun userFollowCancel(userid: Int): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.deleteConcern(userid))
    }
}
