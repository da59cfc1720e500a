/*
 * Lists the head-dress or car props of one category in a three-column grid and lets the user
 * preview, use, cancel, buy or give the tapped one. Two presenter loads fill it: showPropList
 * supplies the catalogue and showMyProp the owned props, and sortPropList moves owned items to the
 * front once both have arrived. A tap records the item, its button state (currentIndex) and a
 * default price option, then previews it through the host MyDressPropActivity. The single buy
 * button dispatches on currentIndex, and presenter callbacks such as showSetUserProp and
 * showPropBuy update that state afterwards.
 */
package com.draretec.voice.mine.view.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MyDressAdapter
import com.draretec.voice.mine.adapter.SelectDayAdapter
import com.draretec.voice.mine.bean.DressPropBean
import com.draretec.voice.mine.bean.DressPropResult
import com.draretec.voice.mine.bean.MyPropResult
import com.draretec.voice.mine.bean.PriceBean
import com.draretec.voice.mine.presenter.MyDressFragmentPresenter
import com.draretec.voice.mine.view.activity.MyDressPropActivity
import com.draretec.voice.mine.widget.GridSpaceItemDecoration
import com.draretec.voice.mine.widget.MyDressHomeDialog
import com.draretec.voice.voice.lib.constant.MineConstant
import com.draretec.voice.voice.lib.ui.contact.MyDressFragmentContact
import kotlinx.android.synthetic.main.fragment_mydress.*

@Route(path = "/mine/MyDressPropFragment")
class MyDressPropFragment : BaseMVPFragment<MyDressFragmentPresenter>(),MyDressFragmentContact.View {

    // The selected item, or null when nothing is selected; the buy, give and day-picker actions
    // all read it.
    var dressPropBean: DressPropBean? = null
    // The chosen price option: the first entry of the item's pricelist when it is selected, later
    // replaced from the day popup; buying and giving need it non-null.
    private var priceBean: PriceBean? = null
    // Owned props from showMyProp; sortPropList checks isInitialized because the catalogue can
    // arrive first.
    internal lateinit var myPropResult: MyPropResult

    // Created anew on each showPopupWindow call; the day list's click handler dismisses it.
    private lateinit var popupWindow: PopupWindow

    private var isVisibleToUser = false
    private var userBean: SyUserBean? = null

    // Category from the fragment arguments: 1 means head dress (avatar box), any other value is
    // treated as car (vehicle).
    var mDressType = 1
    private lateinit var dressAdapter: MyDressAdapter
    // Index in dressPropList of the highlighted item, -1 when none.
    private var selectedPosition = -1
    // Handed to the adapter at construction, then refilled in place and followed by notify calls
    // rather than replaced.
    private val dressPropList = mutableListOf<DressPropBean>()
    // Button state of the tapped item, read from its view tag: 1 shows the cancel label, 2 the use
    // label, anything else the buy label.
    private var currentIndex = 1



    private val recyclerView by lazy { findViewById2<RecyclerView>(R.id.mydress_recyclerview) }
    private val buyLayout by lazy { findViewById2<RelativeLayout>(R.id.mydress_ly_buy) }
    private val dayText by lazy { findViewById2<TextView>(R.id.mydress_tv_day) }
    private val dayImage by lazy { findViewById2<ImageView>(R.id.mydress_iv_day) }
    private val priceText by lazy { findViewById2<TextView>(R.id.mydress_tv_price) }
    private val buyButton by lazy { findViewById2<Button>(R.id.mydress_bt_buy) }
    private val selectDayLayout by lazy { findViewById2<LinearLayout>(R.id.mydress_select_day_ly) }
    private val giveButton by lazy { findViewById2<Button>(R.id.mydress_bt_give) }
    private val useCancelButton by lazy { findViewById2<Button>(R.id.mydress_bt_usecancel) }

    override fun provideLayout(): Int {
        return R.layout.fragment_mydress
    }


