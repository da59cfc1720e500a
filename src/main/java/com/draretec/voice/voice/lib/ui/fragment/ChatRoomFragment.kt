/*
 * The fragment reads the room id from its arguments, wires views and adapters, and creates the
 * ChatRoomPresenter last, so the presenter's callbacks always find the adapters ready. The
 * adapters share the mutable lists mSeats, mRequests and mMessages. Each show callback refills its
 * list in place and notifies, so each adapter keeps the same list reference. Panels go into one
 * container (chat_room_panel) through the child fragment manager; each is created once, cached,
 * added the first time and shown afterwards. The fragment registers with EventBus in initView and
 * unregisters in onDestroy, where it also detaches both presenters.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.bean.OpenChatFragmentEvent
import com.draretec.voice.baselib.bean.OpenHistoryFragmentEvent
import com.draretec.voice.baselib.bean.ROOM_LOCK_TAG
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.gift.lib.SyAnimationManager
import com.melvetro.android.gameLib.dialog.BeeGameDialog
import com.draretec.voice.message.center.lib.bean.EmojiBean
import com.draretec.voice.voice.lib.ui.contact.ChatRoomEmojiContact
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomEmojiPresenter
import android.support.v4.app.Fragment
import com.draretec.voice.voice.lib.bean.RedPackBean
import com.draretec.voice.voice.lib.bean.ReceivedRedPackBean
import com.draretec.voice.message.center.lib.bean.Role
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomMessageAdapter
import com.draretec.voice.voice.lib.adapter.ChatRoomPaimaiAdapter
import com.draretec.voice.voice.lib.adapter.ChatRoomSeatAdapter
import com.draretec.voice.voice.lib.adapter.ChatRoomUpMicAdapter
import com.draretec.voice.voice.lib.bean.SEAT_STATUS_MUTED
import com.draretec.voice.voice.lib.bean.SeatBean
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.ChatRoomAdminSeatPop
import com.draretec.voice.voice.lib.dialog.ChatRoomMoreBottomSheet
import com.draretec.voice.voice.lib.dialog.ChatRoomOnlineUserBottomSheet
import com.draretec.voice.voice.lib.dialog.RoomPlayInfoDialog
import com.draretec.voice.voice.lib.ui.contact.ChatRoomContact
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomPresenter
import org.greenrobot.eventbus.EventBus
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.bean.ShowGiftFragmentEvent
import com.draretec.voice.baselib.bean.TopUpEvent
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.voice.lib.widget.RoomBossSeatLayout
import com.draretec.voice.voice.lib.danmaku.DanmakuManager
import com.draretec.voice.baselib.bean.RefreshRoomRedPack
import com.draretec.voice.input.lib.DanmakuBean
import com.draretec.voice.input.lib.SyInputLayout
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The room screen: the seats with the users on them, the mic queue, the room's messages and the
 * input, the online users and the "more" sheet (share, leave, settings, close). It joins the room
 * given in its arguments (the bundle ChatRoomActivity built: room id, password, room) through
 * ChatRoomPresenter.
 */
open class ChatRoomFragment : BaseFragment(), ChatRoomContact.View {

