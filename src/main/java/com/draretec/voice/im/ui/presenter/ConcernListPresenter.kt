/*
 * Drives the concern list screen. It fetches users through ConcernListModel, turns them into
 * letter-grouped IMSection rows and pushes the rows and the collected letters to the view.
 * convertDataToSectionConcern refills the shared headers list, so showSideView must come after it,
 * as getConcernList does. Deleting a concern calls the API directly, posts a concernChanged event
 * on the default EventBus, then tells the view which position to drop. Navigation goes through
 * ARouter lookups and does nothing when the lookup is not of the expected type.
 */
package com.draretec.voice.im.ui.presenter

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.bean.SyUserBeanList
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.PinyinUtils
import com.draretec.voice.im.bean.IMSection
import com.draretec.voice.im.ui.contact.ConcernListContact
import com.draretec.voice.im.ui.model.ConcernListModel
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class ConcernListPresenter : BasePresenter<ConcernListContact.View>(), ConcernListContact.Presenter {

    private val concernListModel: ConcernListModel = ConcernListModel()
    /**
     * Section letters in first-seen order after sorting, cleared and rebuilt on each conversion.
     */
    private val headers: MutableList<String> = mutableListOf()

    override fun getConcernList(pageType: Int) {
        concernListModel.getConcernList(pageType)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer<HttpResponse<SyUserBeanList>> {
                LogUtils2.log(it.toString())
                // Only code 0 touches the view; any other code in a successful response leaves it
                // unchanged.
                if (it.code == 0) {
                    // A null data or null users list falls through the elvis to showEmptyView; an
                    // empty but non-null list still yields an empty row list and side bar.
                    it.data?.users?.let { list ->
                        view?.showConcernListData(convertDataToSectionConcern(list))
                        view?.showSideView(headers)
                    }
                            ?: view?.showEmptyView()
                }
            }, Consumer<Throwable> {
                LogUtils2.log(it.toString())
                // Only an ApiException with this one code shows the network error view; every
                // other failure shows the empty view.
                if (it is ApiException && it.code == 10020000) {
                    view?.showNetErrorView()
                } else {
                    view?.showEmptyView()
                }
            })
    }

    override fun deleteConcern(position: Int, userId: Int) {
        BaseHttpLoader
                .observeSync(ApiEndpoints.UserApi.deleteConcern(userId))
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer<Any> {
                    LogUtils2.log(it.toString())
                    // Errors go only to LogErrorConsumer, so a failed delete posts no event and
                    // leaves the view unchanged.
                    EventBus.getDefault().post(EventMessage(EventCodes.concernChanged()))
                    view?.deleteConcernSuccess(position)
                }, LogErrorConsumer)
    }

    /**
     * If ARouter does not return a VoiceService for this route, the as? cast yields null and
     * nothing happens.
     */
    override fun goLiveRoom(roomId: Int) {
        (ARouter.getInstance()
                .build("/voice/chatRoom")
                .navigation() as? VoiceService)
                ?.loadRoomFromConcern(roomId, "concern")
    }

    override fun goHomePage(context: Context, userId: Int) {
        (ARouter.getInstance()
                .build("/voice/PersonHomeFragment")
                .navigation() as? BaseFragment)?.let {
            // Only the fragment's class name is passed on, with the user id in the bundle under
            // PERSON_KEY_USER_ID; the routed instance itself is not used further.
            val bundle = Bundle()
            bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, userId)
            BaseFragmentActivity.startWithArguments(context, it.javaClass.name, bundle)
        }
    }

    /**
     * Shared error handler that only logs, used where a failure needs no view change.
     */
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils2.log(t.toString())
        }
    }

    class ComparatorName : Comparator<SyUserBean> {
        /**
         * Writes initialLetter onto both users as a side effect, which the conversion reads
         * afterwards. '#' sorts after every other letter, e.g. compare(A, #) hits the o2 branch
         * and returns -1. Users with the same letter compare equal, so the stable sort keeps their
         * input order.
         */
        override fun compare(o1: SyUserBean, o2: SyUserBean): Int {
            o1.initialLetter = PinyinUtils.getFirstLetter(o1.username)
            o2.initialLetter = PinyinUtils.getFirstLetter(o2.username)

            if (o1.initialLetter == o2.initialLetter) {
                return 0
            } else if (o1.initialLetter == "#") {
                return 1
            } else if (o2.initialLetter == "#") {
                return -1
            }
            return o1.initialLetter.compareTo(o2.initialLetter)
        }
    }

    private fun convertDataToSectionConcern(datas: ArrayList<SyUserBean>): List<IMSection> {
        headers.clear()
        val data = mutableListOf<IMSection>()
        // Walks backwards so a removal does not shift entries still to be visited; users with a
        // null or empty name are removed from the caller's list itself.
        for (i in datas.size - 1 downTo 0) {
            if (datas[i].username.isNullOrEmpty()) {
                datas.removeAt(i)
            }
        }
        // With one user the comparator never runs, so initialLetter must be set here; with zero
        // users the sort does nothing and no headers result.
        if (datas.size == 1) {
            datas[0].initialLetter = PinyinUtils.getFirstLetter(datas[0].username)
        } else {
            Collections.sort(datas, ComparatorName())
        }
        // Example: sorted letters A, A, B give rows [header A, user, user, header B, user] and
        // headers [A, B].
        for (friendBean in datas) {
            if (headers.contains(friendBean.initialLetter)) {
                data.add(IMSection(friendBean))
            } else {
                headers.add(friendBean.initialLetter)
                data.add(IMSection(true, friendBean.initialLetter))
                data.add(IMSection(friendBean))
            }
        }
        return data
    }
}
