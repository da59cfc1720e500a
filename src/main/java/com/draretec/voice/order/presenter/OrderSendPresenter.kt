/*
 * Loads order types and submits new orders through OrderSendModel, passing each result to the
 * fragment and each failure to a shared error consumer.
 */
package com.draretec.voice.order.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.order.contact.OrderSendContact
import com.draretec.voice.order.fragment.OrderSendFragment
import com.draretec.voice.order.model.OrderSendModel

class OrderSendPresenter : BasePresenter<OrderSendFragment>(), OrderSendContact.OrderSendContactPresenter {
    private val mModel: OrderSendModel = OrderSendModel()

    /**
     * view!! throws if no view is attached, and each stream is bound to the view's auto-dispose
     * scope.
     */
    override fun getType() {
        mModel.getOrderTab()
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                // Null data leaves the view untouched.
                it.data?.let { types -> view?.showOrderTypes(types) }
            }, TagTypeErrorHandler)
    }

    override fun sendOrder(category: Int, illustration: String, price: Int) {
        mModel.sendOrder(category, illustration, price)
            .`as`(view!!.bindAutoDispose())
            .subscribe({
                ToastUtils2.show("技能已提交审核")
                view?.onSendSuccess()
            }, SendErrorHandler)
    }

}