    /**
     * Null until the end of initView, so every call through it uses a safe call.
     */
    protected var mPresenter: ChatRoomPresenter? = null
    /**
     * When the arguments hold no room id, initView stops early and no presenter is made.
     */
    private var mRoomId: String? = null
    /**
     * Set by showRoom; it stays AUDIENCE until then, so isManager is false before the room
     * answers.
     */
    private var mRole = Role.AUDIENCE
    /**
     * Whether the current user is in the mic queue; showRequests recomputes it, and the request
     * button cancels or requests according to it.
     */
    private var mRequested = false
    /**
     * Backs the seat adapter and is handed to the gift panel, so it is refilled in place rather
     * than replaced.
     */
    private val mSeats = mutableListOf<SeatBean>()
    /**
     * Shared by both queue adapters, so one refill updates whichever adapter is on screen.
     */
    private val mRequests = mutableListOf<SyUserBean>()
    private val mMessages = mutableListOf<MessageBean>()
    /**
     * These lateinit adapters are assigned in initView before the presenter exists; when initView
     * returns early they stay unassigned, but no presenter is created to call into them either.
     */
    private lateinit var mSeatAdapter: ChatRoomSeatAdapter
    private lateinit var mUpMicAdapter: ChatRoomUpMicAdapter
    private lateinit var mPaimaiAdapter: ChatRoomPaimaiAdapter
    private lateinit var mMessageAdapter: ChatRoomMessageAdapter
    /**
     * A view in the layout, made visible on demand rather than shown as a dialog.
     */
    private lateinit var mOnlineSheet: ChatRoomOnlineUserBottomSheet
    /**
     * Built on first use by the given supplier and then reused, so showImFragment can tell the two
     * apart by identity.
     */
    private val mMessageListFragment by lazy(MessageListFragmentSupplier)
    private val mChatFragment by lazy(IMChatFragmentSupplier)

    override fun provideLayout(): Int = R.layout.fragment_chat_room

    fun getPresenter(): ChatRoomPresenter? = mPresenter

    fun getRoomId(): String? = mRoomId

    override fun getRoomActivity(): Activity? = activity

    /**
     * True for the host (OW) or an admin; it picks the seat pop-up, the queue adapter and the
     * sheet's options.
     */
    private fun isManager(): Boolean = mRole == Role.OW || mRole == Role.ADMIN

