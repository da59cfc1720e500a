/*
 * Turns each moment request into one subscription through run(). run() skips the request when no
 * view is attached and ties the subscription to the view's lifecycle. Results go back through
 * view?., so a view detached mid-request hears nothing. Failures are logged and mapped to the
 * view's null or false form; for example, a failed page gives onMomentResult(null).
 */
package com.draretec.voice.common.moment

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.LogUtils2
import io.reactivex.Observable

/**
 * Runs the moment requests of SyMomentRecyclerFragment, SySingleMomentRecyclerFragment and the
 * comment screen through MomentModel and hands the results to the view; pages hold PAGE_SIZE moments.
 */
class SyMomentPresenter : BasePresenter<SyMomentContact.View>() {

    companion object {
        /**
         * Moments per page for the square and followed feeds; the per-user feed sends no size.
         */
        const val PAGE_SIZE = 10
        /**
         * Comments per page. SyCommentRecyclerFragment ends paging when a page returns fewer than
         * this.
         */
        const val COMMENT_PAGE_SIZE = 20
    }

    private val model = MomentModel()

    /** Subscribes while a view is attached, bound to its lifecycle. */
    private fun <T> run(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        // With no view attached the Observable is never subscribed, and since Retrofit's
        // Observables are cold, no request is sent.
        val v = view ?: return
        // `as` needs backquotes because it is a Kotlin keyword. bindAutoDispose disposes the
        // subscription with the view's lifecycle, so no callback reaches a destroyed screen.
        observable.`as`(v.bindAutoDispose<T>()).subscribe({ onNext(it) }, {
            LogUtils2.e("moment", it.message)
            onError(it)
        })
    }

    /**
     * Type 0 asks the square for all moments; page numbering starts at 1.
     */
    fun getMomentList(page: Int) =
            run(model.getMomentSquareList(0, page, PAGE_SIZE), { view?.onMomentResult(it.data) }, { view?.onMomentResult(null) })

    fun getConcernMomentList(page: Int) =
            run(model.getMomentConcernList(page, PAGE_SIZE), { view?.onMomentResult(it.data) }, { view?.onMomentResult(null) })

    fun getUserMomentList(userId: Int, page: Int) =
            run(model.getMomentPersonList(userId, page), { view?.onMomentResult(it.data) }, { view?.onMomentResult(null) })

    /**
     * The position is only echoed back, so the view can update that row.
     */
    fun concernUser(position: Int, userId: Int) =
            run(model.userFollow(userId), { view?.onConcernStatusChange(position, true) }, { view?.onConcernStatusChange(position, false) })

    /** Deletes the moment, then reloads the list. */
    fun deleteMoment(momentsId: String) =
            run(model.userMoment(momentsId), { view?.refreshView() }, { })

    /**
     * action.action is the string sent as the like endpoint's action parameter.
     */
    fun praiseMoment(position: Int, momentsId: String, action: CommonConstants.PraiseAction) =
            run(model.momentLike(momentsId, action.action), { view?.onPraiseStatusChange(position, true) },
                    { view?.onPraiseStatusChange(position, false) })

    fun getCommentList(momentId: String, page: Int) =
            run(model.getCommentList(momentId, page, COMMENT_PAGE_SIZE), { view?.onCommentResult(it.data) }, { view?.onCommentResult(null) })

    /** Adds a comment (contentid "" on the moment, else the comment replied to) or deletes one. */
    fun userComment(content: String?, action: CommonConstants.CommentAction, momentId: String, contentId: String) =
            run(model.userComment(content, action.action, momentId, contentId), { view?.userCommentResult(true) },
                    { view?.userCommentResult(false) })
}
