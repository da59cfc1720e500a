/*
 * A presenter for the boss seat screen that keeps no state and makes no request, because the view
 * already holds what it shows.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.voice.lib.ui.contact.BossSeatContact

/**
 * The boss seat screen's presenter. The screen shows the boss handed to it in the room's intent
 * (roomKing, remainTime), so getBossUser has nothing to fetch.
 */
class BossSeatPresenter : BasePresenter<BossSeatContact.View>(), BossSeatContact.Presenter {
    override fun getBossUser() {
    }
}