    override fun initView(rootView: View) {
        val args = arguments
        mRoomId = args?.getString(RoomConstants.ROOM_KEY_ROOM_ID)
        // No room id: nothing is wired and the room is not joined.
        val roomId = mRoomId ?: return
        val room = args?.getSerializable(RoomConstants.ROOM_KEY_INTENT_BEAN) as? RoomBean
        // A missing password becomes an empty string for enterRoom.
        val password = args?.getString(RoomConstants.ROOM_KEY_ROOM_PASSWORD) ?: ""
        // The name from the passed bean shows at once; showRoom overwrites it when the room
        // answers.
        room?.let { rootView.findViewById<TextView>(R.id.chat_room_name).text = it.name }

        mSeatAdapter = ChatRoomSeatAdapter(mSeats)
        rootView.findViewById<RecyclerView>(R.id.chat_room_seat_list).apply {
            // Seats are laid out four per row.
            layoutManager = GridLayoutManager(context, 4)
            adapter = mSeatAdapter
        }
        mSeatAdapter.setOnItemChildClickListener { _, view, position -> onSeatClick(view, position) }

        mUpMicAdapter = ChatRoomUpMicAdapter(mRequests)
        // A child click on a queue row passes that row's user to moveUp.
        mUpMicAdapter.setOnItemChildClickListener { _, _, position -> moveUp(mRequests[position]) }
        mPaimaiAdapter = ChatRoomPaimaiAdapter(mRequests)
        // Only a layout manager is set here; showRoom sets the adapter by role.
        rootView.findViewById<RecyclerView>(R.id.chat_room_upmic_list).layoutManager = LinearLayoutManager(context)

        mMessageAdapter = ChatRoomMessageAdapter(mMessages)
        rootView.findViewById<RecyclerView>(R.id.chat_room_message_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mMessageAdapter
        }

        mOnlineSheet = rootView.findViewById(R.id.chat_room_online_sheet)
        rootView.findViewById<View>(R.id.chat_room_online).setOnClickListener {
            mOnlineSheet.visibility = View.VISIBLE
            // false asks for the first page of online users, as in the sheet's refresh.
            mPresenter?.getOnlineUser(false)
        }
        rootView.findViewById<View>(R.id.chat_room_name).setOnClickListener {
            // Shows the channel's description, or an empty string when the presenter or its
            // channel info is missing.
            RoomPlayInfoDialog(mActivity).showDialog(mPresenter?.getChannelInfo()?.desc ?: "")
        }
        val input = rootView.findViewById<SyInputLayout>(R.id.chat_room_input_layout)
        input.setCallback(object : SyInputLayout.Callback {
            override fun onHide() {}

            override fun onMessageSend(message: String, danmakuBean: DanmakuBean?) = sendMessage(message, danmakuBean)

            // An empty danmaku list asks the presenter to fetch it again.
            override fun onDanmakuEmptyClick() {
                mPresenter?.getDanmakuList()
            }
        })
        rootView.findViewById<View>(R.id.chat_room_input).setOnClickListener { input.show() }
        rootView.findViewById<View>(R.id.chat_room_mic).setOnClickListener { switchMyMic() }
        rootView.findViewById<View>(R.id.chat_room_request_mic).setOnClickListener {
            if (mRequested) mPresenter?.cancelRequestMic() else mPresenter?.requestMic()
        }
        rootView.findViewById<View>(R.id.chat_room_more).setOnClickListener { showMore() }
        rootView.findViewById<View>(R.id.chat_room_im).setOnClickListener { showImFragment(mMessageListFragment) }
        // Paired with the unregister in onDestroy; the @Subscribe methods below receive events
        // only while registered.
        EventBus.getDefault().register(this)
        rootView.findViewById<View>(R.id.chat_room_gift).setOnClickListener { showGiftPanel(null) }
        rootView.findViewById<View>(R.id.chat_room_red_pack).setOnClickListener { showSendRedPack() }
        rootView.findViewById<View>(R.id.chat_room_task).setOnClickListener {
            // The task panel is created on the first tap and reused after that.
            showPanel(mTaskFragment ?: TaskFragmentSupplier().also { mTaskFragment = it })
        }
        rootView.findViewById<View>(R.id.chat_room_bee_game).setOnClickListener {
            mRoomId?.let { BeeGameDialog(mActivity).showBeeGameDialog(it) }
        }
        rootView.findViewById<View>(R.id.chat_room_emoji).setOnClickListener {
            // The emoji presenter is attached on each tap before getData, and its result arrives
            // in mEmojiView.showEmojiData.
            mEmojiPresenter.attachView(mEmojiView)
            mEmojiPresenter.getData()
        }
        // The packets arrive in showRedPacks.
        rootView.findViewById<View>(R.id.chat_room_get_red_pack).setOnClickListener { mPresenter?.loadRedPacks() }
        mBossSeat = rootView.findViewById(R.id.chat_room_boss_seat)
        mBossSeat?.setOnClickListener { showBossSeat() }
        // The animation manager draws in the shared panel container and is started once here.
        mAnimationManager = SyAnimationManager(mActivity).also {
            it.showInParent(rootView.findViewById(R.id.chat_room_panel))
            it.run()
        }

        // Created last, so that any callback enterRoom triggers finds the views and adapters
        // ready.
        mPresenter = ChatRoomPresenter().also {
            it.attachView(this)
            it.enterRoom(roomId, password, room)
            // The danmaku list for the input is fetched right after the join starts.
            it.getDanmakuList()
        }
    }

    private var mAnimationManager: SyAnimationManager? = null
    private var mGiftFragment: ChatRoomGiftFragment? = null

    /** The gift panel over the room, for the users on the seats (user first selected, else the first). */
    private fun showGiftPanel(user: SyUserBean?) {
        // The callback is set only when the panel is first created.
        val fragment = mGiftFragment ?: ChatRoomGiftFragment().also { panel ->
            mGiftFragment = panel
            panel.setCallback(object : ChatRoomGiftFragment.Callback {
                override fun sendGift(gift: GiftBean, user: SyUserBean) {
                    MessageCenter.sendGift(gift, user)
                }

                override fun afterSendGift() {
                    // After a gift is sent, the room king is reloaded, which updates the boss seat
                    // through showRoomKing.
                    mPresenter?.loadRoomKing()
                }
            })
        }
        // The panel gets the room, the live seat list and the user to preselect, which may be
        // null.
        fragment.setUserList(mRoomId, mSeats, user)
        val transaction = childFragmentManager.beginTransaction()
        // The panel is added on first use and only shown afterwards, never added twice.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.chat_room_panel, fragment)
        transaction.commit()
    }

