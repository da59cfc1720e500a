/*
 * Shows a gift panel for a voice chat room: it lists who can receive a gift, shows the gift
 * catalogue as tabbed pages, and sends the chosen gift through GiftPresenter. The host fills in
 * receivers with setUserList or setUser before the view is built, then shows and hides the
 * fragment. The presenter calls back through the GiftContact.View methods to push the balance,
 * gift lists, selection state and send results. An inner pager adapter builds one
 * ChatRoomGiftDetailFragment per gift type and keeps their selections in step. After some sends, a
 * short countdown button allows the same gift to be sent again.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.DensityUtils as DisplayUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.widget.BaseClickImageView
import com.draretec.voice.baselib.widget.BaseClickTextView
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomGiftUserAdapter
import com.draretec.voice.voice.lib.bean.GiftListBean
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.dialog.ChatRoomGiftNumberPop
import com.draretec.voice.voice.lib.ui.contact.GiftContact
import com.draretec.voice.voice.lib.ui.presenter.GiftPresenter
import com.draretec.voice.voice.lib.widget.FragmentViewPager
import com.draretec.voice.voice.lib.widget.SyTabLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ChatRoomGiftFragment : BaseMVPFragment<GiftPresenter>(), GiftContact.View {

    /**
     * Room id passed to the presenter when gifts load, attached to the charge analytics event and
     * handed to the charge screen.
     */
    private var mChannelID: String? = null

    /**
     * True when receivers come from room seats (setUserList) and false for a single receiver
     * (setUser); together with isFromVideo it decides whether the select-all button is shown.
     */
    private var showForSeat = false
    /**
     * One-shot flag read by the next showGifts call and then cleared.
     */
    private var mShowPackage = false
    private var isFromVideo: Boolean = false
    /**
     * Level handed to every detail page through its callback's getLoveTeamLevel.
     */
    private var teamLevel = 0

    private var callback: Callback? = null
    private var mDefaultUser: SyUserBean? = null

    //gift type -> gift list
    private val mGiftData = LinkedHashMap<Int, GiftListBean>()
    //users that can receive the gift
    private val mUsers = ArrayList<SyUserBean>()
    //selected receivers keyed by position
    private val mSelectUsers = LinkedHashMap<Int, SyUserBean?>()

    /**
     * Arrow icons for the quantity button: downDrawable while the quantity popup is closed,
     * upDrawable while it is open.
     */
    private var downDrawable: Drawable? = null
    private var upDrawable: Drawable? = null

    private val chatRoomGiftNumberPop: ChatRoomGiftNumberPop by lazy {
        ChatRoomGiftNumberPop(mActivity)
    }

    /**
     * Last enable state given to changeSendBtnStatus, applied again when the panel is shown.
     */
    private var btnStatusEnable = false

    private val mRootLayout: LinearLayout by bindView(R.id.chat_room_gift_container)
    private val mContentLayout: LinearLayout by bindView(R.id.chat_room_gift_layout_content)
    private val mContainerLayout: RelativeLayout by bindView(R.id.rl_chatroom_container)

    private val mTvCoinCount: TextView by bindView(R.id.chat_room_gift_tv_coin)
    private val mBtnCharge: BaseClickTextView by bindView(R.id.chat_room_gift_btn_charge)

    private val mTabLayout: SyTabLayout by bindView(R.id.chat_room_gift_tablayout)
    private val mViewPager: FragmentViewPager by bindView(R.id.chat_room_gift_viewpager)

    private val mReReceiverView: RecyclerView by bindView(R.id.chat_room_gift_review_receiver)
    private lateinit var mUserAdapter: ChatRoomGiftUserAdapter

    private val mBtnAll: BaseClickImageView by bindView(R.id.chat_room_gift_btn_all)

    private val mBtnSend: BaseClickTextView by bindView(R.id.chat_room_gift_btn_send)
    private val mLayoutNumSend: LinearLayout by bindView(R.id.chat_room_gift_number_layout)
    private val mBtnSendWithNumber: TextView by bindView(R.id.chat_room_gift_btn_number_send)
    private val mNumberBtn: TextView by bindView(R.id.chat_room_gift_number)
    private val mBtnSendLian: BaseClickTextView by bindView(R.id.chat_room_gift_btn_send_lian)
    private var mViewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Set in initView so that onHiddenChanged does not touch the presenter or views before they
     * are ready.
     */
    private var hasInited = false

    override fun provideLayout(): Int {
        return R.layout.fragment_chat_room_gift
    }

    /**
     * setUserList or setUser must run before this method, because the receivers, default user and
     * showForSeat are passed to the presenter here. The gift list, data and balance loads are all
     * started in the same pass.
     */
    override fun initView(rootView: View) {
        hasInited = true
        mPresenter?.attachView(this)
        stateLayout = findViewById(R.id.chat_room_gift_layout_statelayout) as StateLayout
        downDrawable = resources.getDrawable(R.drawable.drawable_chat_room_gift_num_to_open)
        upDrawable = resources.getDrawable(R.drawable.drawable_chat_room_gift_num_to_close)
        // Both arrows get the same 12x10 dp bounds; setCompoundDrawables draws only drawables
        // whose bounds are set.
        val width = DisplayUtils.dp2px(12f)
        val height = DisplayUtils.dp2px(10f)
        downDrawable?.setBounds(0, 0, width, height)
        upDrawable?.setBounds(0, 0, width, height)
        mNumberBtn.setCompoundDrawables(null, null, downDrawable, null)

        initClickListener()
        initListView()
        // isFromVideo is read before the select-all visibility is worked out, so a panel opened
        // from video never shows that button.
        isFromVideo = arguments?.getBoolean("is_from_video", false) ?: false
        mBtnAll.visibility = if (showForSeat && !isFromVideo) View.VISIBLE else View.GONE
        mPresenter?.loadGifts(mChannelID)
        mPresenter?.loadData()
        mPresenter?.loadBalance()
        mPresenter?.setUsers(mUsers, mDefaultUser, showForSeat)
    }

    override fun getActivityContext(): Context = mActivity

    /**
     * Hiding the content view and showing the loading state are posted to the UI thread, so
     * this may be called from another thread.
     */
    override fun loading() {
        mActivity.runOnUiThread {
            mContentLayout.visibility = View.INVISIBLE
            stateLayout.showLoading()
        }
    }

    /**
     * Unlike loading, this changes views directly, so it must be called on the UI thread.
     */
    override fun showContent() {
        mContentLayout.visibility = View.VISIBLE
        stateLayout.showContent()
    }

    /**
     * Centres the state layout's no-network view and makes a tap on it retry loadData. The message
     * depends on whether a network is available: a data-error text with DATA_ERROR, or the
     * netError_noNet string resource with NETWORK_UNAVILABLE.
     */
    override fun error() {
        val noNetLayout = stateLayout.findViewById<LinearLayout>(R.id.state_layout_no_net)
        val params = noNetLayout.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        noNetLayout.setOnClickListener {
            mPresenter?.loadData()
        }
        if (NetworkUtils2.isNetworkAvailable()) {
            stateLayout.showError("获取数据失败,请重试", StateLayout.Error.DATA_ERROR)
        } else {
            stateLayout.showError(mActivity.resources.getString(R.string.netError_noNet), StateLayout.Error.NETWORK_UNAVILABLE)
        }
    }

    private fun initClickListener() {
        // Tapping outside the panel hides this fragment rather than removing it, so its state is
        // kept for the next onHiddenChanged(false).
        mRootLayout.setOnClickListener {
            fragmentManager?.beginTransaction()?.hide(this)?.commit()
        }
        //consume clicks inside the panel so they don't reach the root layout
        mContainerLayout.setOnClickListener { }
        // Send button used when the gift allows sending in batches. It quietly does nothing when
        // checkNetwork fails. The presenter sends only if the child-mode check calls onSuccess; a
        // dismissed check sends nothing.
        mBtnSendWithNumber.setOnClickListener {
            if (!NetworkUtils2.checkNetwork()) {
                return@setOnClickListener
            }
            ChildModeUtils.checkChildMode(context ?: BaseApplication.INSTANCE.applicationContext, MessageCenter.getCurrentUser(), object : ChildModeUtils.CheckCallBack {
                override fun onSuccess() {
                    mPresenter?.sendGift()
                }

                override fun onDismiss() {

                }
            })
        }
        // Single send button, used for gifts without batch sending; it follows the same network
        // and child-mode checks as the batch button.
        mBtnSend.setOnClickListener {
            if (!NetworkUtils2.checkNetwork()) {
                return@setOnClickListener
            }
            ChildModeUtils.checkChildMode(context ?: BaseApplication.INSTANCE.applicationContext, MessageCenter.getCurrentUser(), object : ChildModeUtils.CheckCallBack {
                override fun onSuccess() {
                    mPresenter?.sendGift()
                }

                override fun onDismiss() {

                }
            })
        }
        // Opening the quantity popup switches the arrow to upDrawable; the popup's onDismiss
        // switches it back.
        mNumberBtn.setOnClickListener {
            chatRoomGiftNumberPop.showPop(mNumberBtn)
            mNumberBtn.setCompoundDrawables(null, null, upDrawable, null)
        }
        chatRoomGiftNumberPop.setCallBack(object : ChatRoomGiftNumberPop.Callback {
            // Any quantity of zero or less becomes 1, so both the label and the presenter always
            // get a count of at least 1.
            override fun onNumberChoose(i: Int) {
                mPresenter?.let {
                    if (i > 0) {
                        mNumberBtn.text = i.toString()
                    } else {
                        mNumberBtn.text = "1"
                    }
                    it.setNumber(if (i > 0) i else 1)
                }
            }

            override fun onDismiss() {
                mNumberBtn.setCompoundDrawables(null, null, downDrawable, null)
            }
        })
        mBtnAll.setOnClickListener {
            mPresenter?.selectAll()
        }
        // Repeat-send button shown by showLianSongView; it calls sendGift with true instead of the
        // plain send.
        mBtnSendLian.setOnClickListener {
            if (!NetworkUtils2.checkNetwork()) {
                return@setOnClickListener
            }
            ChildModeUtils.checkChildMode(context ?: BaseApplication.INSTANCE.applicationContext, MessageCenter.getCurrentUser(), object : ChildModeUtils.CheckCallBack {
                override fun onSuccess() {
                    mPresenter?.sendGift(true)
                }

                override fun onDismiss() {

                }
            })
        }

        // Charge button: after the child-mode check it logs an analytics event, but only when both
        // a context and a channel id exist. It then hides the panel and opens the charge screen
        // whether or not the event was logged.
        mBtnCharge.setOnClickListener {
            if (!NetworkUtils2.checkNetwork()) {
                return@setOnClickListener
            }
            ChildModeUtils.checkChildMode(context ?: BaseApplication.INSTANCE.applicationContext, MessageCenter.getCurrentUser(), object : ChildModeUtils.CheckCallBack {
                override fun onSuccess() {
                    context?.let { context ->
                        mChannelID?.let { channelId ->
                            UmengUtils.onEvent(context, "roomChargeClick",
                                    mapOf("roomID" to channelId, "userID" to MessageCenter.getCurrentUser().userid.toString()))
                        }

                    }
                    fragmentManager?.beginTransaction()?.hide(this@ChatRoomGiftFragment)?.commit()
                    AppUtil.goChargeActivity(mActivity, mChannelID, true)
                }

                override fun onDismiss() {

                }
            })
        }
    }

    /**
     * The receiver list shares mUsers and mSelectUsers with the adapter by reference, so
     * showSelectUsers refreshes the row by refilling those collections and calling
     * notifyDataSetChanged.
     */
    private fun initListView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mReReceiverView.layoutManager = layoutManager
        mUserAdapter = ChatRoomGiftUserAdapter(mUsers, mSelectUsers)
        mUserAdapter.bindToRecyclerView(mReReceiverView)
        mUserAdapter.setOnItemClickListener { _, _, position ->
            mPresenter?.selectUser(position)
        }
        mViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        mViewPager.adapter = mViewPagerAdapter
        mTabLayout.setupWithViewPager(mViewPager)
    }

    /**
     * Seats without a user are dropped. If no default is given, the first remaining user becomes
     * the default; with no users left it is null. For example, seats [A, empty, B] with no default
     * give receivers [A, B] and default A.
     */
    fun setUserList(channel: String?, data: List<SeatBean>, defaultUser: SyUserBean?) {
        mUsers.clear()
        showForSeat = true
        mUsers.addAll(data.mapNotNull { it.user })
        mDefaultUser = defaultUser ?: mUsers.getOrNull(0)
        mChannelID = channel
    }

    fun showPackage(show: Boolean) {
        mShowPackage = show
    }

    fun setLoveTeamLevel(level: Int) {
        this.teamLevel = level
    }

    /**
     * Makes one user both the only receiver and the default, and turns off showForSeat, so the
     * select-all button stays hidden.
     */
    fun setUser(channel: String?, user: SyUserBean) {
        showForSeat = false
        mUsers.clear()
        mUsers.add(user)
        mDefaultUser = user
        this.mChannelID = channel
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun showCoinCount(count: Long) {
        mTvCoinCount.text = count.toString()
    }

    /**
     * Copies the presenter's receiver list and selection into the shared collections. Send is
     * enabled only when at least one selection value is non-null and a gift is given. For example,
     * selection {0: null, 2: B} with a gift enables it, and the same selection with a null gift
     * disables it.
     */
    override fun showSelectUsers(users: List<SyUserBean>, selectUser: Map<Int, SyUserBean?>, selectAll: Boolean, bean: GiftBean?) {
        if (showForSeat && !isFromVideo) {
            mBtnAll.visibility = View.VISIBLE
            mBtnAll.setImageResource(if (selectAll) R.drawable.iv_chatroom_gift_all_selected else R.drawable.iv_chatroom_gift_all_default)
        } else {
            mBtnAll.visibility = View.GONE
        }
        mUsers.clear()
        mUsers.addAll(users)
        mSelectUsers.clear()
        mSelectUsers.putAll(selectUser)
        val anySelected = selectUser.any { it.value != null }
        changeSendBtnStatus(anySelected && bean != null)
        mUserAdapter.notifyDataSetChanged()
    }

    /**
     * Each call resets the quantity to 1 in both the label and the presenter and hides the
     * repeat-send countdown. Gifts with multisend == 1 get the number-plus-send layout; any other
     * gift gets the single send button, dimmed to 0.6 alpha while disabled.
     */
    override fun changeSendBtnStatus(enable: Boolean) {
        btnStatusEnable = enable
        mNumberBtn.text = "1"
        mPresenter?.setNumber(1)
        val bean = mPresenter?.getSelectedGift()
        if (bean != null && bean.multisend == 1) {//gift can be sent in batches
            mLayoutNumSend.visibility = View.VISIBLE
            mBtnSend.visibility = View.GONE
            mLayoutNumSend.isEnabled = enable
            mBtnSendWithNumber.isEnabled = enable
            mNumberBtn.isEnabled = enable
        } else {
            mLayoutNumSend.visibility = View.GONE
            mNumberBtn.isEnabled = enable
            mBtnSend.visibility = View.VISIBLE
            mBtnSend.alpha = if (enable) 1F else 0.6F
            mBtnSend.isEnabled = enable
        }
        hideLianSongView()
    }

    /**
     * Passes the send on to the host, which does the actual delivery.
     */
    override fun sendGift(userBean: SyUserBean, giftBean: GiftBean) {
        callback?.sendGift(giftBean, userBean)
    }

    /**
     * The repeat-send countdown starts only when all of these hold: exactly one receiver, a price
     * of 10 or less, and checkSendGift returning false. For example, two receivers, or a price of
     * 11, give no countdown.
     */
    override fun afterSendGift(users: Map<Int, SyUserBean>, giftBean: GiftBean) {
        callback?.afterSendGift()
        if (users.size == 1 && giftBean.price <= 10) {
            mPresenter?.let {
                val needDiguan = it.checkSendGift(users, giftBean)
                if (!needDiguan) {
                    showLianSongView()
                }
            }
        }
    }

    /**
     * When mShowPackage was set, the pager refreshes without moving focus. Otherwise it turns
     * focus to the type-1 tab. The flag is then cleared, so later loads turn focus again.
     */
    override fun showGifts(data: Map<Int, GiftListBean>) {
        mGiftData.clear()
        mGiftData.putAll(data)
        if (mShowPackage) {
            mViewPagerAdapter?.setNewData(mGiftData, false, true)
        } else {
            mViewPagerAdapter?.setNewData(mGiftData, true)
        }
        mShowPackage = false
        showContent()
    }

    /**
     * Balance-too-low dialog. The positive button hides the panel and opens the charge screen; the
     * negative button just closes the dialog.
     */
    override fun showCharge() {
        val dialog = CommonDialog(mActivity)
        dialog.setMessage("您当前蜜豆不足,请充值")
        dialog.setNegativeText("取消")
        dialog.setPositiveText("去充值")
        dialog.setNegativeClickListener(null)
        dialog.setPositiveClickListener(View.OnClickListener {
            fragmentManager?.beginTransaction()?.hide(this@ChatRoomGiftFragment)?.commit()
            AppUtil.goChargeActivity(mActivity, mChannelID, true)
        })
        dialog.show()
    }

    /**
     * Each time the panel is shown again after initView, the receivers are pushed to the presenter
     * and the balance and data are reloaded. The saved button state is also applied again, which
     * resets the quantity to 1. The hidden state is forwarded to every detail page in both
     * directions.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && hasInited) {
            mPresenter?.setUsers(mUsers, mDefaultUser, showForSeat)
            mPresenter?.loadBalance()
            mPresenter?.loadData()
            changeSendBtnStatus(btnStatusEnable)
        }
        mViewPagerAdapter?.onHiddenChanged(hidden)
    }

    /**
     * Unlike showGifts, this never moves focus or shows content, and the pager is notified only
     * when needRefresh is true.
     */
    override fun notifyAdapter(data: Map<Int, GiftListBean>, needRefresh: Boolean) {
        mGiftData.clear()
        mGiftData.putAll(data)
        mViewPagerAdapter?.setNewData(mGiftData, false, needRefresh)
    }

    /**
     * Handle of the running countdown, disposed by stopLianSongTimer whenever a new countdown
     * starts, the button is hidden or the view is destroyed.
     */
    private var mLianSongTask: Disposable? = null

    //10-second countdown during which the same gift can be sent again
    private fun showLianSongView() {
        // Disposing any earlier countdown first keeps only one timer running, so a new send
        // restarts the count from 100.
        stopLianSongTimer()
        // Emits 1 through 100 every 100 ms with no initial delay, which makes 10 seconds in all.
        // The label shows 100 minus the value, so after about 2.5 s (value 26) it reads 74. At
        // value 100 the timer stops and the selected gift is sent through sendLianGift.
        mLianSongTask = Flowable.intervalRange(1, 100, 0, 100, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs on subscription, before any tick: the repeat button replaces both the
                    // single and batch send controls.
                    mBtnSendLian.text = "连发\n100"
                    mBtnSendLian.visibility = View.VISIBLE
                    mBtnSend.visibility = View.GONE
                    mLayoutNumSend.visibility = View.GONE
                }
                .onBackpressureBuffer(100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mBtnSendLian.text = "连发\n${100 - it}"
                    if (it == 100L) {
                        stopLianSongTimer()
                        mPresenter?.let {
                            val selectGift = it.getSelectedGift()
                            it.sendLianGift(selectGift)
                        }

                    }
                }, { LogUtils2.e(it) })
    }

    /**
     * Hides only the repeat button. The normal send controls come back through
     * changeSendBtnStatus, which is the method that calls this.
     */
    private fun hideLianSongView() {
        mBtnSendLian.visibility = View.GONE
        stopLianSongTimer()
    }

    private fun stopLianSongTimer() {
        mLianSongTask?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Stops the countdown so its ticks no longer update views that have been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopLianSongTimer()
    }

    override fun getIsFromVideo(): Boolean {
        return isFromVideo
    }

    /**
     * One page per key in the gift map, in the order held in mIDs. Every page created by getItem
     * is kept in mFragments, so selection and hidden-state changes can be sent to all of them.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var mData: Map<Int, GiftListBean>? = null
        private var mIDs: List<Int> = emptyList()
        private val mFragments: MutableList<ChatRoomGiftDetailFragment> = ArrayList()

        /**
         * Each page gets its gift type and list. Its callback sends the chosen gift to the
         * presenter. If the presenter accepts that gift, the page position is mapped to a type
         * through a fixed table, which differs when there are more than four tabs. Pages of any
         * other type then have their selection cleared. Positions without an entry give -1 and
         * clear nothing.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = ChatRoomGiftDetailFragment()
            val data = mData
            if (data != null) {
                val bean = data[mIDs[position]]
                if (bean != null) {
                    LogUtils2.e("GIFTFRAGMENT fragmentViewPager id: ${mIDs[position]} length: ${bean.list.size}")
                    fragment.setGiftType(mIDs[position])
                    fragment.setGifts(bean.list)
                    fragment.setCallback(object : ChatRoomGiftDetailFragment.Callback {
                        override fun getLoveTeamLevel(): Int = teamLevel

                        override fun selectGift(bean: GiftBean?) {
                            val selectGift = mPresenter?.setSelectGift(bean)
                            if (selectGift == bean) {
                                val item = if (mIDs.size > 4) {
                                    when (position) {
                                        1 -> {
                                            1
                                        }
                                        0 -> {
                                            2
                                        }
                                        2 -> {
                                            3
                                        }
                                        4 -> {
                                            4
                                        }
                                        else -> {
                                            -1
                                        }
                                    }
                                } else {
                                    when (position) {
                                        1 -> {
                                            1
                                        }
                                        0 -> {
                                            2
                                        }
                                        3 -> {
                                            4
                                        }
                                        else -> {
                                            -1
                                        }
                                    }
                                }
                                //clear the selection on the other tabs
                                if (item > 0) {
                                    for (i in mFragments) {
                                        if (i.getGiftType() != item) {
                                            i.setSelectGift(null)
                                        }
                                    }
                                }
                            }
                        }

                    })
                }
            }
            mFragments.add(fragment)
            return fragment
        }

        /**
         * Pages restored by the state adapter are given the current list for their position. The
         * double-bang lookups hold because mIDs is always built from mData's keys in setNewData.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            LogUtils2.debug("GifMaa", "instantiateItem")
            val instantiateItem = super.instantiateItem(container, position)
            //reused fragments get the latest gift list
            if (instantiateItem is ChatRoomGiftDetailFragment) {
                if (mData != null && mData!!.isNotEmpty()) {
                    instantiateItem.setGifts(mData!![mIDs[position]]!!.list)
                }
            }
            return instantiateItem
        }

        override fun getCount(): Int {
            return mIDs.size
        }

        /**
         * Only pages of type 4 report POSITION_NONE, so notifyDataSetChanged rebuilds those pages
         * and keeps every other page.
         */
        override fun getItemPosition(any: Any): Int {
            return when {
                any is ChatRoomGiftDetailFragment && any.getGiftType() == 4 ->
                    PagerAdapter.POSITION_NONE
                else ->
                    PagerAdapter.POSITION_UNCHANGED
            }
        }

        /**
         * Tab titles for types 1, 2, 4 and 5; any other type gets an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (mIDs[position]) {
                1 -> "礼物"
                2 -> "VIP礼物"
                4 -> "背包"
                5 -> "真爱团"
                else -> ""
            }
        }

        fun onHiddenChanged(hidden: Boolean) {
            for (item in mFragments) {
                item.onHiddenChanged(hidden)
            }
        }

        /**
         * Orders the tabs by key. When the presenter reports a bag and key 4 exists, 4 goes first:
         * keys {5, 1, 4, 2} give [4, 1, 2, 5], and without a bag [1, 2, 4, 5]. The pager is
         * notified only when focus turns or a refresh is asked for.
         */
        fun setNewData(data: Map<Int, GiftListBean>, isTurnFocus: Boolean, needRefresh: Boolean = false) {
            mData = data
            //the bag tab goes first when it is present
            if (mPresenter?.hasBag() == true && data.keys.contains(4)) {
                mIDs = mutableListOf<Int>().apply {
                    val list = data.keys.toMutableList()
                    list.remove(4)
                    list.sortedBy { it }.let {
                        add(4)
                        addAll(it)
                    }
                }
            } else {
                mIDs = data.keys.sortedBy { it }
            }
            if (isTurnFocus || needRefresh) {
                notifyDataSetChanged()
            }
            // When focus turns, every page takes the presenter's selected gift. Otherwise only
            // type-4 pages are updated, so selections on the other pages stay as they are.
            for (fragment in mFragments) {
                var bean: GiftBean? = null
                if (isTurnFocus) {
                    bean = mPresenter?.getSelectedGift()
                    fragment.setSelectGift(bean)
                } else {
                    if (fragment.getGiftType() == 4) {
                        bean = mPresenter?.getSelectedGift()
                        fragment.setSelectGift(bean)
                    }
                }
            }
            // Jumps without animation to the tab for type 1 and redraws the tabs. A refresh
            // without focus only redraws the tabs.
            if (isTurnFocus) {
                mViewPager.setCurrentItem(mIDs.indexOf(1), false)
                mTabLayout.refreshTabs()
            }
            if (needRefresh) {
                mTabLayout.refreshTabs()
            }
        }
    }

    /**
     * Set by the host: sendGift delivers one gift to one user, and afterSendGift runs once after a
     * send, before any repeat-send check.
     */
    interface Callback {
        fun sendGift(gift: GiftBean, user: SyUserBean)
        fun afterSendGift()
    }
}
