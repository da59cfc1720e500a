/*
 * Presents paged lists of users for a room's admin, silence and go-out lists, and passes add and
 * remove requests to RoomManageModel. All three lists share one page counter and one accumulated
 * list. A "get" call resets pageNum to 1 and a "getMore" call increments it, then the same loader
 * fetches that page. A first-page result replaces the list and later pages append to it. The
 * dispatch methods choose the list from manageType, and removals report their result to an
 * Observer supplied by the caller rather than to the view.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.contact.RoomManageContact
import com.draretec.voice.voice.lib.ui.model.RoomManageModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.Observer
import io.reactivex.functions.Consumer

class RoomManagePresenter : BasePresenter<RoomManageContact.View>(), RoomManageContact.Presenter {

    private val TAG = RoomManagePresenter::class.java.simpleName

    private val mModel = RoomManageModel()

    /**
     * Holds every user loaded so far for whichever list was fetched last; showUsers receives this
     * whole accumulated list, not just the newest page.
     */
    private val mRoomManagers = mutableListOf<SyUserBean>()
    /**
     * Page to request next; a value of 1 also shows the loading indicator and makes a successful
     * response clear mRoomManagers first.
     */
    private var pageNum = 1

    override fun getRoomAdminerList(rid: String) {
        pageNum = 1
        getRoomAdminerData(rid)
    }

    override fun getMoreRoomAdminerList(rid: String) {
        // Incremented before the request, so calling this after page 1 fetches page 2.
        pageNum++
        getRoomAdminerData(rid)
    }

    fun getRoomAdminerData(rid: String) {
        if (pageNum == 1){
            view?.showLoading()
        }
        mModel.getRoomManagers(pageNum, rid)
            .subscribe(Consumer {
                if (pageNum ==1){
                    // Cleared only once a first-page response arrives, so the previous entries
                    // stay visible until replacement data is ready.
                    mRoomManagers.clear()
                }
                it.data?.also { bean->
                    if (bean.data.isNotEmpty()) {
                        mRoomManagers.addAll(bean.data)
                    }
                    // Example: pageNum 2 with pageCount 3 gives hasMore true, and page 3 gives
                    // false. A response whose data is null skips the view updates but still hides
                    // loading.
                    val hasMore = pageNum < bean.pageCount
                    view?.showUsers(mRoomManagers, hasMore)
                    view?.showTotal(bean.total)
                }
                view?.hideLoading()
            }, Consumer {
                view?.hideLoading()
                // Only this ApiException code switches the view to its no-permission state; every
                // other error is just logged.
                if (it is ApiException && it.code == 10020000){
                    view?.showNoPermission()
                }else{
                    LogUtils2.error(it.message)
                }
            })
    }

    /**
     * After a successful add, the admin list reloads from page 1 so the new manager appears.
     * Failures show a toast, using ApiErrorUtils' text when the error is an ApiException. view!!
     * throws if no view is attached.
     */
    override fun roomAdminerAdd(rid: String, uid: Int) {
        mModel.addManager(rid, uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                if (it.isSuccess()){
                    getRoomAdminerList(rid)
                }
            }, Consumer {
                if (it is ApiException){
                    ToastUtils2.show(ApiErrorUtils.getErrorMessage(it))
                }else{
                    ToastUtils2.show(it.message)
                }
            })
    }

    /**
     * The caller's observer receives the outcome; no list is reloaded here.
     */
    override fun roomAdminerDelete(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>) {
        mModel.removeManager(rid, uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(it)
    }

    /**
     * A manageType that matches none of the three constants does nothing.
     */
    override fun getRoomManageList(rid: String, manageType: Int) {
        if (manageType == RoomConstants.ROOM_INFO_MANAGE_CODE){
            getRoomAdminerList(rid)
        }else if (manageType == RoomConstants.ROOM_INFO_NAME){
            getRoomSilenceList(rid)
        }else if (manageType == RoomConstants.ROOM_INFO_NOTICE){
            getRoomGoOutList(rid)
        }
    }

    /**
     * Uses the same manageType mapping as getRoomManageList, so a "more" call continues the list
     * that the matching first-page call loaded.
     */
    override fun getMoreRoomManageList(rid: String, manageType: Int) {
        if (manageType == RoomConstants.ROOM_INFO_MANAGE_CODE){
            getMoreRoomAdminerList(rid)
        }else if (manageType == RoomConstants.ROOM_INFO_NAME){
            getMoreRoomSilenceList(rid)
        }else if (manageType == RoomConstants.ROOM_INFO_NOTICE){
            getMoreRoomGoOutList(rid)
        }
    }

    /**
     * Routes to the admin, silence or go-out removal by the same manageType mapping; any other
     * value leaves the observer unsubscribed.
     */
    override fun roomManageDelete(rid: String, uid: Int, manageType: Int, it: Observer<HttpResponse<ActionResult>>) {
        if (manageType == RoomConstants.ROOM_INFO_MANAGE_CODE){
            roomAdminerDelete(rid, uid, it)
        }else if (manageType == RoomConstants.ROOM_INFO_NAME){
            userSilenceCancel(rid, uid, it)
        }else if (manageType == RoomConstants.ROOM_INFO_NOTICE){
            userGooutCancel(rid, uid, it)
        }
    }

    override fun getRoomGoOutList(rid: String) {
        pageNum = 1
        getMoreRoomGoOutData(rid)
    }

    override fun getMoreRoomGoOutList(rid: String) {
        pageNum++
        getMoreRoomGoOutData(rid)
    }

    /**
     * Follows the same paging flow as getRoomAdminerData, but binds to the view's lifecycle and
     * never calls showTotal.
     */
    private fun getMoreRoomGoOutData(rid: String) {
        if (pageNum == 1){
            view?.showLoading()
        }
        mModel.getRoomGoOutList(pageNum, rid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                if (pageNum ==1){
                    mRoomManagers.clear()
                }
                it.data?.also { bean->
                    if (bean.data.isNotEmpty()) {
                        mRoomManagers.addAll(bean.data)
                    }
                    val hasMore = pageNum < bean.pageCount
                    view?.showUsers(mRoomManagers, hasMore)
                }
                view?.hideLoading()
            }, Consumer {
                view?.hideLoading()
                if (it is ApiException && it.code == 10020000){
                    view?.showNoPermission()
                }else{
                    LogUtils2.error(it.message)
                }
            })
    }

    override fun getRoomSilenceList(rid: String) {
        pageNum = 1
        getRoomSilenceData(rid)
    }

    override fun getMoreRoomSilenceList(rid: String) {
        pageNum++
        getRoomSilenceData(rid)
    }

    /**
     * Follows the same flow as the go-out loader, against the silence list.
     */
    private fun getRoomSilenceData(rid: String) {
        if (pageNum == 1){
            view?.showLoading()
        }
        mModel.getRoomSilenceList(pageNum, rid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                if (pageNum ==1){
                    mRoomManagers.clear()
                }
                it.data?.also { bean->
                    if (bean.data.isNotEmpty()) {
                        mRoomManagers.addAll(bean.data)
                    }
                    val hasMore = pageNum < bean.pageCount
                    view?.showUsers(mRoomManagers, hasMore)
                }
                view?.hideLoading()
            }, Consumer {
                view?.hideLoading()
                if (it is ApiException && it.code == 10020000){
                    view?.showNoPermission()
                }else{
                    LogUtils2.error(it.message)
                }
            })
    }

    /**
     * Like the other removals, this needs an attached view because of view!!, and it leaves the
     * result to the caller's observer.
     */
    override fun userGooutCancel(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>) {
        mModel.cancelGoOut(rid, uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(it)
    }

    override fun userSilenceCancel(rid: String, uid: Int, it: Observer<HttpResponse<ActionResult>>) {
        mModel.cancelSilence(rid, uid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(it)
    }
}
