/*
 * Both overrides only forward to the shared LebzSdkController instance; this class keeps no state
 * of its own.
 */
package com.draretec.voice.lebz.lib

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.route.LBZServcie

/** The game centre provider (/game/load): sets the SDK up, then opens a game with the user's ticket. */
@Route(path = ARouterConstants.LBZ_GAME_INIT)
class LebzGameService : LBZServcie {

    override fun init(context: Context) {
        LebzSdkController.getInstance().initLebz(context)
    }

    override fun loadGame(channel: String, url: String) {
        LebzSdkController.getInstance().initChannel(channel)
        // The channel is set first, before the ticket for url is requested.
        LebzSdkController.getInstance().requestLebzTicket(url)
    }
}
