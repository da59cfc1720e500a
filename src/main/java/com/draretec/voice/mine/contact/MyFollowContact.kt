/*
 * Sets the followed-users list contract: the Model fetches users as a SyUserBeanList, while the
 * View takes MyFollowUserBean items, side-view strings, and network-error or empty states.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.mine.bean.MyFollowUserBean
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable

class MyFollowContact {

    interface Model {

        fun getConcernList(): Observable<HttpResponse<SyUserBeanList>>

    }


    interface View : BaseView {
        fun showConcernListData(data: List<MyFollowUserBean>)

        fun showSideView(data: List<String>)

        fun showNetErrorView()

        fun showEmptyView()
    }


    interface Presenter {
        fun getConcernList()
    }

}
