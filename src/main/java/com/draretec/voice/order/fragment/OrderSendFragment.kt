/*
 * initView asks OrderSendPresenter for the skill types, which come back through showOrderTypes.
 * The user's pick is kept in mSelected and mirrored in the type label, and taps on the label show
 * or hide the type list. The commit button checks the pick and the price before anything is sent.
 * The views are looked up lazily, so each resolves on first use inside initView, once the layout
 * exists.
 */
package com.draretec.voice.order.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.OrderRefreshEvent
import org.greenrobot.eventbus.EventBus
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.order.R
import com.draretec.voice.order.adapter.OrderSelectTypeAdapter
import com.draretec.voice.order.bean.OrderTitleBean
import com.draretec.voice.order.bean.OrderTitleTypeBean
import com.draretec.voice.order.presenter.OrderSendPresenter

/**
 * Publishes a skill (from the profile's "send order" button): its type, description and price go to
 * review; on success the person's skill list reloads (OrderRefreshEvent) and the page closes.
 */
@Route(path = "/order/OrderSendFragment")
class OrderSendFragment : BaseMVPFragment<OrderSendPresenter>() {

    private val mTypeText by lazy { findViewById2<TextView>(R.id.order_send_type) }
    private val mTypeList by lazy { findViewById2<RecyclerView>(R.id.order_send_type_list) }
    private val mIllustration by lazy { findViewById2<EditText>(R.id.order_send_illustration) }
    private val mPrice by lazy { findViewById2<EditText>(R.id.order_send_price) }

    private val mTypes = arrayListOf<OrderTitleTypeBean>()
    private var mSelected: OrderTitleTypeBean? = null

    override fun provideLayout() = R.layout.fragment_order_send

    override fun initView(rootView: View) {
        // Attached first, before getType runs at the end of initView.
        mPresenter?.attachView(this)
        mTypeList.layoutManager = LinearLayoutManager(context)
        mTypeText.setOnClickListener {
            mTypeList.visibility = if (mTypeList.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById2<View>(R.id.order_send_commit).setOnClickListener {
            val type = mSelected
            // Trimmed text that isn't a whole number, or is too big for an Int, gives null and
            // blocks the send: " 30 " gives 30, while "12a" or "" gives null.
            val price = mPrice.text.toString().trim().toIntOrNull()
            if (type == null || price == null) {
                ToastUtils2.show("请选择技能并填写价格")
                return@setOnClickListener
            }
            mPresenter?.sendOrder(type.id, mIllustration.text.toString().trim(), price)
        }
        mPresenter?.getType()
    }

    /** The skill types to choose from; the order hall's recommend tab (ID_TITLE_PUSH) is none. */
    fun showOrderTypes(types: List<OrderTitleTypeBean>) {
        mTypes.clear()
        // Filtering drops the recommend tab: ids [ID_TITLE_PUSH, 3, 5] leave [3, 5].
        mTypes.addAll(types.filter { it.id != OrderTitleBean.ID_TITLE_PUSH })
        val adapter = OrderSelectTypeAdapter(mTypes, mSelected)
        adapter.setOnItemClickListener { _, _, position ->
            mSelected = mTypes[position]
            mTypeText.text = mTypes[position].title
            mTypeList.visibility = View.GONE
            // A copy is passed because this method clears mTypes first; passing mTypes itself
            // would empty it before the filter reads it. The rebuild also hands the new adapter
            // the type just picked in mSelected.
            showOrderTypes(ArrayList(mTypes))
        }
        mTypeList.adapter = adapter
    }

    fun onSendSuccess() {
        EventBus.getDefault().post(OrderRefreshEvent())
        // With no host activity, only the event is sent.
        activity?.finish()
    }
}
