/*
 * Contract for the system message screen: the Model fetches the message list, the Presenter loads
 * it and opens links in an outside web view, and the View shows the list, the loading state, and
 * no-network or no-data errors.
 */
package com.draretec.voice.im.ui.contact

import android.content.Context

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SystemMessage
import com.draretec.voice.baselib.bean.SystemMessageList
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

class SettingMessageContact {
    interface Model {
        fun getSysMessage(): Observable<HttpResponse<SystemMessageList>>
    }

    interface Presenter {
        fun getMessageData()
        fun start()
        fun jumpOutsideWebView(context: Context, url: String)
    }

    interface View : BaseView {
        fun showMessage(list: List<SystemMessage>?)
        fun errorNoNet()
        fun errorNoData(error: StateLayout.Error)
        fun loading()
        fun loadFinish()
        fun getActivity(): android.app.Activity
    }
}
