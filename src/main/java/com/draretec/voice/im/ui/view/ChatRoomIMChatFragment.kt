/*
 * Shows a chat with a single user inside a fragment that is hidden rather than removed, and routes
 * all chat work through ChatPresenter. The presenter delivers message lists, user info and follow
 * or block results back through the ChatContact callbacks, and the fragment renders them. New or
 * changed messages reach the presenter along two paths: the SDK's EMMessageListener, which is
 * registered while the fragment is shown, and EventBus events. Images go through a
 * pick-or-capture, preview, send sequence coordinated in onActivityResult. Keyboard-open and
 * keyboard-close events resize a spacer view so the input bar sits above the soft keyboard.
 */
package com.draretec.voice.im.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.PathUtil
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.IMMessageStateChanged
import com.draretec.voice.baselib.bean.KeyBoardListenerEvent
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.OpenHistoryFragmentEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.FeedBackService
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.EventBusHelper
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.common.voice.VoicePlayer
import com.draretec.voice.im.R
import com.draretec.voice.im.bean.EMMessageEvent
import com.draretec.voice.im.bean.IMChatMultipleEntity
import com.draretec.voice.im.provider.IMChatMultiAdapter
import com.draretec.voice.im.ui.contact.ChatContact
import com.draretec.voice.im.ui.presenter.ChatPresenter
import com.draretec.voice.im.utils.MessageContentFormatter
import com.draretec.voice.im.view.IMVoiceRecorderView
import com.draretec.voice.im.widget.IMInputLayout
import com.draretec.voice.permission.LePermissionUtilsSimple
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * im聊天室
 */
