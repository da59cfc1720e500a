/*
 * Builds the room list for a category by loading a first page, where manually listed rooms go
 * ahead of paged rooms, and then appending further pages on demand. getRoomList resets pageNum to
 * 1 and loads through getHomeMaunalList, while getMoreRoomList increments pageNum and loads
 * through getRoomData. Both paths share pageNum and mRooms, so later pages only make sense after a
 * first load. Either path may record the first room as the auto-join room and position an order
 * card entry before handing the list to the view. joinRoom asks the model to join and opens the
 * chat room on success.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.bean.OrderSimpleListBean
import com.draretec.voice.voice.lib.bean.RoomWithOrderBean
import com.draretec.voice.voice.lib.ui.contact.RoomListPageContact
import com.draretec.voice.voice.lib.ui.model.RoomListPageModel
import com.draretec.voice.voice.lib.utils.ApiErrorUtils

import io.reactivex.functions.Consumer

class RoomListPagePresenter : BasePresenter<RoomListPageContact.View>(), RoomListPageContact.Presenter {

    private val mModel = RoomListPageModel()
    /**
     * Accumulates rooms across pages; the same list instance is passed to showRoomList each time,
     * so the view receives the whole list rather than only the new page.
     */
    private val mRooms = mutableListOf<RoomWithOrderBean>()
    /**
     * Current page, shared by both loaders: it is 1 after getRoomList, is incremented before each
     * getRoomData call, and is compared with the server's pageCount to compute hasMore.
     */
    private var pageNum = 1

    override fun getRoomList(cid: Int, isShowLoading: Boolean, isSimple: Boolean) {
        pageNum = 1
        getHomeMaunalList(cid, isShowLoading, isSimple)
    }

    override fun getMoreRoomList(cid: Int) {
        // The increment happens before the request, so the first call after getRoomList asks for
        // page 2; the manual-list load counts as page 1.
        pageNum ++
        getRoomData(cid)
    }

    private fun getRoomData(cid: Int) {
        mModel.getRoomList(pageNum, cid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                // When reached through getMoreRoomList, pageNum is at least 2, so results are
                // appended; the list is cleared only if this runs for page 1.
                if (pageNum == 1) mRooms.clear()

                it.data?.let { r ->
                    for (room in r.data) {
                        mRooms.add(RoomWithOrderBean(room))
                    }

                    val hasMore: Boolean
                    // For example, pageNum 2 with pageCount 3 gives true, while pageNum 3 with
                    // pageCount 3 gives false.
                    if (pageNum < r.pageCount) {
                        hasMore = true
                    } else {
                        hasMore = false
                    }

                    // The auto-join flag is consumed once: the first room's id is stored and the
                    // flag is cleared. If there is no first room or its id is empty, the flag
                    // stays set for a later load.
                    if (pageNum == 1 && SPManager.getMainUpdateAutoJoin()) {
                        mRooms.getOrNull(0)?.roomBean?.id?.takeIf { it.isNotEmpty() }?.let {
                            SPManager.setMainAutoJoinRoomID(it)
                            SPManager.setMainUpdateAutoJoin(false)
                        }
                    }
                    var showOrderCard = SPManager.getOrderSwitch()
                    if (showOrderCard == 1) {
                        val idx = mRooms.indexOfFirst {
                            it.itemType == RoomWithOrderBean.TYPE_ORDER
                        }
                        // An order card already at index 0, 4, 8 and so on stays put; otherwise it
                        // is moved to index 4. For example, a card at index 6 in a list of 10 is
                        // removed and reinserted as the fifth item, while with fewer than 5 items
                        // left it goes to the end.
                        if (idx % 4 == 0 || idx == -1) {
                            // 刚好 能整除 4 或者没有房间卡片 不处理
                        } else {
                            val bean = mRooms.removeAt(idx)
                            if(mRooms.size < 5){
                                mRooms.add(bean)
                            }else{
                                mRooms.add(4, bean)
                            }
                        }
                    }
                    view?.showRoomList(mRooms, hasMore)
                }
            }, Consumer {
                // A failure here is only logged and shown as a data error; pageNum stays
                // incremented.
                if (it is ApiException) {
                    LogUtils2.e(ApiErrorUtils.getErrorMessage(it))
                } else {
                    LogUtils2.e(it.message)
                }
                view?.errorNoData(StateLayout.Error.DATA_ERROR)
            })
    }

    private fun getHomeMaunalList(cid: Int, isShowLoading: Boolean, isSimple: Boolean) {
        if (isShowLoading) view?.loading()
        mModel.getHomeMaunalList(cid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                // Manual rooms come first, then the paged rooms; hasMore stays false when the page
                // has no data.
                mRooms.clear()

                it.data?.let { list ->
                    if (list.maunal.isNotEmpty()) {
                        for(roomInfo in list.maunal){
                            mRooms.add(RoomWithOrderBean(roomInfo.roomInfo))
                        }
                    }
                    var hasMore = false
                    if(list.page.data.isNotEmpty()){
                        for (room in list.page.data) {
                            mRooms.add(RoomWithOrderBean(room))
                        }
                        hasMore = pageNum < list.page.pageCount
                    }

                    if (pageNum == 1 && SPManager.getMainUpdateAutoJoin()) {
                        mRooms.getOrNull(0)?.roomBean?.id?.takeIf { it.isNotEmpty() }?.let {
                            SPManager.setMainAutoJoinRoomID(it)
                            SPManager.setMainUpdateAutoJoin(false)
                        }
                    }
                    var showOrderCard = SPManager.getOrderSwitch() == 1
                    // The order card is added only for category 3, on the first page, in full
                    // mode, with the switch on. With at least 4 rooms it becomes the fifth item
                    // (index 4 of 10, for example); otherwise it is appended.
                    if(cid == 3 && pageNum == 1 && !isSimple && showOrderCard){
                        val orderBeans = it.data?.anchorskillcard
                        if(!orderBeans.isNullOrEmpty()){
                            if(mRooms.size >= 4 && mRooms.size != 0){
                                mRooms.add(4, RoomWithOrderBean(OrderSimpleListBean(orderBeans)))
                            }else{
                                mRooms.add(RoomWithOrderBean(OrderSimpleListBean(orderBeans)))
                            }
                        }
                    }
                    view?.showContent()
                    // An empty result shows the no-data state instead of an empty list; refreshing
                    // stops in either case.
                    if(mRooms.isNotEmpty()){
                        view?.showRoomList(mRooms, hasMore)
                    }else{
                        view?.errorNoData(StateLayout.Error.DATA_NULL)
                    }
                    view?.showRefreshing(false)
                }

            }, Consumer {
                view?.showContent()
                // Every failure shows the data error state and stops refreshing; only errors other
                // than an ApiException with code 10020000 are logged.
                if(it is ApiException && it.code == 10020000){
                    view?.errorNoData(StateLayout.Error.DATA_ERROR)
                }else {
                    view?.errorNoData(StateLayout.Error.DATA_ERROR)
                    LogUtils2.e(it.message)
                }
                view?.showRefreshing(false)
            })
    }

    override fun joinRoom(rid: String, uid: Int, password: String) {
        mModel.joinRoom(rid, uid, password)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                // Only a successful response opens the chat room; an unsuccessful one produces no
                // view call.
                if(it.isSuccess()){
                    view?.goChatRoom()
                }
            }, ErrorLogConsumer)
    }

}
