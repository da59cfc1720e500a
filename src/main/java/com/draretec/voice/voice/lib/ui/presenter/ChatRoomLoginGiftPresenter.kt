/*
 * Sends the login gift requests from ChatRoomLoginGiftModel and passes the results to the view.
 * Every call binds to the view's auto-dispose, so it must run while a view is attached, because
 * view!! throws otherwise. A response with null data shows nothing. List errors are only logged,
 * and the receive call reports its outcome through the callback.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.ui.contact.ChatRoomLoginGiftContact
import com.draretec.voice.voice.lib.ui.model.ChatRoomLoginGiftModel
import io.reactivex.functions.Consumer

/**
 * The login gift: receives the first-login gift (block hears whether that was done) and shows the
 * gift package it went into. A failed request shows nothing.
 */
class ChatRoomLoginGiftPresenter : BasePresenter<ChatRoomLoginGiftContact.View>(), ChatRoomLoginGiftContact.Presenter {

    /**
     * One model per presenter, created when the presenter is built.
     */
    private val mModel = ChatRoomLoginGiftModel()

    /**
     * Shows the gift list only when the response carries data.
     */
    override fun getLoginGiftList() {
        mModel.getLoginGiftList()
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { response -> response?.data?.let { view?.showGetLoginGiftList(it) } },
                        Consumer { LogUtils2.e("ChatRoomLoginGift", it.message) })
    }

    /**
     * Any success counts as received and any error as not, whatever the response body holds.
     */
    override fun getLoginGift(block: (hasReceived: Boolean) -> Unit) {
        mModel.getLoginGift()
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { block(true) }, Consumer { block(false) })
    }

    /**
     * Asks for the list and the receive in one request, and shows the returned list the same way
     * as getLoginGiftList.
     */
    override fun getLoginGiftListAndReceive() {
        mModel.getLoginGiftListAndReceive()
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer { response -> response?.data?.let { view?.showGetLoginGiftList(it) } },
                        Consumer { LogUtils2.e("ChatRoomLoginGift", it.message) })
    }
}