@Route(path = "/im/ChatRoomIMChatFragment")
class ChatRoomIMChatFragment : BaseMVPFragment<ChatPresenter>(), View.OnClickListener, EMMessageListener, ChatContact.DataCallBack
        , ChatContact.View {

    // Views are looked up lazily, so they must not be touched before the layout from provideLayout
    // has been inflated.
    private val chatContainer by lazy { findView(R.id.chat_room_chat_container) as LinearLayout }
    private val listView by lazy { findView(R.id.message_list) as RecyclerView }
    private val titleBar by lazy { findView(R.id.title_view) as TitleLayout }
    private val inputView by lazy { findView(R.id.input_view) as IMInputLayout }
    private val voiceRecorderView by lazy { findView(R.id.voice_recorder) as IMVoiceRecorderView }
    private val imContentView by lazy { findView(R.id.im_rl_content) as RelativeLayout }

    // This is a spacer whose height is set to the soft keyboard height while the keyboard is open,
    // and to 0 when it closes.
    private val mKeyboardLayout by lazy { findView(R.id.keyboard)!! }

    // Holds the target file of the camera capture until onActivityResult runs, because the camera
    // writes to this path rather than returning the image in its result intent.
    private var cameraFile: File? = null
    // Stays null until the first message list arrives; onMessagesReturn then creates it once and
    // reuses it for every later list.
    private var chatListAdapter: IMChatMultiAdapter? = null
    // Controls the wording of the block menu item and which action that item triggers. It is first
    // read from the presenter in initView and is updated by httpStateResponse.
    private var isBlackFriend: Boolean = false
    // Controls whether the follow menu item adds a follow directly or asks for confirmation before
    // removing it.
    private var isConcern: Boolean = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    // Stays null until onUserInfoLoaded runs, and selectRedPacketClick does nothing while it is
    // null.
    private var userInfo: SyUserBean? = null
    // Set at the start of initView, so onHiddenChanged does not reload data before the presenter
    // and views are wired up.
    private var hasInited: Boolean = false

    override fun provideLayout() = R.layout.im_fragment_chat

    // Refreshes only while the fragment is both shown and attached to a visible window, so a
    // hidden chat does not reload in the background.
    override fun refreshView() {
        if (!isHidden && isVisible) {
            mPresenter?.refreshMessages()
        }
    }

    // The presenter gets its view and data callback before loadUserInfo is called, so that the
    // result can be delivered back to this fragment.
    override fun initView(rootView: View) {
        hasInited = true
        EventBusHelper.register(this)
        mPresenter?.attachView(this@ChatRoomIMChatFragment)
        mPresenter?.setDataCallBack(this@ChatRoomIMChatFragment)
        MessageContentFormatter.checkLogin()
        mPresenter?.loadUserInfo()
        titleBar.setOnLeftClickListener(this)
        titleBar.setOnCenterClickListener(this)

        // Tapping the container outside the chat content hides the whole fragment.
        chatContainer.setOnClickListener {
            hideMe()
        }
        // The chat root gets a click listener that does nothing, so taps on the root are consumed
        // there.
        findView(R.id.chat_room_chat_root)!!.setOnClickListener { }

        // This is a synchronous read through a non-null assertion, so the presenter must already
        // be injected by the time initView runs.
        isBlackFriend = mPresenter!!.isBlackFriend()
        if (isBlackFriend) {
            ToastUtils2.showToast("您拉黑了该用户，不能收到对方消息")
        }

        inputView.setSoundRecorderView(voiceRecorderView)
                .setIMInputLayoutClickListener(object : IMInputLayout.IMInputLayoutEventListener {
                    // Scrolls the list by the height of the panel that opened, so the latest
                    // messages stay visible above it.
                    override fun onLayoutPopChange(popHeight: Int) {
                        LogUtils2.log("onLayoutPopChange $popHeight ")
                        listView.smoothScrollBy(0, popHeight)
                    }

                    override fun onSelectPicFromCameraClick() {
                        LePermissionUtilsSimple.checkCameraPermission(mActivity){
                            selectPicFromCamera()
                        }
                    }

                    override fun onSelectPicFromLocalClick() {
                        LePermissionUtilsSimple.checkCameraPermission(mActivity){
                            selectPicFromLocal()
                        }
                    }

                    override fun onSelectRedPacketClick() {
                        selectRedPacketClick()
                    }

                    override fun sendTextMessage(message: String) {
                        mPresenter?.sendTextMessage(message)
                    }

                    override fun sendVoiceMessage(voiceFilePath: String, duration: Int) {
                        mPresenter?.sendVoiceMessage(voiceFilePath, duration)
                    }

                    override fun showPermissionCheck() {
                        LePermissionUtilsSimple.checkAudioPermission(activity!!, success = {
                            inputView.changeLayoutOfSoundView()
                        })
                    }
                })
        // While the input panel is open, the first touch on the list only closes the panel.
        // Returning true intercepts the gesture, so list items do not receive it.
        listView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (inputView.isShowing()) {
                    inputView.hide()
                    return true
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

        })
        // Tapping the content area closes both the input panel and the soft keyboard.
        imContentView.setOnClickListener {
            inputView.hide()
            hideKeyBoard()
        }
    }

    // Opens the red packet screen as a result-returning activity that carries the loaded user. The
    // chosen amount comes back through the RESULT_CODE_PREVIEW_SHRINE branch of onActivityResult.
    private fun selectRedPacketClick() {
        if (userInfo == null)
            return
        val navigation =
                ARouter.getInstance().build("/im/IMRedPacketFragment").navigation() as BaseFragment
        val argument = Bundle().apply {
            putParcelable("syUserBean", userInfo)
        }

        BaseFragmentActivity.startForResultFromFragment(this, navigation.javaClass.name, argument, 1)
    }

    // Up-fetch is enabled while load-more is disabled, because older history sits at the top:
    // reaching the top asks the presenter for earlier messages.
    private fun initAdapter(messages: List<IMChatMultipleEntity>) {
        chatListAdapter = IMChatMultiAdapter(messages)
        listView.layoutManager = LinearLayoutManager(mActivity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        chatListAdapter?.setEnableLoadMore(false)
        chatListAdapter?.setUpFetchEnable(true)
        chatListAdapter?.setUpFetchListener {
            mPresenter?.loadMoreMessages()
        }
        listView.adapter = chatListAdapter
    }

    // Only NO_USER has a handler, and it shows a retry message.
    override fun onError(error: ChatContact.Companion.Error) {
        when (error) {
            ChatContact.Companion.Error.NO_USER -> ToastUtils2.showToast("用户资料获取失败，请重试")
        }
    }

    // With onlyHideSelf set, a first press while the input panel is open only closes it, and a
    // later press hides the chat and posts OpenHistoryFragmentEvent. Without it, the keyboard and
    // spacer are collapsed and the chat is hidden with no history event.
    private fun onBackPressed(onlyHideSelf: Boolean = true) {
        if (onlyHideSelf) {
            if (inputView.isShowing()) {
                hideKeyBoard()
            } else {
                hideMe()
                EventBus.getDefault().post(OpenHistoryFragmentEvent())
            }
        } else {
            if (inputView.isShowing()) {
                hideKeyBoard()
            }
            whenKeyboardClosed()
            hideMe()
        }
    }

    // The state-change event is posted before the hide transaction is committed. commit is
    // asynchronous, so the fragment is still visible for a moment after this returns.
    private fun hideMe() {
        EventBus.getDefault().post(IMMessageStateChanged())
        fragmentManager?.beginTransaction()?.hide(this)?.commit()
    }

    // Closes the custom input panel, then the system keyboard. The keyboard is only asked to hide
    // when a focused view with a window token exists.
    fun hideKeyBoard() {
        inputView.hide()
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive && mActivity.currentFocus != null) {
            if (mActivity.currentFocus.windowToken != null) {
                imm.hideSoftInputFromWindow(mActivity.currentFocus.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    // Below API 19 a generic image content picker is used; from API 19 on, the picker targets the
    // external image store. The literal 1 equals REQUEST_CODE_LOCAL.
    private fun selectPicFromLocal() {
        val intent: Intent
        if (Build.VERSION.SDK_INT < 19) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"

        } else {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        startActivityForResult(intent, 1)
    }

    // The file name is the current IM user followed by the current time in milliseconds and
    // ".jpg", which keeps each capture from overwriting an earlier one. Parent directories are
    // created first so the camera app can write there. The literal 0 equals REQUEST_CODE_CAMERA.
    private fun selectPicFromCamera() {
        if (!MessageContentFormatter.isSdCardExist()) {
            Toast.makeText(activity, R.string.im_sd_card_does_not_exist, Toast.LENGTH_SHORT).show()
            return
        }
        cameraFile = File(PathUtil.getInstance().imagePath, EMClient.getInstance().currentUser
                + System.currentTimeMillis() + ".jpg")
        cameraFile?.parentFile?.mkdirs()
        startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        MessageContentFormatter.getUriForFile(context!!, cameraFile!!)), 0)
    }

    // Each resume registers the SDK message listener and refreshes, so messages that arrived while
    // paused are shown.
    override fun onResume() {
        super.onResume()
        // 添加新消息监听
        EMClient.getInstance().chatManager().addMessageListener(this)
        mPresenter?.refreshMessages()
    }

    // RESULT_OK is dispatched by request code, to the camera or the gallery. Any other result is
    // dispatched by result code regardless of which request it answers; that path covers the
    // preview and red packet screens.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CAMERA -> { // 发送照片
                    // The preview opens only if the camera actually wrote the file.
                    cameraFile?.run {
                        if (exists()) {
                            openPreview(absolutePath, REQUEST_CODE_CAMERA)
                        }
                    }
                }
                REQUEST_CODE_LOCAL -> { // 发送本地图片
                    if (data != null) {
                        val selectedImage = data.data
                        val filePath = getPicFromUri(selectedImage)
                        // The preview opens only when a path could be resolved from the returned
                        // URI.
                        if (selectedImage != null && !TextUtils.isEmpty(filePath)) {
                            openPreview(filePath!!, REQUEST_CODE_LOCAL)
                        }
                    }
                }
            }
        } else if (resultCode == RESULT_CODE_CAMERA) {
            selectPicFromCamera()
        } else if (resultCode == RESULT_CODE_LOCAL) {
            selectPicFromLocal()
        } else if (resultCode == RESULT_CODE_PREVIEW_PHOTO) {
            val filePath = data?.getStringExtra("localUrl")
            if (!TextUtils.isEmpty(filePath)) {
                mPresenter?.sendImageMessage(filePath!!)
            }
        } else if (resultCode == RESULT_CODE_PREVIEW_SHRINE) {
            val shrineName = data?.getStringExtra("amount")
            shrineName?.let { mPresenter?.sendRedPacket(it) }
        }
    }

    // Request codes 0 and 1 are matched only when the result is RESULT_OK. Result codes 3 to 6 are
    // matched against any non-OK result.
    private val REQUEST_CODE_CAMERA = 0
    private val REQUEST_CODE_LOCAL = 1
    private val RESULT_CODE_PREVIEW_PHOTO = 3
    private val RESULT_CODE_PREVIEW_SHRINE = 6
    private val RESULT_CODE_CAMERA = 4
    private val RESULT_CODE_LOCAL = 5

    // The source request code is passed to the preview activity as an extra. The preview's own
    // result is identified by its result code, not by REQUEST_CODE_PREVIEW.
    private fun openPreview(path: String, requestCode: Int) {
        val intent = Intent(activity, PreviewPhotoActivity::class.java)
        intent.putExtra("requestCode", requestCode)
        intent.putExtra("localUrl", path)
        startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    /**
     * 根据Uri获取图片路径
     */
    private fun getPicFromUri(uri: Uri): String? {
        // When the resolver returns a cursor, the path is read from the DATA column of its first
        // row, and is null if the row or column is missing. With no cursor, the URI's own path is
        // used. A not-found toast is shown in either case, but the value is still returned to the
        // caller.
        val filePath: String?
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = activity?.contentResolver?.query(uri, filePathColumn, null, null, null)
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            filePath = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            if (filePath == null || "null" == filePath) {
                ToastUtils2.showToast(R.string.im_cant_find_pictures)
                return filePath
            }
        } else {
            filePath = uri.path
            val file = File(filePath)
            if (!file.exists()) {
                ToastUtils2.showToast(R.string.im_cant_find_pictures)
                return filePath
            }
        }
        return filePath
    }

    // Showing the fragment again reloads the user and the messages and re-adds the SDK listener.
    // Hiding it removes the listener and collapses the keyboard and spacer, so a hidden chat stops
    // handling incoming messages directly.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils2.log("onHiddenChanged  .. hidden = $hidden")
        if (!hidden && hasInited) {
            mPresenter?.loadUserInfo()
            mPresenter?.refreshMessages()
            EMClient.getInstance().chatManager().addMessageListener(this)
        } else if (hidden) {
            EMClient.getInstance().chatManager().removeMessageListener(this)
            hideKeyBoard()
            whenKeyboardClosed()
        }
    }

    /*
    *  事件处理
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        // Dispatches on the event type code. Sound events update the recorder text, chatMessage
        // assumes the event is an EMMessageEvent, clearChat reloads from scratch, and keyboard
        // events resize the spacer.
        LogUtils2.log("MessageListFragment  $message")
        val eventCode = message.type
        if (eventCode == EventCodes.soundStart() ||
                eventCode == EventCodes.soundRecording() ||
                eventCode == EventCodes.soundCancel()) {
            inputView.setSoundStateText(message.type)
        } else if (eventCode == EventCodes.chatMessage()) {
            mPresenter?.handleMessage((message as EMMessageEvent).message)
        } else if (eventCode == EventCodes.clearChat()) {
            mPresenter?.reloadMessages()
        } else if (eventCode == EventCodes.keyboardOpen()) {
            // A keyboard-open event resizes the spacer only when it is a KeyBoardListenerEvent,
            // since only that type carries a height.
            if (message is KeyBoardListenerEvent) {
                whenKeyboardOpen(message.height)
            }
        } else if (eventCode == EventCodes.keyboardClose()) {
            whenKeyboardClosed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        LogUtils2.log("ChatRoomIMChatFragment", "onLoginChange $loginEvent")
        // On logout caused by a login from another device, a toast is shown and
        // onBackPressed(true) is called. That call hides the chat only if the input panel is
        // already closed.
        if (!loginEvent.login) {
            ToastUtils2.showToast("该帐号在其他设备登录，请重新登录")
            onBackPressed(true)
        }
    }

    /**
     * EMMessageListener implement
     */
    override fun onMessageRecalled(list: MutableList<EMMessage>?) {
        // Recalls, edits, delivery and read receipts all trigger a full refresh, not a per-message
        // update.
        LogUtils2.log(" onMessageRecalled  $list")
        mPresenter?.refreshMessages()
    }

    override fun onMessageChanged(message: EMMessage?, change: Any?) {
        LogUtils2.log(" onMessageChanged  $message")
        mPresenter?.refreshMessages()
    }

    override fun onCmdMessageReceived(list: MutableList<EMMessage>?) {
        // Command messages are only logged.
        LogUtils2.log(" onCmdMessageReceived  $list")
    }

    // New messages are passed to the presenter, and a state change is posted so other screens can
    // update.
    override fun onMessageReceived(messages: MutableList<EMMessage>) {
        LogUtils2.log(" onMessageReceived  $messages")
        mPresenter?.handleNewMessages(messages)
        EventBus.getDefault().post(IMMessageStateChanged())
    }

    override fun onMessageDelivered(list: MutableList<EMMessage>?) {
        LogUtils2.log(" onMessageDelivered  $list")
        mPresenter?.refreshMessages()
    }

    override fun onMessageRead(list: MutableList<EMMessage>?) {
        LogUtils2.log(" onMessageRead  $list")
        mPresenter?.refreshMessages()
    }

    /**
     * end implement
     */
    override fun onMessagesReturn(messages: List<IMChatMultipleEntity>) {
        // The first call builds the adapter from this list, and every call then replaces the data
        // and scrolls to the last message.
        LogUtils2.log(" onMessagesReturn  $messages")
        if (chatListAdapter == null) {
            initAdapter(messages)
        }
        chatListAdapter?.setNewData(messages)
        listView.scrollToPosition(messages.size - 1)
    }

    override fun onErrorOccur(e: Throwable) {
        LogUtils2.log(" onErrorOccur  $e")
        // Only SDK exceptions lead to a login check; all other errors are only logged.
        if (e is HyphenateException) {
            MessageContentFormatter.checkLogin()
        }
    }

    override fun httpStateResponse(type: Int, success: Boolean) {
        // For typeConcernState, success carries the follow state itself rather than a request
        // outcome. Add and cancel results post concernChanged only when they succeed.
        if (type == ChatContact.typeConcernState) {
            this.isConcern = success
        } else if (type == ChatContact.typeAddConcern) {
            if (success) {
                isConcern = true
                ToastUtils2.showToast("添加关注成功")
                EventBus.getDefault().post(EventMessage(EventCodes.concernChanged()))
            } else {
                ToastUtils2.showToast("添加关注失败")
            }
        } else if (type == ChatContact.typeCancelConcern) {
            if (success) {
                isConcern = false
                EventBus.getDefault().post(EventMessage(EventCodes.concernChanged()))
            }
            ToastUtils2.showToast("取消关注${if (success) "成功" else "失败"}")

        } else if (type == ChatContact.typeBlack) {
            isBlackFriend = true
            ToastUtils2.showToast("拉黑${if (success) "成功" else "失败"}")
        } else if (type == ChatContact.typeReport) {
            // A report result opens the feedback screen through its route service, in the same way
            // as the report menu item.
            val navigation = ARouter.getInstance().build("/feedback/load").navigation() as FeedBackService
            navigation.open(mActivity, 2)
        } else if (type == ChatContact.typeCancelBlack) {
            isBlackFriend = false
            ToastUtils2.showToast("取消拉黑${if (success) "成功" else "失败"}")
        }
    }

    // A null user leaves the previous user and title in place.
    override fun onUserInfoLoaded(userInfo: SyUserBean?) {
        userInfo ?: return
        this.userInfo = userInfo
        titleBar.setTitle(userInfo.username ?: "")
    }

    // Any click closes the input panel first. The menu actions return early when offline, which
    // leaves the bottom sheet open. Unfollowing and blocking ask for confirmation; following and
    // unblocking run at once.
    override fun onClick(v: View) {
        inputView.hide()
        when (v.id) {
            R.id.left_layout -> {
                onBackPressed(true)
            }
            R.id.right_layout -> {
                onBackPressed(false)
            }
            R.id.im_tv_delete_concern -> {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    return
                }
                if (!isConcern) {
                    mPresenter?.addConcern()
                } else {
                    CommonDialog(mActivity)
                            .setContent("取消关注后将不能在关注列表中找到对方，是否确认")
                            .setCancelText("取消")
                            .setCancelListener(View.OnClickListener { })
                            .setConfirmText("确认")
                            .setConfirmListener(View.OnClickListener { mPresenter?.cancelConcern() })
                            .show()
                }
                bottomSheetDialog?.dismiss()
            }
            R.id.im_tv_defriend -> {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    return
                }
                if (isBlackFriend) {
                    mPresenter?.removeBlackFriend()
                } else {
                    CommonDialog(mActivity)
                            .setContent("拉黑后不会再收到对方消息，是否确认")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .setCancelListener(View.OnClickListener { })
                            .setConfirmListener(View.OnClickListener { mPresenter?.addBlackFriend() })
                            .show()
                }
                bottomSheetDialog?.dismiss()
            }
            R.id.im_tv_report -> {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    return
                }
                val navigation = ARouter.getInstance().build("/feedback/load").navigation() as FeedBackService
                navigation.open(mActivity, 2)
                bottomSheetDialog?.dismiss()
            }
            R.id.im_tv_cancel -> {
                bottomSheetDialog?.dismiss()
            }
        }
    }

    // The sheet is built once and its background is made transparent. On every call, the follow
    // and block labels are refreshed from the current flags before the sheet is shown.
    private fun showBottomDialog() {
        if (null == bottomSheetDialog) {
            bottomSheetDialog = BottomSheetDialog(context!!)
            var view: View? = null
            view = LayoutInflater.from(mActivity).inflate(R.layout.im_layout_dialog_bottom_sheet, null)
            view.findViewById<TextView>(R.id.im_tv_delete_concern).setOnClickListener(this)
            view.findViewById<TextView>(R.id.im_tv_report).setOnClickListener(this)
            view.findViewById<TextView>(R.id.im_tv_cancel).setOnClickListener(this)
            bottomSheetDialog!!.setContentView(view)
            //通过BottomSheetDialog 获取它的父View
            val parent = bottomSheetDialog!!.delegate.findViewById<View>(R.id.design_bottom_sheet)!! as FrameLayout
            //对parent做背景透明处理
            parent.setBackgroundColor(activity!!.resources.getColor(android.R.color.transparent))
        }
        bottomSheetDialog?.findViewById<TextView>(R.id.im_tv_delete_concern)!!.apply {
            text = if (isConcern) "取消关注" else "关注"
            setOnClickListener(this@ChatRoomIMChatFragment)
        }
        bottomSheetDialog?.findViewById<TextView>(R.id.im_tv_defriend)!!.apply {
            text = if (isBlackFriend) "取消拉黑" else "拉黑"
            setOnClickListener(this@ChatRoomIMChatFragment)
        }
        bottomSheetDialog?.show()
    }

    private val REQUEST_CODE_PREVIEW = 2

    override fun getActivityContext(): Context? = context

    // Cleanup runs before super so the presenter, EventBus and the SDK listener stop calling into
    // views that are being destroyed. Voice playback is stopped as well.
    override fun onDestroyView() {
        mPresenter?.detachView()
        EventBusHelper.unRegister(this)
        EMClient.getInstance().chatManager().removeMessageListener(this)
        VoicePlayer.getInstance(context!!).stop()
        super.onDestroyView()
    }

    // Setting the spacer height to 0 and reassigning the layout params triggers a relayout.
    private fun whenKeyboardClosed() {
        LogUtils2.log("whenKeyboardClosed  ")
        mKeyboardLayout.layoutParams = mKeyboardLayout.layoutParams.apply {
            height = 0
        }
    }

    private fun whenKeyboardOpen(height: Int) {
        LogUtils2.log("whenKeyboardOpen  height=$height")
        mKeyboardLayout.layoutParams = mKeyboardLayout.layoutParams.apply {
            this.height = height
        }
        // The keyboard height is written to SPManager only when it differs from the stored value,
        // so repeated open events with the same height write nothing.
        if (SPManager.getSoftWareHeight() != height) {
            SPManager.saveSoftWareHeight(height)
        }
    }
}
