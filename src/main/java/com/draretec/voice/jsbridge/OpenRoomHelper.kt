/*
 * This only finishes the given activity, so the screen below it in the back stack returns; no room
 * is opened here.
 */
package com.draretec.voice.jsbridge

import android.app.Activity

/** Where the H5 pages' dialogs lead to the rooms. */
object OpenRoomHelper {

    /**
     * "去看看" after the coins are claimed: closes the H5 page, back to the screen with the rooms
     * that opened it (home banners, push, deep link).
     */
    fun openFromDialog(activity: Activity) {
        activity.finish()
    }
}
