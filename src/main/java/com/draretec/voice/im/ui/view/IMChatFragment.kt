/*
 * A one-to-one chat screen that shows the message list and sends text, voice, image and red-packet
 * messages through ChatPresenter. initView attaches the presenter, sets this fragment as its data
 * callback and asks it to load the partner's profile. The presenter answers through
 * onMessagesReturn, which builds the adapter on its first call, and through onUserInfoLoaded,
 * which sets the title. Images take two hops through onActivityResult: camera (request 0) or
 * gallery (request 1), then PreviewPhotoActivity (request 2), whose result codes 3, 4 and 5 mean
 * send, retake or re-pick. The EventBus registration and the presenter attachment made in initView
 * are undone in onDestroyView.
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
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.EasyUtils
import com.hyphenate.util.PathUtil
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.bean.IMMessageStateChanged
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.constants.EventCodes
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
 * Besides being the presenter's view and data callback, the fragment is the click listener for the
 * title bar and the bottom sheet, and the message listener whose callbacks mostly just ask the
 * presenter to refresh the whole list.
 */
@Route(path = "/im/IMChatFragment")
class IMChatFragment : BaseMVPFragment<ChatPresenter>(), View.OnClickListener, EMMessageListener, ChatContact.DataCallBack, ChatContact.View {
    /**
     * The message list. It has no adapter until the first batch of messages arrives in
     * onMessagesReturn.
     */
    private val listView by lazy {
        findViewById2<RecyclerView>(R.id.message_list)
    }
    private val titleBar by lazy {
        findViewById2<TitleLayout>(R.id.title_view)
    }
    private val inputView by lazy {
        findViewById2<IMInputLayout>(R.id.input_view)
    }
    private val voiceRecorderView by lazy {
        findViewById2<IMVoiceRecorderView>(R.id.voice_recorder)
    }
    private val imContentView by lazy {
        findViewById2<RelativeLayout>(R.id.im_rl_content)
    }

    /**
     * The target file for the camera capture. It is set by selectPicFromCamera and checked for
     * existence when request 0 returns.
     */
    private var cameraFile: File? = null
    /**
     * Stays null until the first onMessagesReturn call, and that null check decides whether the
     * adapter still has to be built.
     */
    private var chatListAdapter: IMChatMultiAdapter? = null
    /**
     * Set only by onUserInfoLoaded with a non-null profile. The red-packet page and the profile
     * page both read it.
     */
    private var userbean: SyUserBean? = null
    /**
     * Chooses between following directly and confirming an unfollow, and sets the follow label in
     * the bottom sheet.
     */
    private var isConcern = false
    /**
     * Read from the presenter once in initView. It picks block versus unblock and the matching
     * sheet label.
     */
    private var isBlackFriend = false
    /**
     * Built on the first showBottomDialog call and reused after that, so the click listeners are
     * attached only once.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun provideLayout() = R.layout.im_sdk_fragment_chat

    override fun refreshView() {
        mPresenter?.refreshMessages()
    }

    /**
     * EventBus registration comes first, so that events posted while the view is being set up
     * still reach this fragment. The presenter is attached before setDataCallBack and
     * loadUserInfo, so the results it delivers have a view to land on.
     */
    override fun initView(rootView: View) {
        EventBusHelper.register(this)
        titleBar.setOnLeftClickListener(this)
        titleBar.setOnCenterClickListener(this)
        // A one-shot listener that keeps the list pinned to the newest message while the first
        // layouts settle. See mSayHiListener.
        titleBar.addOnLayoutChangeListener(mSayHiListener)
        //加入mPresenter相关属性
        mPresenter?.attachView(this)
        mPresenter?.setDataCallBack(this)
        mPresenter?.loadUserInfo()
        isBlackFriend = mPresenter!!.isBlackFriend()
        if (isBlackFriend) {
            ToastUtils2.show("您拉黑了该用户，不能收到对方消息")
        }
        // The input layout drives the recorder view handed to it here during voice input.
        inputView.setSoundRecorderView(voiceRecorderView)
        inputView.setIMInputLayoutClickListener(object : IMInputLayout.IMInputLayoutEventListener {
            override fun onSelectPicFromCameraClick() {
                // The camera is opened only after the storage permission check passes and runs its
                // callback.
                LePermissionUtilsSimple.checkStoragePermission(mActivity) {
                    selectPicFromCamera()
                }
            }

            override fun onSelectPicFromLocalClick() {
                LePermissionUtilsSimple.checkStoragePermission(mActivity) {
                    selectPicFromLocal()
                }
            }

            override fun onSelectRedPacketClick() {
                selectRedPacketClick()
            }

            // Switches the input to the voice-recording layout only once the audio permission is
            // granted.
            override fun showPermissionCheck() {
                LePermissionUtilsSimple.checkAudioPermission(activity!!, success = {
                    inputView.changeLayoutOfSoundView()
                })
            }

            override fun sendTextMessage(message: String) {
                mPresenter?.sendTextMessage(message)
            }

            override fun sendVoiceMessage(voiceFilePath: String, i: Int) {
                mPresenter?.sendVoiceMessage(voiceFilePath, i)
            }

            // Scrolls the list vertically by the given amount when the input panel pops. For
            // example, a value of 600 moves the content up by 600 pixels so the last messages stay
            // visible above the panel.
            override fun onLayoutPopChange(keyboard: Int) {
                LogUtils2.log("onLayoutPopChange $keyboard ")
                listView.smoothScrollBy(0, keyboard)
            }
        })
    }

