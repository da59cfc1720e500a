/*
 * Drives the profile page: it loads the user, the room they are in, the follow state, the counts
 * and the fan rank, and it carries out follow, unfollow and the chat block list. Each request
 * binds to the view's auto-dispose and needs an attached view. Follow and unfollow reload the
 * counts through loadBoard after they succeed. The block-list calls go straight to the model and
 * return its result.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.voice.lib.ui.contact.PersonHomeContact
import com.draretec.voice.voice.lib.ui.model.PersonHomeModel
import io.reactivex.functions.Consumer

/**
 * Loads a user's profile page and carries out follow, unfollow and the chat block list.
 */
class PersonHomePresenter : BasePresenter<PersonHomeContact.View>() {

    private val mModel: PersonHomeContact.Model = PersonHomeModel()

    /** The user; with showLoading the page shows its loading state until the answer comes. */
    fun loadUserInfo(uid: Int, showLoading: Boolean) {
        // With no network the page shows its no-network state, and loading is never shown.
        if (!NetworkUtils2.isConnected()) {
            view?.errorNoNet()
            return
        }
        if (showLoading) view?.loading()
        mModel.getOtherUserInfo(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                // The loading state ends before the data is checked, so a reply with null data
                // still leaves the page in its content state.
                view?.showContent()
                it.data?.let { user -> view?.showOtherUserInfo(user) }
            }, Consumer {
                LogUtils2.e(it)
                // An error also ends the loading state; the page keeps whatever it showed before.
                view?.showContent()
            })
    }

    /** The room the user is in, when there is one. */
    fun loadRoomInfo(uid: Int) {
        mModel.getUserJoind(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer { it.data?.let { room -> view?.showUserJoind(room) } }, Consumer { LogUtils2.e(it) })
    }

    /** Whether the viewer follows the user: the check answers an error when not. */
    fun loadConcern(uid: Int) {
        mModel.getConfirmConcern(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer { view?.showConfirmConcern(true) }, Consumer { view?.showConfirmConcern(false) })
    }

    /** The follow, fan and visitor counts. */
    fun loadBoard(uid: Int) {
        mModel.getConcernTotal(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer { it.data?.let { total -> view?.showConcernTotal(total) } }, Consumer { LogUtils2.e(it) })
    }

    /** The fans who gave the user the most. */
    fun loadFollowBoard(uid: Int) {
        // A failure passes null, so the view clears the board instead of keeping stale fans.
        mModel.getPersonFansRank(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer { view?.showBoardData(it.data) }, Consumer { view?.showBoardData(null) })
    }

    /**
     * On success the button shows followed and the counts reload. Failures go to
     * FollowFailedConsumer.
     */
    fun doConcern(uid: Int) {
        mModel.addConcern(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                view?.showAddConfirmConcern(true)
                loadBoard(uid)
            }, FollowFailedConsumer)
    }

    fun cancelConcern(uid: Int) {
        mModel.deleteConcern(uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                // Runs FollowSuccessConsumer on the response first, then marks the user as not
                // followed and reloads the counts.
                FollowSuccessConsumer.accept(it)
                view?.showConfirmConcern(false)
                loadBoard(uid)
            }, FollowCancelFailedConsumer)
    }

    /**
     * A null name is passed to the model as an empty string; the same holds for doBlack and
     * unBlack.
     */
    fun isBlack(emUserName: String?): Boolean = mModel.isBlackFriend(emUserName ?: "")

    fun doBlack(emUserName: String?) = mModel.deleteFriend(emUserName ?: "")

    fun unBlack(emUserName: String?) = mModel.cancelDeleteFriend(emUserName ?: "")
}