    private var mTaskFragment: ChatRoomTaskFragment? = null
    private var mSendRedPackFragment: ChatRoomSendRedPackFragment? = null
    private var mGetRedPackFragment: ChatRoomGetGroupRedPackFragment? = null

    /**
     * All panels share chat_room_panel; a panel already added is shown again rather than added
     * anew.
     */
    private fun showPanel(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.chat_room_panel, fragment)
        transaction.commit()
    }

    /** The red packet screen over the room: coins and shares, sent after the user confirms. */
    private fun showSendRedPack() {
        val fragment = mSendRedPackFragment ?: ChatRoomSendRedPackFragment().also { mSendRedPackFragment = it }
        // Without a room id the panel is not opened.
        fragment.setChannel(mRoomId ?: return)
        fragment.setFragment(this)
        showPanel(fragment)
    }

    /** The room's red packets that hold shares (none: the panel stays hidden); a grab shows the coins taken. */
    override fun showRedPacks(list: List<RedPackBean>) {
        val fragment = mGetRedPackFragment ?: ChatRoomGetGroupRedPackFragment().also { panel ->
            mGetRedPackFragment = panel
            panel.setCallBack(object : ChatRoomGetGroupRedPackFragment.CallBack {
                override fun showRecord(bean: ReceivedRedPackBean) {
                    ToastUtils2.showToast(getString(R.string.chat_room_red_pack_got, bean.coins))
                }
            })
        }
        fragment.setChannelID(mRoomId)
        // The first time, an empty list leaves the panel unadded; once added, it is shown for any
        // list.
        if (!fragment.isAdded) {
            if (list.isEmpty()) return
            // commitNow attaches the panel synchronously, before setNewData runs.
            childFragmentManager.beginTransaction().add(R.id.chat_room_panel, fragment).commitNow()
        } else {
            showPanel(fragment)
        }
        fragment.setNewData(list)
    }

    private var mBossSeat: RoomBossSeatLayout? = null
    private var mBossSeatFragment: BaseFragment? = null

    override fun showRoomKing(king: RoomKingBean) {
        mBossSeat?.setData(king)
    }

    /** The boss seat screen over the room; it reads the seat's holder and time left from the activity's intent. */
    private fun showBossSeat() {
        // The extras are written before the fragment shows; roomKing is null and remainTime is 0
        // when there is no boss seat view.
        mActivity.intent.putExtra("roomKing", mBossSeat?.getData() as android.os.Parcelable?)
        mActivity.intent.putExtra("remainTime", mBossSeat?.getRemainTime() ?: 0L)
        val fragment = mBossSeatFragment ?: BossSeatFragmentSupplier().also { mBossSeatFragment = it }
        // A panel that is already added rereads the new extras through refreshView.
        if (fragment.isAdded) fragment.refreshView()
        showPanel(fragment)
    }

    /** A grab (or a refused one) loads the room's red packets again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshRedPack(event: RefreshRoomRedPack) {
        mPresenter?.loadRedPacks()
    }

    /** The boss seat's "take the seat" asks for the gift panel. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowGiftPanel(event: ShowGiftFragmentEvent) = showGiftPanel(event.user)

    /** Too few coins for a gift (4003): the half-screen top-up over the room. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopUp(event: TopUpEvent) {
        // The room id goes under KEY_ROOM; if the route yields no Fragment, nothing is shown.
        val fragment = ARouter.getInstance().build(ARouterConstants.MINE_SY_TOPUP_FRAGMENT_HALF)
            .withString(ARouterConstants.MineCharge.KEY_ROOM, mRoomId).navigation() as? Fragment ?: return
        showPanel(fragment)
    }

    /**
     * A separate presenter only for emoticons, detached in onDestroy.
     */
    private val mEmojiPresenter = ChatRoomEmojiPresenter()
    private var mEmojiFragment: ChatRoomEmojiDetailFragment? = null

    /** The emoji panel: the room's emoticons; a tap sends one to the room and closes the panel. */
    private val mEmojiView = object : ChatRoomEmojiContact.View {
        // Delegates to the fragment's own bindAutoDispose.
        override fun <T> bindAutoDispose() = this@ChatRoomFragment.bindAutoDispose<T>()

        override fun showEmojiData(map: Map<Int, List<EmojiBean>>) {
            val fragment = mEmojiFragment ?: ChatRoomEmojiDetailFragment().also { panel ->
                mEmojiFragment = panel
                panel.setCallback(object : ChatRoomEmojiDetailFragment.CallBack {
                    override fun onEmojiSend(type: Int, emoji: EmojiBean) {
                        MessageCenter.sendEmoji(emoji)
                        // After sending, the emoji panel hides itself.
                        childFragmentManager.beginTransaction().hide(panel).commit()
                    }
                })
            }
            // Only the map entry under key 2 is passed, with type 2; a missing key gives an empty
            // list.
            fragment.setData(2, map[2] ?: emptyList())
            showPanel(fragment)
        }
    }

    /** A gift sent in the room: its animation plays here. */
    override fun showGiftAnimation(message: MessageBean) {
        mAnimationManager?.showAnimation(message)
    }

    private fun mySeat(): SeatBean? {
        // Matches by user id, so the result is null when the current user is on no seat.
        val me = MessageCenter.getCurrentUser().userid
        return mSeats.firstOrNull { it.user?.userid == me }
    }

    private fun onSeatClick(view: View, position: Int) {
        val seat = mSeats.getOrNull(position) ?: return
        val user = seat.user
        val me = MessageCenter.getCurrentUser().userid
        // The first matching case wins: an empty seat for a manager opens the seat pop-up, and for
        // others it asks to go up. The user's own seat asks to go down, and another user's seat
        // shows actions to a manager; an audience member tapping another user does nothing.
        when {
            user == null && isManager() -> ChatRoomAdminSeatPop(context).apply {
                setData(seat.position, seat.status, object : ChatRoomAdminSeatPop.Callback {
                    override fun onUpMicClick(position: Int) {
                        mPresenter?.upMic(position)
                    }

                    override fun onCloseMicClick(position: Int) {
                        // Passes whether the seat is muted now, so the presenter can switch it the
                        // other way.
                        mPresenter?.switchMic(position, seat.status == SEAT_STATUS_MUTED)
                    }
                })
            }.showAsDropDown(view)
            user == null -> mPresenter?.upMic(seat.position)
            user.userid == me -> mPresenter?.downMic(seat.position)
            isManager() -> showUserActions(seat, user)
        }
    }

    /** The host or an admin acts on a user on a seat: take them down, mute or remove them. */
    private fun showUserActions(seat: SeatBean, user: SyUserBean) {
        // The item order must match the which indices 0, 1 and 2 below.
        val items = arrayOf(getString(R.string.voice_chatroom_action_downmic),
            getString(R.string.voice_chatroom_action_silence), getString(R.string.voice_chatroom_action_goout))
        AlertDialog.Builder(mActivity).setTitle(user.username).setItems(items) { _, which ->
            when (which) {
                0 -> mPresenter?.downMic(seat.position, user.userid)
                1 -> mPresenter?.silenceUser(user.userid)
                2 -> mPresenter?.gooutUser(user.userid)
            }
        }.show()
    }

    /** The host seats the first user of the mic queue on the first free seat. */
    private fun moveUp(user: SyUserBean) {
        // A seat whose position equals mSeats.size - 1 is never picked; with nine seats (positions
        // 0 to 8), seat 8 is skipped even when empty.
        val free = mSeats.firstOrNull { it.user == null && it.position != mSeats.size - 1 } ?: run {
            ToastUtils2.showToast(getString(R.string.voice_chatroom_no_free_seat))
            return
        }
        // Passes the chosen user's id, so that user goes up, not the host.
        mPresenter?.upMic(free.position, user.userid)
    }

    private fun switchMyMic() {
        // Not seated: nothing to switch.
        val seat = mySeat() ?: return
        mPresenter?.switchMic(seat.position, seat.status == SEAT_STATUS_MUTED)
    }

    /** The input bar's send: a danmaku when a danmaku kind is on, else a text message. */
    private fun sendMessage(message: String, danmaku: DanmakuBean?) {
        val content = message.trim()
        // Blank input is dropped; otherwise the trimmed text is sent.
        if (content.isEmpty()) return
        if (danmaku != null) mPresenter?.sendDanmaku(danmaku, content) else mPresenter?.sendMessage(content)
    }

    override fun showDanmakuList(list: List<DanmakuBean>) {
        // Skipped when the view is gone.
        view?.findViewById<SyInputLayout>(R.id.chat_room_input_layout)?.setDanmakuListData(list)
    }

    private fun showMore() {
        // The sheet's callback (MoreBottomSheetCallback) comes with the room's share entry.
        val callback = MoreBottomSheetCallback(this as? ChatRoomSingleFragment ?: return)
        ChatRoomMoreBottomSheet(mActivity, isManager(), callback).show()
    }

    override fun showRoom(room: RoomBean, role: Int) {
        // Set first, because isManager below reads it.
        mRole = role
        view?.findViewById<TextView>(R.id.chat_room_name)?.text = room.name
        view?.findViewById<TextView>(R.id.chat_room_id)?.text = getString(R.string.voice_chatroom_id, room.id)
        view?.findViewById<View>(R.id.chat_room_lock)?.visibility = if (room.lock == ROOM_LOCK_TAG) View.VISIBLE else View.GONE
        // Managers get the adapter whose rows move users up; others get the plain queue, both over
        // mRequests.
        view?.findViewById<RecyclerView>(R.id.chat_room_upmic_list)?.adapter = if (isManager()) mUpMicAdapter else mPaimaiAdapter
        // The host never requests the mic.
        view?.findViewById<View>(R.id.chat_room_request_mic)?.visibility = if (role == Role.OW) View.GONE else View.VISIBLE
    }

    /**
     * The message, if any, is shown before the activity closes.
     */
    override fun onJoinFailed(message: String?) {
        message?.let { ToastUtils2.showToast(it) }
        // a refused password is asked again on the next tap
        ChatRoomActivity.lastChannelID = null
        ChatRoomActivity.lastPassword = null
        activity?.finish()
    }

    override fun showSeats(seats: List<SeatBean>) {
        mSeats.clear()
        // Refilled in place, so the adapter and the gift panel keep the same list.
        mSeats.addAll(seats)
        mSeatAdapter.notifyDataSetChanged()
        val seat = mySeat()
        // For example, when the user sits on a seat that is not muted, the button reads "close
        // mic"; when they are on no seat, the button is hidden.
        showMicState(seat != null && seat.status != SEAT_STATUS_MUTED)
        view?.findViewById<View>(R.id.chat_room_mic)?.visibility = if (seat != null) View.VISIBLE else View.GONE
    }

    override fun showRequests(users: List<SyUserBean>) {
        mRequests.clear()
        mRequests.addAll(users)
        mUpMicAdapter.notifyDataSetChanged()
        mPaimaiAdapter.notifyDataSetChanged()
        // The current user counts as requested when their id appears anywhere in the queue.
        mRequested = users.any { it.userid == MessageCenter.getCurrentUser().userid }
        view?.findViewById<TextView>(R.id.chat_room_request_mic)?.setText(
            if (mRequested) R.string.voice_chatroom_cancel_request_mic else R.string.voice_chatroom_request_mic)
    }

    override fun showMessages(messages: List<MessageBean>) {
        mMessages.clear()
        mMessages.addAll(messages)
        mMessageAdapter.notifyDataSetChanged()
        // Scrolls to the newest message; an empty list skips the scroll.
        if (mMessages.isNotEmpty()) {
            view?.findViewById<RecyclerView>(R.id.chat_room_message_list)?.scrollToPosition(mMessages.size - 1)
        }
    }

    /** A message whose sender was fetched (UserInfoConsumer) is shown. */
    fun showMessageWithUser(bean: MessageBean) {
        // Appends one message without clearing or scrolling.
        mMessages.add(bean)
        mMessageAdapter.notifyDataSetChanged()
    }

    override fun showOnlineUsers(users: List<SyUserBean>, total: Long, isLoadMore: Boolean) {
        // A new callback goes with every result: refresh asks for the first page, and load more
        // asks for the next.
        mOnlineSheet.showDialog(users, total, isLoadMore, object : ChatRoomOnlineUserBottomSheet.Callback {
            override fun onRefreshListener() {
                mPresenter?.getOnlineUser(false)
            }

            override fun onLoadMoreListener() {
                mPresenter?.getOnlineUser(true)
            }

            // Tapping an online user does nothing here.
            override fun onItemClickListener(syUserBean: SyUserBean) {
            }
        })
    }

    override fun showMicState(enabled: Boolean) {
        // The label names the action: "close mic" while the mic is on, "open mic" while it is off.
        view?.findViewById<TextView>(R.id.chat_room_mic)?.setText(
            if (enabled) R.string.voice_chatroom_seat_closemic else R.string.voice_chatroom_seat_openmic)
    }

    override fun onRoomClosed() {
        ToastUtils2.showToast(getString(R.string.voice_chatroom_closed))
        // The toast comes first, then the channel is left.
        mPresenter?.leaveChannel(false, true)
    }

    /**
     * Built on the first room danmaku from the view's container, so the view must exist at that
     * moment.
     */
    private val mDanmakuManager by lazy { DanmakuManager(view!!.findViewById(R.id.chat_room_danmaku)) }

    override fun showRoomDanmaku(message: MessageBean) {
        mDanmakuManager.show(message)
    }

    /**
     * Global danmaku have their own manager and container, apart from the room's.
     */
    private val mGlobalDanmakuManager by lazy { DanmakuManager(view!!.findViewById(R.id.chat_room_global_danmaku)) }

    override fun showGlobalDanmaku(message: MessageBean) {
        mGlobalDanmakuManager.show(message)
    }

    /** Shows the room's conversation list or a chat over the room; each hides itself when closed. */
    private fun showImFragment(fragment: BaseFragment) {
        // The two IM fragments are compared by identity; the one not asked for is hidden.
        val other = if (fragment === mChatFragment) mMessageListFragment else mChatFragment
        val transaction = childFragmentManager.beginTransaction()
        if (other.isAdded) transaction.hide(other)
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.chat_room_im_container, fragment)
        // commitNow applies the hide and show at once.
        transaction.commitNow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenChat(event: OpenChatFragmentEvent) {
        // The chat's arguments are replaced with the event's user before it is shown.
        mChatFragment.arguments = android.os.Bundle().apply {
            putString("emId", event.emId)
            putParcelable("syUserBean", event.syUserBean)
        }
        showImFragment(mChatFragment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenHistory(event: OpenHistoryFragmentEvent) = showImFragment(mMessageListFragment)

    override fun onDestroy() {
        // Unregistering first stops events reaching a fragment that is being torn down.
        EventBus.getDefault().unregister(this)
        mEmojiPresenter.detachView()
        mAnimationManager?.destroy()
        mBossSeat?.onDestroy()
        // The presenter is detached last, before super.onDestroy.
        mPresenter?.detachView()
        super.onDestroy()
    }
}