    /**
     * Only NO_USER is acted on: the screen shows a toast and closes, because the chat cannot work
     * without the partner's profile. Every other error is ignored here.
     */
    override fun onError(error: ChatContact.Companion.Error) {
        when (error) {
            ChatContact.Companion.Error.NO_USER -> {
                ToastUtils2.show("用户资料获取失败，请重试")
                mActivity.finish()
            }
            else -> {
            }
        }
    }

    override fun getActivityContext(): Context? {
        return context
    }

    /**
     * Posts IMMessageStateChanged so that other subscribers can update, then hides the keyboard
     * and finishes the host activity. Both the back button and a forced logout end up here.
     */
    fun onBackPressed() {
        EventBus.getDefault().post(IMMessageStateChanged())
        hideKeyBoard()
        mActivity.finish()
    }

    /**
     * Declared lazy so that the very same instance is added in initView and removed here. Each
     * layout change scrolls to the latest message and schedules a removal 500 ms later, and
     * removing a listener that is already gone has no effect.
     */
    private val mSayHiListener: View.OnLayoutChangeListener by lazy {
        object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                mPresenter?.scrollToLatest()
                titleBar.postDelayed(
                    {
                        titleBar.removeOnLayoutChangeListener(mSayHiListener)
                    },
                    500
                )
            }
        }
    }

    /**
     * 进入红包页面
     */
    private fun selectRedPacketClick() {
        // Does nothing until the profile has loaded. The result comes back through
        // onActivityResult with resultCode 6, because request code 1 is also the code used by the
        // gallery pick.
        if (userbean != null) {
            val fragment = ARouter.getInstance().build("/im/IMRedPacketFragment").navigation() as BaseFragment
            val bundle = Bundle()
            bundle.putParcelable("syUserBean", userbean)
            BaseFragmentActivity.startForResultFromFragment(this, fragment.javaClass.name, bundle, 1)
        }
    }

    /**
     * 初始化消息列表
     */
    private fun initAdapter(messages: List<IMChatMultipleEntity>) {
        // Bottom load-more is turned off and top up-fetch is turned on. Pulling at the top of the
        // list asks the presenter for older messages.
        chatListAdapter = IMChatMultiAdapter(messages)
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        listView.layoutManager = layoutManager
        chatListAdapter?.setEnableLoadMore(false)
        chatListAdapter?.setUpFetchEnable(true)
        chatListAdapter?.setUpFetchListener {
            mPresenter?.loadMoreMessages()
        }
        listView.adapter = chatListAdapter
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyBoard() {
        // Collapses the custom input panels first. The soft keyboard is then hidden only when the
        // IME is active and the focused view has a window token, since the token is needed to
        // address the window.
        inputView.hide()
        val imm = mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = mActivity.currentFocus
        if (imm.isActive && focusedView != null) {
            if (focusedView.windowToken != null) {
                imm.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * 选择默认相册
     */
    private fun selectPicFromLocal() {
        val intent: Intent
        // Below API 19 the picker is a GET_CONTENT chooser restricted to images, and newer
        // versions pick straight from external image storage. Both use request code 1.
        if (Build.VERSION.SDK_INT < 19) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        startActivityForResult(intent, 1)
    }

    /**
     * 拍照获取图片
     */
    private fun selectPicFromCamera() {
        // Without external storage there is nowhere to write the photo, so the method shows a
        // toast and returns before building the file.
        if (!MessageContentFormatter.isSdCardExist()) {
            Toast.makeText(activity, R.string.im_sd_card_does_not_exist, Toast.LENGTH_SHORT).show()
            return
        }
        // The file name is the current user id followed by the current milliseconds and ".jpg".
        // For example, user "abc" at 1234 ms gives "abc1234.jpg". mkdirs makes sure the image
        // directory exists before the camera writes to it.
        cameraFile = File(PathUtil.getInstance().imagePath, EMClient.getInstance().currentUser + System.currentTimeMillis() + ".jpg")
        cameraFile?.parentFile?.mkdirs()
        // The camera writes the full image to the URI passed as EXTRA_OUTPUT rather than returning
        // it in the result. Request code 0 routes the result to the camera branch.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, MessageContentFormatter.getUriForFile(context!!, cameraFile!!)), 0)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list every time the screen resumes, including after returning from the
        // camera, the gallery, the preview or the red-packet page.
        mPresenter?.refreshMessages()
    }

    /**
     * RESULT_OK results are split by request code: 0 is the camera and 1 is the gallery. The other
     * result codes are checked whatever the request code was: 4 retakes the photo, 5 re-picks from
     * the gallery, 3 sends the previewed path from "localUrl", and 6 sends a red packet with the
     * returned amount.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils2.log("onActivityResult  requestCode=$requestCode resultCode=$resultCode data=$data ")
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 ->
                    if (cameraFile != null && cameraFile!!.exists()) {
                        openPreview(cameraFile!!.absolutePath, requestCode)
                    }
                // selectedImage and localUrl both hold the same returned URI. The preview opens
                // only when a non-empty file path could be resolved from it.
                1 -> if (data != null) {
                    val selectedImage = data.data
                    val localUrl = data.data
                    val filePath = getPicFromUri(localUrl)
                    if (selectedImage != null && !TextUtils.isEmpty(filePath)) {
                        openPreview(filePath!!, requestCode)
                    }
                }
            }
        } else if (resultCode == 4) {//重新拍照
            selectPicFromCamera()
        } else if (resultCode == 5) {//重新从相册选择
            selectPicFromLocal()
        } else if (resultCode == 3) {//选择照片
            val filePath = data?.getStringExtra("localUrl")
            if (!TextUtils.isEmpty(filePath)) {
                mPresenter?.sendImageMessage(filePath!!)
            }
        } else if (resultCode == 6) {//发送红包
            val amount = data?.getStringExtra("amount")
            LogUtils2.log("REQUEST_CODE_BACK_TO_SEND_RED_PACKET  amount=$amount")
            if (amount != null) {
                mPresenter?.sendRedPacket(amount)
            }
        }
    }

    /**
     * 图片预览
     */
    private fun openPreview(path: String, requestCode: Int) {
        // Passes the original request code and the local path to the preview. The preview answers
        // on request 2 with result code 3, 4 or 5.
        val intent = Intent(activity, PreviewPhotoActivity::class.java)
        intent.putExtra("requestCode", requestCode)
        intent.putExtra("localUrl", path)
        startActivityForResult(intent, 2)
    }

    /**
     * 获取系统相册中图片的路径
     */
    private fun getPicFromUri(uri: Uri): String? {
        // The lookup starts from uri.path as a fallback. With a cursor, the result is the DATA
        // column of the first row, or null when there is no row or no such column. Without a
        // cursor, the fallback path is kept.
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val contentResolver = activity?.contentResolver
        val cursor = contentResolver?.query(uri, filePathColumn, null, null, null)
        var picturePath: String? = uri.path
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            picturePath = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            // Shows a toast when the column is null or holds the literal text "null". The value is
            // still returned, and the caller filters out empty paths.
            if (picturePath == null || picturePath == "null") {
                ToastUtils2.showToast(R.string.im_cant_find_pictures)
                return picturePath
            }
        } else {
            // With no cursor, the toast is shown only when no file exists at the URI's own path.
            if (!File(picturePath).exists()) {
                ToastUtils2.showToast(R.string.im_cant_find_pictures)
                return picturePath
            }
        }
        return picturePath
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        LogUtils2.log("MessageListFragment  $message")
        
        when (message.type) {
            // Voice-recording state events only update the hint text shown by the input layout.
            EventCodes.EventCode.soundRecording, EventCodes.EventCode.soundCancel, EventCodes.EventCode.soundShortWarning -> {
                inputView.setSoundStateText(message.type)
            }
            EventCodes.EventCode.emMessage -> {
                // The cast assumes every event of type emMessage is an EMMessageEvent. Any other
                // class posted with that type would throw here.
                val emMessageEvent = message as EMMessageEvent
                mPresenter?.handleMessage(emMessageEvent.message)
            }
            EventCodes.EventCode.reloadMessages -> mPresenter?.reloadMessages()
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChange(loginEvent: LoginChangeEvent) {
        LogUtils2.log("IMChatFragment", "onLoginChange $loginEvent")
        // A logout notice closes the chat through onBackPressed, so the state-changed event is
        // still posted.
        if (!loginEvent.login) {
            ToastUtils2.show("该帐号在其他设备登录，请重新登录")
            onBackPressed()
        }
    }

    override fun onMessageRecalled(list: MutableList<EMMessage>?) {
        LogUtils2.log(" onMessageRecalled  $list")
        // Recall, change, delivery and read callbacks all refresh the whole list instead of
        // patching single items.
        mPresenter?.refreshMessages()
    }

    override fun onMessageChanged(emMessage: EMMessage?, o: Any?) {
        LogUtils2.log(" onMessageChanged  $emMessage")
        mPresenter?.refreshMessages()
    }

    override fun onCmdMessageReceived(list: MutableList<EMMessage>?) {
        // Command messages are only logged and never change the list.
        LogUtils2.log(" onCmdMessageReceived  $list")
    }

    override fun onMessageReceived(messages: MutableList<EMMessage>) {
        LogUtils2.log(" onMessageReceived  $messages")
        // New messages go to the presenter. IMMessageStateChanged is then posted so that other
        // screens can update their own message state.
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

    override fun onMessagesReturn(messages: List<IMChatMultipleEntity>) {
        LogUtils2.log(" onMessagesReturn  $messages")
        // Only the first batch builds the adapter. Every batch, the first one included, then
        // replaces the adapter's whole data and jumps to the last item. For example, 20 messages
        // scroll to position 19.
        if (chatListAdapter == null) {
            initAdapter(messages)
        }
        chatListAdapter?.setNewData(messages)
        listView.scrollToPosition(messages.size - 1)
    }

    override fun onErrorOccur(e: Throwable) {
        LogUtils2.log(" onErrorOccur  $e")
        // Only SDK exceptions show a message to the user. Any other error is only logged.
        if (e is HyphenateException) {
            MessageContentFormatter.showErrorMessage()
        }
    }

    override fun onUserInfoLoaded(userInfo: SyUserBean?) {
        // A null profile is ignored, so userbean and the title keep their earlier values.
        if (userInfo == null) {
            return
        }
        userbean = userInfo
        initViewWithData(userbean)
    }

    private fun initViewWithData(userInfo: SyUserBean?) {
        // Falls back to the "聊天中" title when there is no profile or no username.
        titleBar.setTitle(userInfo?.username ?: "聊天中")
    }

    /**
     * Every click collapses the input panel first. Back navigates to the main screen when the chat
     * is the only activity, then goes through onBackPressed.
     */
    override fun onClick(v: View) {
        inputView.hide()
        when (v.id) {
            R.id.left_layout -> {
                //聊天页为唯一页面时返回主页面
                if (EasyUtils.isSingleActivity(activity!!)) {
                    RouterHelper.navigate("/app/MainActivity")
                }
                onBackPressed()
            }
            R.id.im_tv_delete_concern -> {
                // Without a network connection the click is dropped silently and the sheet stays
                // open.
                if (!NetworkUtils2.isNetworkAvailable()) {
                    return
                }
                // Following happens at once, while unfollowing needs a confirmation dialog.
                // Blocking below is the reverse: unblocking happens at once and blocking is
                // confirmed.
                if (!isConcern) {
                    mPresenter?.addConcern()
                } else {
                    CommonDialog(mActivity)
                        .setMessage("取消关注后将不能在关注列表中找到对方，是否确认")
                        .setLeftText("取消")
                        .setLeftListener { }
                        .setRightText("确认")
                        .setRightListener { mPresenter?.cancelConcern() }
                        .show()
                }
                // The sheet is dismissed right away, even while the confirmation dialog is still
                // waiting for an answer.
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
                        .setMessage("拉黑后不会再收到对方消息，是否确认")
                        .setLeftText("取消")
                        .setRightText("确定")
                        .setLeftListener { }
                        .setRightListener { mPresenter?.addBlackFriend() }
                        .show()
                }
                bottomSheetDialog?.dismiss()
            }
            R.id.im_tv_report -> {
                if (!NetworkUtils2.isNetworkAvailable()) {
                    return
                }
                (ARouter.getInstance().build("/feedback/load").navigation() as FeedBackService).open(mActivity, 2)
                bottomSheetDialog?.dismiss()
            }
            R.id.im_tv_cancel -> bottomSheetDialog?.dismiss()
            R.id.right_layout -> {
                val prepareFragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()
                val fragment = prepareFragment as? BaseFragment
                if (fragment != null) {
                    val bundle = Bundle()
                    // Opens the partner's profile page. The user id falls back to 0 when the
                    // profile is not loaded or has no id.
                    bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, userbean?.userid?:0)
                    BaseFragmentActivity.startWithArguments(mActivity, fragment.javaClass.name, bundle)
                }
            }
        }
    }

    /**
     * 显示举报和好友列表
     */
    private fun showBottomDialog() {
        // Builds the sheet only once and registers this fragment as the listener for follow,
        // report and cancel. The design bottom-sheet container is made transparent so that the
        // custom layout's own background shows through.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context!!)
            val contentView = LayoutInflater.from(mActivity).inflate(R.layout.im_layout_dialog_bottom_sheet, null)
            contentView.findViewById<TextView>(R.id.im_tv_delete_concern).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.im_tv_report).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.im_tv_cancel).setOnClickListener(this)
            bottomSheetDialog!!.setContentView(contentView)
            val parent = bottomSheetDialog!!.delegate.findViewById<View>(R.id.design_bottom_sheet)!! as FrameLayout
            parent.setBackgroundColor(activity!!.resources.getColor(android.R.color.transparent))
        }
        // On every show, the follow and block labels are refreshed from the current flags. The
        // block item gets its click listener only here.
        val concernView = bottomSheetDialog?.findViewById<TextView>(R.id.im_tv_delete_concern)!!
        concernView.text = if (isConcern) "取消关注" else "关注"
        concernView.setOnClickListener(this)
        val defriendView = bottomSheetDialog?.findViewById<TextView>(R.id.im_tv_defriend)!!
        defriendView.text = if (isBlackFriend) "取消拉黑" else "拉黑"
        defriendView.setOnClickListener(this)
        bottomSheetDialog?.show()
    }

    /**
     * Teardown mirrors initView: the presenter is detached and EventBus unregistered, so that no
     * callback reaches a destroyed view. Any voice message still playing is stopped before the
     * view goes away.
     */
    override fun onDestroyView() {
        mPresenter?.detachView()
        EventBusHelper.unRegister(this)
        VoicePlayer.getInstance(context!!).stop()
        super.onDestroyView()
    }

    /**
     * HTTP state responses are ignored by this screen.
     */
    override fun httpStateResponse(type: Int, success: Boolean) {}
}
