/*
 * Groups contract interfaces: Presenter.getBossUser returns nothing, so its result must reach the
 * View, while Model returns an Observable.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import io.reactivex.Observable

class BossSeatContact {

    interface Presenter{
        fun getBossUser()
    }

    interface Model{
        fun getBossUser():Observable<SyUserBean>
    }

    interface View : BaseView{
        fun getActivityContext(): Context
    }
}
