/*
 * Presenter for an order list screen that fetches tab titles and home focus items through
 * OrderListModel and passes non-null results to the attached view. Each request is tied to the
 * view's lifecycle through bindAutoDispose, so a view must be attached before either method is
 * called. Tab failures go to the shared TabErrorConsumer, which shows a toast and logs the error.
 * Focus failures are only logged, and the refreshing indicator is turned off.
 */
package com.draretec.voice.order.presenter

import com.le.a.config.AppConfig
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.order.contact.OrderListContact
import com.draretec.voice.order.model.OrderListModel
import com.draretec.voice.order.bean.OrderTitleTypeBean
import io.reactivex.functions.Consumer

class OrderListPresenter : BasePresenter<OrderListContact.View>(),
    OrderListContact.Presenter {


    private val mModel = OrderListModel()

    override fun getTab() {
        // A view must already be attached: view!! throws before the request starts, and the
        // auto-dispose binding drops the result once the view's lifecycle ends.
        mModel.getOrderTab().`as`(view!!.bindAutoDispose())
            .subscribe({t: HttpResponse<List<OrderTitleTypeBean>> ->
                t.data?.let {
                    // Only non-null data reaches the view, so a null payload leaves both the
                    // content and the state display unchanged.
                    view?.showContent(it)
                    view?.showStateContent()
                }

            },TabErrorConsumer)

    }

    override fun getHomeFocus() {
        mModel.getHomeFocus(AppConfig.ROOM_TYPE_ORDER).`as`(view!!.bindAutoDispose())
            .subscribe(
                { data: HttpResponse<List<HomeFocusBean>> ->
                    data.data?.let {
                        // An empty list is skipped, so the view keeps any focus items it already
                        // shows.
                        if(it.isNotEmpty()){
                            view?.showHomeFocus(it)
                        }
                    }
                    // The refresh indicator is cleared on every success, including null or empty
                    // data, and the error branch clears it too.
                    view?.showRefreshing(false)
                },
                { throwable: Throwable? ->
                    view?.showRefreshing(false)
                    // An ApiException is logged as the whole object, while any other error is
                    // logged by its message only, which can be null.
                    if (throwable is ApiException) {
                        LogUtils2.e(throwable)
                    } else {
                        LogUtils2.e(throwable?.message)
                    }
                })
    }

    /**
     * This is a stateless singleton, so one instance serves every getTab call and it cannot reach
     * the view.
     */
    object TabErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleError(t)
        }

        private fun handleError(e: Throwable?) {
            ToastUtils2.show("获取标签信息失败")
            LogUtils2.error("error $e")
        }
    }
}
