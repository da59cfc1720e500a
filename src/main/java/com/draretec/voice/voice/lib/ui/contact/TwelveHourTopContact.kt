/*
 * Defines the contract for an hourly top board. The Model fetches one HourTopUserBean wrapped in
 * HttpResponse. The Presenter's getStreamerHourTop takes no arguments and returns nothing. The
 * View receives either the bean through showStreamerHourTop or one of its loading and error
 * states.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.bean.HourTopUserBean
import io.reactivex.Observable

class TwelveHourTopContact {

    interface Model {
        //获取送礼前3，收礼前3，带看率
        fun getStreamerHourTop(): Observable<HttpResponse<HourTopUserBean>>
    }

    interface View:BaseView{

        fun loading()
        fun showContent()
        fun error(error: StateLayout.Error)
        fun errorNoNet()
        fun errorNoData()
        /** The server answered 10020000: the board shows no error. */
        fun showApiCodeError()
        fun showStreamerHourTop(hourTopUserBean:HourTopUserBean)

    }

    interface Presenter {
        fun getStreamerHourTop()
    }
}
