/*
 * Loads system messages for the message settings screen and opens links outside the app.
 * getMessageData, which start calls, subscribes to the model's request through the view's
 * bindAutoDispose. A non-empty list goes to showMessage. Null data, a null list, an empty list or
 * a request error each end in loadFinish. jumpOutsideWebView hands a URL to whichever app accepts
 * a VIEW intent.
 */
package com.draretec.voice.im.ui.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.ui.contact.SettingMessageContact
import com.draretec.voice.im.ui.model.SettingMessageModel

/**
 * 设置页面消息
 */

class SettingMessagePresenter : BasePresenter<SettingMessageContact.View>() , SettingMessageContact.Presenter {

    var model: SettingMessageModel = SettingMessageModel()

    override fun start() {
        view?.getActivity()
        getMessageData()
    }

    override fun getMessageData() {
        LogUtils2.d("getMessageData()")
        // view!! throws a NullPointerException if no view is attached when this is called.
        model.getSysMessage().`as`(view!!.bindAutoDispose()).subscribe({
            it.let {
                LogUtils2.d(it.toString())
                val data = it.data
                if (data != null && data.list != null && data.list!!.isNotEmpty()) {
                    view?.showMessage(it.data?.list)
                } else {
                    view?.loadFinish()
                }
            }
        }, {
            // On a failed request the loading indicator is hidden.
            view?.loadFinish()
        })
    }

    override fun jumpOutsideWebView(context: Context, url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        // Uri.parse does not validate the string, and if no app handles the intent, startActivity
        // throws ActivityNotFoundException.
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(context, intent, null)
    }

}
