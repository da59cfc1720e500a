/*
 * Declares the contract for editing one room field. The presenter first sends the text to
 * filterMessage and hands the outcome to showfilterMessage. It saves through roomUpdate, which
 * carries all room fields, and then the view's ShowEditSuccess is called.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.FilterValidateBean
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

/**
 * Editing one field of the room (RoomInfoEditActivity): the text is checked for sensitive words,
 * then saved through roomUpdate.
 */
class RoomInfoEditContact {

    interface View : BaseView {
        fun showfilterMessage(filterValidateBean: FilterValidateBean)

        fun ShowEditSuccess()

        /**
         * Gives the presenter a Context tied to the hosting activity.
         */
        fun getActivityContext(): Context
    }

    interface Presenter {
        /**
         * background_url defaults to empty here; the model's roomUpdate has no default.
         */
        fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String, background: Int, background_url: String = "")

        fun filterMessage(msg: String)
    }

    interface Model {
        fun roomUpdate(rid: String, name: String, icon: String, icon_169: String, greeting: String, desc: String, lock: String, password: String, background: Int, background_url: String): Observable<HttpResponse<RoomBean>>

        /**
         * The answer is a FilterValidateBean describing the checked text.
         */
        fun filterMessage(msg: String): Observable<HttpResponse<FilterValidateBean>>
    }
}
