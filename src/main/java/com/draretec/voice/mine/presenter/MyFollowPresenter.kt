/*
 * Loads the followed users, drops those with no username, sorts the rest by initial letter, and
 * wraps each in a MyFollowUserBean for the view. The distinct letters go to the side index through
 * the shared headers list, which each conversion rebuilds. An ApiException with code 10020000
 * shows the network error view, and any other failure shows the empty view.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.PinyinUtils
import com.draretec.voice.mine.bean.MyFollowUserBean
import com.draretec.voice.mine.contact.MyFollowContact
import com.draretec.voice.mine.model.MyFollowModel
import com.draretec.voice.network.exception.ApiException
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class MyFollowPresenter : BasePresenter<MyFollowContact.View>(), MyFollowContact.Presenter{

    private val mModel = MyFollowModel()
    /**
     * Distinct initial letters, in order of first appearance in the sorted list.
     */
    private val headers = mutableListOf<String>()

    override fun getConcernList() {
        mModel.getConcernList()
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                LogUtils2.log(it.toString())
                // A non-zero code calls no view method at all.
                if (it.code==0){
                    it.data?.also {
                        it.users?.also {
                            view?.showConcernListData(convertDataToSectionConcern(it))
                            view?.showSideView(headers)
                            // This return skips the empty view, which is therefore reached only
                            // when data or users is null.
                            return@Consumer
                        }
                    }
                    view?.showEmptyView()
                }
            }, Consumer {
                LogUtils2.log(it.toString())
                // this error code is shown as a network error
                if ((it is ApiException)&&it.code== 10020000){
                    view?.showNetErrorView()
                }else{
                    view?.showEmptyView()
                }
            })
    }

    private fun convertDataToSectionConcern(list: ArrayList<SyUserBean>):MutableList<MyFollowUserBean> {
        // Headers are rebuilt on each load from the initial letters of the sorted users.
        headers.clear()
        val result = mutableListOf<MyFollowUserBean>()
        // Walking backward keeps removeAt from shifting unvisited items: with three users,
        // removing index 2 and then 1 leaves index 0 untouched.
        var i = list.size-1
        while (i >= 0){
            if (list[i].username.isNullOrEmpty()){
                list.removeAt(i)
            }
            i--
        }

        // With one user the comparator never runs, so its letter is set here. An empty list yields
        // an empty result, not the empty view.
        if (list.size==1){
            var bean = list[0]
            bean.initialLetter = PinyinUtils.getFirstLetter(list[0].username)
        }else{
            Collections.sort(list,ComparatorName())
        }
        list.forEach {
            if (!headers.contains(it.initialLetter)) {
                headers.add(it.initialLetter)
            }
            result.add(MyFollowUserBean(it))
        }
        return result
    }

    /**
     * Sets initialLetter on both beans as a side effect and places "#" after all other letters: B,
     * #, A sorts to A, B, #. Equal letters return 0, so the stable sort keeps their incoming
     * order.
     */
    class ComparatorName : Comparator<SyUserBean> {
        override fun compare(o1: SyUserBean, o2: SyUserBean): Int {
            o1.initialLetter = PinyinUtils.getFirstLetter(o1.username)
            o2.initialLetter = PinyinUtils.getFirstLetter(o2.username)
            return when {
                o1.initialLetter == o2.initialLetter -> 0
                o1.initialLetter == "#" -> 1
                o2.initialLetter == "#" -> -1
                else -> o1.initialLetter.compareTo(o2.initialLetter)
            }
        }
    }
}
