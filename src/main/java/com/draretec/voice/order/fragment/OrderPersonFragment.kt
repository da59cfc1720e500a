/*
 * Shows one anchor's order skills in a list and lets the owner edit them through a bottom sheet.
 * The anchor id must arrive through setID before initView runs, because initView compares it once
 * with the stored current user id to set isOwner. After the first lazy load, and on each
 * orderRefresh event, the presenter fetches skills and calls showSkill, which filters them for
 * non-owners and refills mData, the same list the adapter holds. Owner clicks open a sheet whose
 * delete and toggle actions go to the presenter; other users' clicks go to presenter.onItemClick.
 */
package com.draretec.voice.order.fragment

import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.OrderSkillBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.order.R
import com.draretec.voice.order.adapter.OrderPersonSkillAdapter
import com.draretec.voice.order.contact.OrderPersonContact
import com.draretec.voice.order.presenter.OrderPersonPresenter
import kotlinx.android.synthetic.main.fragment_order_person.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderPersonFragment: BaseMVPFragment<OrderPersonPresenter>(), OrderPersonContact.View{

    private val mRecyclerView: RecyclerView by lazy { order_person_recyclerview }
    private val mEmptyLayout: LinearLayout by lazy { order_person_skill_empty }

    private var mAdapter : OrderPersonSkillAdapter? = null

    /**
     * Empty until setID is called; read by initView and by every skill request.
     */
    private var anchorID: String = ""

    /**
     * This same instance is handed to the adapter, so showSkill changes its contents in place
     * rather than replacing it.
     */
    private var mData : MutableList<OrderSkillBean> = mutableListOf()

    private var isOwner = false

    /**
     * The sheet's listeners are created once and read this field, so they act on the most recent
     * click, not the click that built the sheet.
     */
    private var mAlterPosition = 0

    private var bottomSheetDialog: BottomSheetDialog? = null


    override fun provideLayout() = R.layout.fragment_order_person

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        EventBusHelper.register(this)
        // Evaluated only here, so a later setID does not change ownership.
        isOwner = anchorID == SPManager.getCurrentUserInfo()?.userid.toString()
        val adapter = OrderPersonSkillAdapter(mData)
        adapter.setOnItemClickListener { _, _, position ->
            if (isOwner){
                mAlterPosition = position
                // The sheet is built on the first owner click and reused; later clicks only
                // refresh the toggle.
                if (bottomSheetDialog == null){
                    bottomSheetDialog = BottomSheetDialog(context!!)
                    val view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_order_alter_bottom, null)
                    val v = view.findViewById<TextView>(R.id.order_alter_change)
                    // Statuses 0 and 1 each get a toggle label; any other status hides the toggle.
                    when(mData[position].status){
                        0-> v.text = "开始接单"
                        1-> v.text = "暂停接单"
                        else-> v.visibility = View.GONE
                    }

                    view.findViewById<TextView>(R.id.order_alter_delete).setOnClickListener {
                        mPresenter?.deleteOrder(mData[mAlterPosition].skillId)
                        bottomSheetDialog?.dismiss()
                    }
                    view.findViewById<TextView>(R.id.order_alter_change).setOnClickListener {
                        // Sends the opposite status: 1 becomes 0, while 0 or any other value
                        // becomes 1.
                        if (mData[mAlterPosition].status == 1)
                            mPresenter?.changeOrder(mData[mAlterPosition].skillId,0)
                        else
                            mPresenter?.changeOrder(mData[mAlterPosition].skillId,1)
                        bottomSheetDialog?.dismiss()
                    }

                    bottomSheetDialog!!.setContentView(view)
                    (bottomSheetDialog!!.delegate.findViewById<View>(R.id.design_bottom_sheet)!! as FrameLayout)
                        .setBackgroundColor(activity!!.resources.getColor(android.R.color.transparent))
                }else{
                    // Visibility is restored here because an earlier item with another status may
                    // have hidden the toggle.
                    val v = bottomSheetDialog?.delegate!!.findViewById(R.id.order_alter_change) as TextView?
                    when(mData[position].status){
                        0-> {
                            v?.text = "开始接单"
                            v?.visibility = View.VISIBLE
                        }
                        1-> {
                            v?.text = "暂停接单"
                            v?.visibility = View.VISIBLE
                        }
                        else-> v?.visibility = View.GONE
                    }
                }
                bottomSheetDialog?.show()
            }else{
                // Non-owners never see the sheet; the click passes the item's anchor id to the
                // presenter.
                mPresenter?.onItemClick(mData[position].anchorid.toString())
            }
        }
        this.mAdapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(getContext())
        mRecyclerView.adapter = mAdapter
    }

    override fun onLazyLoadOnce() {
        super.onLazyLoadOnce()
        // Runs once per fragment; later reloads come only through onEvent.
        mPresenter?.getPersonSkill(anchorID)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBusHelper.unRegister(this)
    }

    override fun showSkill(list: List<OrderSkillBean>) {
        // Other users only see skills with status 0 or 1
        val showList = if (isOwner) {
            list
        } else {
            list.filter {
                it.status == 0 || it.status == 1
            }
        }

        // An empty result shows the empty layout; a non-empty one shows the list and hides the
        // empty layout.
        if (showList.isEmpty()){
            mEmptyLayout.visibility = View.VISIBLE
        }else{
            mRecyclerView.visibility = View.VISIBLE
            mEmptyLayout.visibility = View.GONE
        }
        mData.clear()
        mData.addAll(showList)
        mAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        // Only orderRefresh messages reload, and they are handled on the main thread.
        if (message.type == EventCodes.EventCode.orderRefresh()){
            mPresenter?.getPersonSkill(anchorID)
        }
    }

    /**
     * Must run before initView, since ownership is decided there.
     */
    fun setID(id: String) {
        this.anchorID = id
    }


}
