/*
 * Loads the user's rooms page by page and drives the view's loading, content, no-data and error
 * states; it also checks whether a room can be created and fetches the room types for creation.
 * getMyRoomData resets to page 1 and getMyMoreRoomList advances the page; both feed getMyRoomList,
 * which shares pageNum and mRooms across calls. A first page replaces the list, while later pages
 * append to it. Every request is bound to the view's auto-dispose scope, so the view must be
 * attached when a method is called.
 */
package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.ui.contact.MyRoomContact
import com.draretec.voice.voice.lib.ui.model.MyRoomModel

class MyRoomPresenter : BasePresenter<MyRoomContact.View>(), MyRoomContact.Presenter {
    private val mModel = MyRoomModel()

    /**
     * Holds every page loaded so far, and the same list instance is passed to the view on each
     * success.
     */
    private val mRooms = mutableListOf<RoomBean>()
    private var pageNum: Int = 1

    override fun getMyRoomData() {
        pageNum = 1
        getMyRoomList()
    }

    override fun getMyMoreRoomList() {
        // The page is advanced before the request; the error handler undoes this so the same page
        // can be requested again.
        pageNum++
        getMyRoomList()
    }


    private fun getMyRoomList() {
        // Only the first page shows the full loading state, so load-more keeps the current list on
        // screen.
        if (pageNum == 1) {
            view?.loading()
        }
        mModel.getMyRoomList(pageNum)
                .`as`(view!!.bindAutoDispose())
                .subscribe({
                    if (pageNum == 1) {
                        // The list is cleared only once page 1 arrives, so a failed refresh leaves
                        // the earlier rooms in mRooms.
                        mRooms.clear()
                    }
                    view?.showContent()
                    if (!it.data?.data.isNullOrEmpty()) {
                        //赋值
                        mRooms.addAll(it.data!!.data!!)
                        //判断是否显示没有更多数据
                        val hasMore = pageNum < it.data!!.pageCount
                        view?.showMyRoomList(mRooms, hasMore)

                    } else {
                        // An empty result on any page, not only the first, switches the view to
                        // the no-data state.
                        view?.errorNoData(StateLayout.Error.DATA_NULL)
                    }
                }, {
                    // A failed page 3 leaves pageNum at 2, so the next load-more asks for page 3
                    // again; page 1 is never decremented.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    view?.showContent()
                    //异常显示
                    when (it) {
                        is ApiException -> if (it.code == 10020000) {
                            //您无权限操作房间
                            view?.errorNoData(StateLayout.Error.DATA_ERROR)
                        } else {
                            view?.errorNoData(StateLayout.Error.DATA_ERROR)
                        }
                        else -> view?.errorNoData(StateLayout.Error.DATA_ERROR)
                    }
                    LogUtils2.e(it.message)
                })
    }

    override fun checkCreateEnable() {
        mModel.checkCreateEnable()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                val data = it.data
                // Creation is offered when canCreateRoomNum is zero or more; a null payload shows
                // nothing. Errors are logged and also shown as a toast.
                if (data != null && data.canCreateRoomNum >= 0) {
                    view?.showCreateRoom()
                }
            }, ErrorLogConsumer)
    }


    override fun getCreateRoomType() {
        mModel.getCreateRoomType()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                val types = it.data
                if (types != null) {
                    // On failure, RoomTypeErrorLogConsumer only logs and shows no toast.
                    view?.showCreateRoomType(types.toMutableList())
                }
            }, RoomTypeErrorLogConsumer)
    }
}
