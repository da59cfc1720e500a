/*
 * Checks whether the app has an IM service behind the /im/app route.
 */
package com.draretec.voice.voice.lib.utils

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.provider.route.IMService

object Utils {

    /**
     * True when the app has its IM service (/im/app), so a room also joins and leaves its IM group.
     */
    fun isService(): Boolean {
        // Builds and navigates the route on every call, so the answer is not cached.
        return ARouter.getInstance().build("/im/app").navigation() is IMService
    }
}