    override fun initView(rootView: View) {
        mPresenter?.attachView(this)

        // Falls back to 1 (head dress) when there are no arguments or no such key.
        mDressType = arguments?.getInt(MineConstant.MY_DRESS_PROP_ID, 1) ?: 1

        userBean = SPManager.getCurrentUserInfo()
        dressAdapter = MyDressAdapter(dressPropList, mDressType)

        dressAdapter.setOnItemClickListener { adapter, view, position ->
            LogUtils2.e("setOnItemClickListener", view.tag.toString())

            // The tag is cast straight to Int, so every item view must carry an Int tag or the
            // click throws.
            setDressData(position, view.tag as Int)

        }
        recyclerView.adapter = dressAdapter


        val manager = GridLayoutManager(context, 3)
        recyclerView.layoutManager = manager

        recyclerView.addItemDecoration(GridSpaceItemDecoration())

        // Selection calls notifyItemChanged for single items; the cast throws if another animator
        // type is installed, and that exception is only logged.
        try {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false  //设置不可重复播放动画

        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        // The two loads run independently and may finish in either order, which is why sorting
        // waits for both results.
        mPresenter?.loadDressList(mDressType)
        mPresenter?.loadMyProp(mDressType) //获取已购买的头饰/座驾

        buyButton.setOnClickListener {
            when (currentIndex) {
                1 -> {
                    if (mDressType == 1) {
                        mPresenter?.cancelHeadDress()
                    } else {
                        mPresenter?.cancelCarDress()
                    }
                }
                2 -> {
                    if (dressPropBean != null) {
                        if (mDressType == 1) {
                            mPresenter?.useHeadDress(dressPropBean!!.propid)
                        } else {
                            mPresenter?.useCarDress(dressPropBean!!.propid)
                        }
                    }
                }
                else -> {
                    // Buying needs both an item and a price option; the child-mode check must pass
                    // before the confirm dialog opens, and dismissing it does nothing.
                    if (dressPropBean != null && priceBean != null) {

                        // Falls back to the application context when the fragment is not attached.
                        val context = context
                                ?: BaseApplication.INSTANCE.applicationContext

                        ChildModeUtils.checkChildMode(context, SPManager.getCurrentUserInfo(), object : ChildModeUtils.CheckCallBack {
                            override fun onSuccess() {
                                showBuyDialog()
                            }

                            override fun onDismiss() {

                            }
                        })

                    }
                }
            }
        }

        selectDayLayout.setOnClickListener {
            showPopupWindow(selectDayLayout)
        }


        // Retry repeats both initial loads so the catalogue and the owned list stay in step.
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                mPresenter?.loadDressList(mDressType)
                mPresenter?.loadMyProp(mDressType)
            }
        })

        giveButton.setOnClickListener {

            val context = context
                    ?: BaseApplication.INSTANCE.applicationContext

            ChildModeUtils.checkChildMode(context, SPManager.getCurrentUserInfo(), object : ChildModeUtils.CheckCallBack {
                override fun onSuccess() {
                    showGiveLayout()
                }

                override fun onDismiss() {

                }
            })
        }

    }

    override fun showPropList(result: DressPropResult) {
        // The full list replaces the previous one, so every call shows the result once.
        dressAdapter.setUserBean(SPManager.getCurrentUserInfo()!!)
        dressPropList.clear()
        dressPropList.addAll(result.list)
        dressAdapter.notifyDataSetChanged()

        // Runs before sorting, so a preview picked here uses the unsorted order; sortPropList then
        // recomputes selectedPosition from the isSelect flags.
        handleOnVisibilityChangedToUser(isVisibleToUser)
        sortPropList()
    }

    // A stable partition: owned items keep their catalogue order at the front, then the rest.
    // Example: catalogue [A, B, C, D] with B and D owned gives [B, D, A, C].
    private fun sortPropList() {  //已购买的排到前面
        if (dressPropList.isNotEmpty() && this::myPropResult.isInitialized) {
            val usedPropList = mutableListOf<DressPropBean>()
            val cpyPropList = mutableListOf<DressPropBean>()
            cpyPropList.addAll(dressPropList)


            val iterator = cpyPropList.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                for (myProp in myPropResult.list) {
                    // Catalogue ids are compared as strings against the owned prop ids.
                    if (bean.propid.toString() == myProp.propid) {
                        usedPropList.add(bean)  //从dressPropList中找到已购买的头饰/座驾
                        iterator.remove()
                        break
                    }
                }
            }

            dressPropList.clear()
            dressPropList.addAll(usedPropList)
            dressPropList.addAll(cpyPropList)

            var dressListSize = dressPropList.size

            // Points selectedPosition at the first item flagged isSelect, since its index may have
            // moved during the partition.
            for (i in 0 until dressListSize) {
                if (dressPropList[i].isSelect) {
                    selectedPosition = i
                    break
                }
            }

            dressAdapter.notifyDataSetChanged()

        }
    }

    // Previews the prop the user currently wears (avatarbox for head dress, vehicle for car) when
    // the page is visible and nothing is selected yet. It stops at the first match; before the
    // list has loaded the empty-list check returns early.
    private fun handleOnVisibilityChangedToUser(visible: Boolean) {
        Log.e("setUseIcon", "${visible}----$mDressType")
        if (selectedPosition != -1 || dressPropList.size <= 0) {
            return
        }

        for (bean in dressPropList) {
            if (mDressType == 1) {

                if (bean.propid == SPManager.getCurrentUserInfo()?.avatarbox&&visible) {
                    setDressIcon(bean)
                    return
                }
            }

            if (mDressType == 2) {
                if (bean.propid == SPManager.getCurrentUserInfo()?.vehicle&&visible) {
                    setDressAnim(bean)
                    return
                }
            }
        }
    }

    // Tapping the selected item again clears the selection and the preview. Tapping another item
    // moves the highlight, previews it, and fills the bottom bar from three cases: show-only,
    // VIP-only, or buyable with a price.
    private fun setDressData(position: Int, state: Int) {   //position为dress在适配器中的位置，state为dress的按钮的类型
        if (dressPropList.size > position) {
            if (position == selectedPosition && selectedPosition != -1) { //再次点击已选中的dress时取消选中
                dressPropList[selectedPosition].isSelect = !dressPropList[selectedPosition].isSelect
                dressAdapter.notifyItemChanged(selectedPosition)
                selectedPosition = -1

                buyLayout.visibility = View.GONE
                dressPropBean = null

                if (mDressType == 1) {
                        clearDressIcon()
                } else {
                    stopDressAnim()
                }

            } else {

                if (selectedPosition != -1)
                    dressPropList[selectedPosition].isSelect = false

                // Set before the checks below, because the show-only and VIP branches decide on it
                // whether the item is owned (1 or 2) or not.
                currentIndex = state

                dressPropList[position].isSelect = true//选中的dress为高亮
                // Redraws the previously selected item so it loses its highlight.
                dressAdapter.notifyItemChanged(selectedPosition)
                dressAdapter.notifyItemChanged(position)//里面会调用onBindViewHolder(holder, position) 这里可以更新UI
                selectedPosition = position

                buyLayout.visibility = View.VISIBLE

                dressPropBean = dressPropList[selectedPosition]

                if (mDressType == 1) {
                        setDressIcon(dressPropBean!!)
                } else {
                        setDressAnim(dressPropBean!!)
                }


                // Owned show-only items show their name and the use or cancel button; unowned ones
                // show the unreachable text and no buttons.
                if (dressPropBean!!.onlyshow == 1) {  //1 代表仅展示，不可购买
                    if (currentIndex == 2 || currentIndex == 1) {
                        dayText.text = dressPropBean!!.name
                        buyButton.visibility = View.VISIBLE
                        giveButton.visibility = View.GONE
                    } else {
                        dayText.text = getString(R.string.mine_my_dress_unreach)
                        buyButton.visibility = View.GONE
                        giveButton.visibility = View.GONE
                    }
                    priceText.text = ""
                    dayImage.visibility = View.GONE
                } else {    //vip_level不为0时需要对应的VIP等级才能使用
                    if (dressPropBean!!.vip_level != 0) {
                        if (currentIndex == 2 || currentIndex == 1) {
                            // The label is built as the VIP prefix, the level number and the
                            // suffix, e.g. level 3 produces prefix + "3" + suffix.
                            dayText.text = getString(R.string.mine_my_dress_vip) + dressPropBean!!.vip_level.toString() + getString(R.string.mine_my_dress_vip_use)
                            buyButton.visibility = View.VISIBLE
                            giveButton.visibility = View.GONE
                        } else {
                            dayText.text = getString(R.string.mine_my_dress_unreach)
                            buyButton.visibility = View.GONE
                            giveButton.visibility = View.GONE
                        }
                        priceText.text = ""
                        dayImage.visibility = View.GONE
                    } else {    //可购买可赠送
                        // Cleared first so an item without price options leaves nothing for buy or
                        // give to use.
                        priceBean = null
                        if (dressPropBean!!.pricelist != null) {
                            if (dressPropBean!!.pricelist.isNotEmpty()) {
                                priceBean = dressPropBean!!.pricelist[0] /*默认显示第一项*/
                                // Example: a first option of 7 days at 100 coins shows 7 and 100
                                // in red, each followed by its unit text.
                                val dayStr = "" + "<font color='#E42112'>" + priceBean!!.duration.toString() + "</font>" + getString(R.string.mine_my_dress_day)
                                val priceStr = getString(R.string.mine_my_dress_price) + "<font color='#E42112'>" + priceBean!!.price.toString() + "</font> " + getString(R.string.mine_my_dress_sy_coin)
                                dayText.text = Html.fromHtml(dayStr)
                                priceText.text = Html.fromHtml(priceStr)
                                dayImage.visibility = View.VISIBLE
                            } else {
                                dayText.text = ""
                                priceText.text = ""
                                dayImage.visibility = View.GONE
                            }
                        } else {
                            dayText.text = ""
                            priceText.text = ""
                            dayImage.visibility = View.GONE
                        }
                        buyButton.visibility = View.VISIBLE
                        giveButton.visibility = View.VISIBLE
                    }
                }

                currentIndex = state

                // The button label follows the tapped item's state; the click handler at the top
                // dispatches on the same value.
                when (currentIndex) {
                    1 -> {
                        buyButton.text = getString(R.string.mine_my_dress_cancel)

                    }
                    2 -> {
                        buyButton.text = getString(R.string.mine_my_dress_use)

                    }

                    else -> {
                        buyButton.text = getString(R.string.mine_my_dress_buy)
                    }
                }
            }
        }
    }

    // These helpers act only when the host is MyDressPropActivity and do nothing otherwise.
    fun setDressIcon(dressPropBean: DressPropBean) {
        (activity2 as? MyDressPropActivity)?.setDressIcon(dressPropBean)
    }

    fun setDressAnim(dressPropBean: DressPropBean) {
        (activity2 as? MyDressPropActivity)?.setDressAnim(dressPropBean)
    }

    fun stopDressAnim() {
        (activity2 as? MyDressPropActivity)?.stopDressAnim()
    }

    private  fun clearDressIcon() {
        (activity2 as? MyDressPropActivity)?.clearDressIcon()
    }

    fun showGiveLayout() {
        (activity2 as? MyDressPropActivity)?.showGiveLayout()
    }



    // After a purchase the item counts as owned but not in use, so the button switches to use;
    // reloading the owned list lets sortPropList move it to the front.
    override fun showPropBuy(result: DressPropBean) {   //在成功购买后更新购买状态
        currentIndex = 2
        buyButton.text = getString(R.string.mine_my_dress_use)

        mPresenter?.loadMyProp(mDressType) //获取已购买的头饰/座驾
        showBuySuccessDialog()
    }

    // Hands the owned list to the adapter as well, then re-sorts; the sort does nothing until the
    // catalogue has arrived.
    override fun showMyProp(result: MyPropResult) {
        myPropResult = result
        dressAdapter.setMyPropResult(result)
        sortPropList()
    }

    // Flips the button state after a use or cancel request succeeds: 1 becomes 2, and 2 or any
    // other value becomes 1 and 2 respectively.
    override fun showSetUserProp() {    //在开启关闭完成后更新使用或使用取消状态
        mPresenter?.toggleUse()
        when (currentIndex) {
            1 -> {
                currentIndex = 2
                buyButton.text = getString(R.string.mine_my_dress_use)

            }
            2 -> {
                currentIndex = 1
                buyButton.text = getString(R.string.mine_my_dress_cancel)

            }
            else -> {
                currentIndex = 2
                buyButton.text = getString(R.string.mine_my_dress_use)
            }
        }
    }

    override fun showUserInfo(userBean: SyUserBean) {
        this.userBean = userBean
        dressAdapter.setUserBean(userBean)
        dressAdapter.notifyDataSetChanged()
    }

    // Opens an 80dp wide list of the selected item's price options above the day selector; picking
    // one replaces priceBean and redraws the day and price text.
    private fun showPopupWindow(view: View) {
        if (dressPropBean != null&&!dressPropBean!!.pricelist.isEmpty()) {
            // 一个自定义的布局，作为显示的内容
            val contentView = LayoutInflater.from(activity2).inflate(R.layout.mine_select_day_window, null)
            val pricelist = contentView.findViewById<View>(R.id.mine_day_list) as RecyclerView
            // The current priceBean is passed along so the list can tell which option is chosen.
            val daySelectAdapter = SelectDayAdapter(dressPropBean!!.pricelist, priceBean)
            daySelectAdapter.setOnItemClickListener { adapter, itemview, position ->

                priceBean = dressPropBean!!.pricelist[position]
                val dayStr = "" + "<font color='#E42112'>" + priceBean!!.duration.toString() + "</font>" + getString(R.string.mine_my_dress_day)
                val priceStr = getString(R.string.mine_my_dress_price) + "<font color='#E42112'>" + priceBean!!.price.toString() + "</font> " + getString(R.string.mine_my_dress_sy_coin)
                dayText.text = Html.fromHtml(dayStr)
                priceText.text = Html.fromHtml(priceStr)


                popupWindow.dismiss()

            }
            pricelist.adapter = daySelectAdapter
            pricelist.layoutManager = LinearLayoutManager(activity2)
            // 创建一个PopupWindow
            val width = DensityUtils.dp2px(80f)
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable, so a back press or an outside touch can close it; the transparent
            // background accompanies the outside-touch setting.
            popupWindow = PopupWindow(contentView, width, height, true)//最后一个参数设置获取焦点
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.isOutsideTouchable = true//设置点击外部，关闭弹窗
            popupWindow.isTouchable = true
            popupWindow.isClippingEnabled = false

            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val locationX = location[0]
            val locationY = location[1]

            val screenHeight = DensityUtils.getScreenHeight(activity2)


            // With Gravity.BOTTOM the y offset counts up from the screen bottom. Example: screen
            // height 1920px, anchor top at 1700px and 20dp equal to 60px give an offset of 280, so
            // the popup's bottom edge is at 1640, 60px above the anchor.
            popupWindow.showAtLocation(view, Gravity.BOTTOM, -DensityUtils.getScreenWidth(activity2) / 2 + DensityUtils.dp2px(50f), screenHeight - locationY + DensityUtils.dp2px(20f))

        }
    }

    // Records visibility for later list loads and previews the worn prop whenever the page becomes
    // visible.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        handleOnVisibilityChangedToUser(isVisibleToUser)
    }

    // Asks for confirmation using the chosen option's price; the confirm button buys the selected
    // item with that option's price and duration. The caller has already checked that both are
    // non-null.
    private fun showBuyDialog() {
        val context = activity2
        val dialog = MyDressHomeDialog(context)
        dialog.setMessage(getString(R.string.mine_my_dress_buy_dialog_hint1) + priceBean!!.price.toString() + getString(
                R.string.mine_my_dress_buy_dialog_hint2))
        dialog.setLeftText(getString(R.string.mine_my_dress_cancel))
        dialog.setRightText(getString(R.string.mine_my_dress_ok))
        dialog.setLeftColor(Color.parseColor("#666666"))
        dialog.setRightColor(Color.parseColor("#0B0B0B"))
        dialog.setCallback(object : MyDressHomeDialog.Callback {
            override fun onLeftClick(view: View) {
                dialog.dismiss()
            }

            override fun onRightClick(view: View) {
                //决定购买
                mPresenter?.buyDressProp(dressPropBean!!.propid, priceBean!!.price, priceBean!!.duration)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    // Takes the receiver id for a gift; it is ignored without a selected item and price option,
    // and a non-positive id only shows a toast.
    fun doGivePropBuy(userId: Int) {
        if (dressPropBean == null || priceBean == null) return
        if (userId > 0) {
            mPresenter?.giveDressProp(dressPropBean!!.propid, priceBean!!.price, priceBean!!.duration, userId)
        } else {
            ToastUtils2.showToast("用户ID不存在，请检查后再填写")
        }
    }

    // A single-button notice; the hidden right button still dismisses if it is ever clicked.
    private fun showBuySuccessDialog() {
        val context = activity2
        val dialog = MyDressHomeDialog(context)
        dialog.setMessage(getString(R.string.mine_my_dress_buy_success))
        dialog.setLeftText(getString(R.string.mine_my_dress_buy_ok))
        dialog.hideRightButton()
        dialog.setLeftColor(Color.parseColor("#666666"))
        dialog.setCallback(object : MyDressHomeDialog.Callback {
            override fun onLeftClick(view: View) {
                dialog.dismiss()
            }

            override fun onRightClick(view: View) {

                dialog.dismiss()
            }
        })
        dialog.show()
    }


    // Offers a recharge when the balance is too low; the right button opens the charge screen and
    // closes the dialog.
    private fun showBalanceDialog() {
        val dialog = MyDressHomeDialog(activity2)
        dialog.setMessage(getString(R.string.mine_my_dress_buy_recharge))
        dialog.setLeftText(getString(R.string.mine_my_dress_cancel))
        dialog.setLeftColor(Color.parseColor("#666666"))
        dialog.setRightColor(Color.parseColor("#7138EF"))
        dialog.setRightText(getString(R.string.mine_my_dress_buy_go_recharge))
        dialog.setCallback(object : MyDressHomeDialog.Callback {
            override fun onLeftClick(view: View) {
                dialog.dismiss()
            }

            override fun onRightClick(view: View) {
                AppUtil.goChargeActivity(activity2, "")
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    override fun showNotBalance() {
        showBalanceDialog()
    }

    // These state callbacks only switch the StateLayout between loading, content and network-error
    // views.
    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun errorNoNet() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    // After a gift succeeds, the receiver id is passed to the host activity, if it is
    // MyDressPropActivity, to send a message.
    override fun showPropGiveBuy(result: DressPropBean, receiveUid: Int) { //赠送成功界面提示
        (activity2 as? MyDressPropActivity)?.doGiveSendMesssage(receiveUid)
    }
}
