/*
 * Success consumer for user-info fetches: the returned user becomes the current user in
 * MessageCenter and is saved to SPManager.
 */
package com.draretec.voice.voice.lib.service

import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer

/**
 * 获取用户信息
 */
object UserInfoSuccess : Consumer<HttpResponse<SyUserBean>> {
    override fun accept(response: HttpResponse<SyUserBean>) {
        onUserInfo(response)
    }

    private fun onUserInfo(response: HttpResponse<SyUserBean>) {
        // A null data body skips both updates, so the previous user stays in place.
        response.data?.apply {
            MessageCenter.setCurrentUser(this)
            SPManager.setCurrentUserInfo(this)
        }
    }
}
