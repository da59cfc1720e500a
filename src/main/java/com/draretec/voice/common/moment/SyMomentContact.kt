/*
 * Contract between SyMomentPresenter and the moment screens. View lists each result the presenter
 * reports back, and Model lists the requests, each as an Observable of HttpResponse.
 */
package com.draretec.voice.common.moment

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyMomentCommentListBean
import com.draretec.voice.baselib.bean.SyMomentListBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * The moment lists and the comment screen: what the presenter asks of its view, and the model's calls.
 */
interface SyMomentContact {

    interface View : BaseView {
        /** Pulls the list again (the refresh header's auto refresh). */
        fun refreshView()

        /** A page of moments, null when the request failed. */
        fun onMomentResult(bean: SyMomentListBean?)

        /**
         * position is the row passed to concernUser, echoed back unchanged; isSuccess is false
         * when the follow request failed.
         */
        fun onConcernStatusChange(position: Int, isSuccess: Boolean)

        /**
         * position is the row passed to praiseMoment, echoed back unchanged; isSuccess is false
         * when the like request failed.
         */
        fun onPraiseStatusChange(position: Int, isSuccess: Boolean)

        /** A page of comments, null when the request failed. */
        fun onCommentResult(data: SyMomentCommentListBean?)

        /**
         * true once the add or delete was accepted; the comment screen then reloads from page 1.
         */
        fun userCommentResult(isSuccess: Boolean)
    }

    interface Model {
        fun getMomentSquareList(type: Int, pageNum: Int, pageSize: Int): Observable<HttpResponse<SyMomentListBean>>
        fun getMomentConcernList(pageNum: Int, pageSize: Int): Observable<HttpResponse<SyMomentListBean>>
        /**
         * Unlike the other lists, it takes no page size.
         */
        fun getMomentPersonList(userId: Int, pageNum: Int): Observable<HttpResponse<SyMomentListBean>>
        fun getCommentList(momentId: String, page: Int, pageSize: Int): Observable<HttpResponse<SyMomentCommentListBean>>
        /**
         * content is nullable, and the action string picks add or delete.
         */
        fun userComment(content: String?, action: String, momentid: String, contentid: String): Observable<HttpResponse<Nothing>>
        /**
         * The Int in the answer is the like count after the change.
         */
        fun momentLike(momentid: String, action: String): Observable<HttpResponse<Int>>
        fun userFollow(userid: Int): Observable<HttpResponse<Any>>
        fun userFollowCancel(userid: Int): Observable<HttpResponse<Any>>
    }
}
