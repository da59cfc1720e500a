/*
 * Shows a voice room's settings (name, notice, greeting, two icons, password, background and mic
 * layout) and saves changes through the presenter's roomUpdate. initView reads the RoomBean and
 * role from the launching intent, fills the screen with showRoomInfo, then wires each row to an
 * ARouter screen, a photo picker or the password dialog. Results come back in onActivityResult:
 * text edits update both the labels and mRoomBean, background picks are sent at once, and picked
 * images go through imgCheck, whose answer arrives in showImgCheck before updateRoom uploads.
 * mRoomBean is shared by all of these paths, and mPhotoTag tells the image path which icon slot
 * was tapped.
 */
package com.draretec.voice.voice.lib.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.IconSelectBottomSheet
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.RoomBgBean
import com.draretec.voice.voice.lib.bean.RoomPassword
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.RoomInfoPasswordDialog
import com.draretec.voice.voice.lib.ui.contact.RoomInfoContact
import com.draretec.voice.voice.lib.ui.presenter.RoomInfoPresenter
import com.suke.widget.SwitchButton

@Route(path = "/voice/RoomInfoActivity")
class RoomInfoActivity : BaseMVPActivity<RoomInfoPresenter>() , RoomInfoContact.View {
    /**
     * Set in initView from the intent; every later click, result and presenter call reads it, so
     * it must not be touched before initView runs.
     */
    private lateinit var mRoomBean: RoomBean
    /**
     * Set when the password dialog submits and cleared by setUpdatePassword; while true,
     * cancelling the dialog leaves the switch on.
     */
    private var isUpdatePassword = false
    /**
     * Holds the view id of the icon row last tapped (rooninfoLyIcon or rooninfoLyIcon169), not a
     * position, and is compared against those ids when the picker returns.
     */
    var mPhotoTag = 0 //点中第几项
    /**
     * Current background index, kept in step by setRoomBackGround and passed to the background
     * picker so it can show the current choice.
     */
    private var mBackGround = 0 //背景
    private var mRole = 2  //默认游客
    private var mIconSelectBottomSheet: IconSelectBottomSheet? = null

    private val TAG = RoomInfoActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initPhotoError()
    }
    // Installs a fresh VM policy so file URIs can be handed to the camera/photo apps
    @SuppressLint("NewApi")
    private fun initPhotoError() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    override fun provideLayout(): Int {
        return R.layout.activity_room_info
    }


    /**
     * Each view below is looked up on first use, so none may be read before the layout from
     * provideLayout is in place.
     */
    private val rooninfoTvName by lazy {
        findViewById<TextView>(R.id.rooninfo_tv_name)
    }

    private val rooninfoTvNotice by lazy {
        findViewById<TextView>(R.id.rooninfo_tv_notice)
    }

    private val rooninfoTvWelcome by lazy {
        findViewById<TextView>(R.id.rooninfo_tv_welcome)
    }

    private val rooninfoIvIcon by lazy {
        findViewById<ImageView>(R.id.rooninfo_iv_icon)
    }

    private val rooninfoTvManager by lazy {
        findViewById<TextView>(R.id.rooninfo_tv_manager)
    }

    private val rooninfoLyName by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_name)
    }
    var lock: String = ""

    private val rooninfoLyNotice by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_notice)
    }

    private val rooninfoLyWelcome by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_welcome)
    }

    private val rooninfoLyIcon by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_icon)
    }
    private val rooninfoLyManager by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_manager)
    }
    private val rooninfoLyBan by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_ban)
    }
    private val rooninfoLyProhibit by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_prohibit)
    }
    private val rooninfoLyAddPassword by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_add_password)
    }
    private val rooninfoSwitchAddPassword by lazy {
        findViewById<SwitchButton>(R.id.rooninfo_switch_add_password)
    }

    private val rooninfoLyEditPassword by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_edit_password)
    }
    private val rooninfoTvEditPassword by lazy {
        findViewById<TextView>(R.id.rooninfo_tv_edit_password)
    }

    var mPhotoPath = ""

    private val rooninfoLyIcon169 by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_icon169)
    }

    private val rooninfoIvIcon169 by lazy {
        findViewById<ImageView>(R.id.rooninfo_iv_icon169)
    }
    var mPhotoPath169 = ""
    private val rooninfoLyEditMic by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_mic)
    }

    private val rooninfoSpinner by lazy {
        findViewById<Spinner>(R.id.roominfo_spinner)
    }


    //房间配置人数相关
    var micConfig = ""
    /**
     * The spinner position indexes this list, so its order must match the spinner's entries, e.g.
     * position 1 gives "1+8".
     */
    private var micList = listOf("1+6","1+8")

    private val rooninfoLyBg by lazy {
        findViewById<RelativeLayout>(R.id.rooninfo_ly_bg)
    }
    private val rooninfoIvBg by lazy {
        findViewById<ImageView>(R.id.rooninfo_iv_bg)
    }
    private val roomInfoTopRightIv: ImageView by lazy {
        findViewById<ImageView>(R.id.room_info_top_right_iv)
    }
    private val roomInfoTopTitle: TextView by lazy {
        findViewById<TextView>(R.id.room_info_top_mid_tv)
    }
    private val roomInfoTopLeftIv: ImageView by lazy {
        findViewById<ImageView>(R.id.room_info_top_left_iv)
    }
    private val roomInfoTopRightTv: TextView by lazy {
        findViewById<TextView>(R.id.room_info_top_right_tv)
    }

    override fun initView() {
        super.initView()

        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .keyboardEnable(true)
            .init()

        getMPresenter()?.attachView(this)

        // mRoomBean must be set before showRoomInfo and onResume, which both use its id.
        mRoomBean = intent.getParcelableExtra<RoomBean>(RoomConstants.ROOM_KEY_INTENT_BEAN)
        mRole = intent.getIntExtra(RoomConstants.ROOM_KEY_ROOM_ROLE, 2)

        if (mRole == 2) {
            rooninfoLyManager.visibility = View.GONE
        }
        // Runs before the switch listener below is attached, so setting the switch from the loaded
        // lock state sends no update.
        showRoomInfo(mRoomBean)
        roomInfoTopLeftIv.setOnClickListener {
            finish()
        }
        roomInfoTopRightTv.visibility = View.GONE
        // Each edit type passed here is matched again in setEditResultValue to decide which label
        // and bean field take the returned text.
        rooninfoLyName.setOnClickListener {
            //房间名
            gotoEditActivity(RoomConstants.ROOM_INFO_ADMIN)
        }
        rooninfoLyNotice.setOnClickListener {
            //公告
            gotoEditActivity(RoomConstants.ROOM_INFO_BAN)
        }
        rooninfoLyWelcome.setOnClickListener {
            //欢迎语
            gotoEditActivity(RoomConstants.ROOM_INFO_COVER)
        }
        rooninfoLyIcon.setOnClickListener {
            //头像
            mPhotoTag = rooninfoLyIcon.id
            // Configures the picker for this slot before the sheet appears; the 16:9 row below
            // uses initImagePicker169 instead.
            PhotoUtils.initImagePicker(true)
            showIconDialog()
        }
        rooninfoLyIcon169.setOnClickListener {
            mPhotoTag = rooninfoLyIcon169.id
            PhotoUtils.initImagePicker169(true)
            showIconDialog()
        }
        rooninfoLyManager.setOnClickListener {
            //管理员设置
            gotoManageActivity(RoomConstants.ROOM_INFO_MANAGE_CODE)
        }
        rooninfoLyProhibit.setOnClickListener {
            //房间禁言列表
            gotoManageActivity(RoomConstants.ROOM_INFO_NAME)
        }
        rooninfoLyBan.setOnClickListener {
            //房间黑名单列表
            gotoManageActivity(RoomConstants.ROOM_INFO_NOTICE)
        }

        // Turning the switch on opens the password dialog and only contacts the server once a
        // password is submitted; turning it off hides the row and clears the old password.
        rooninfoSwitchAddPassword.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    lock = "1"
                    rooninfoLyEditPassword.visibility = View.VISIBLE
                    val dialog =
                        RoomInfoPasswordDialog(this@RoomInfoActivity)
                    dialog.setCallback(object :
                        RoomInfoPasswordDialog.Callback {
                        override fun onSetPasswordListener(password: String) {
                            isUpdatePassword = true
                            // Only the password slot is filled, and -1 goes where
                            // setRoomBackGround passes the background index.
                            getMPresenter()?.roomUpdate(
                                mRoomBean.id,"",
                                "",
                                "",
                                "","","",password,-1)
                        }
                    })
                    dialog.setOnCancleCallback(object :
                        RoomInfoPasswordDialog.onCanceCallback {
                        override fun onCanceCallback() {
                            // If no password was submitted, cancelling rolls the switch and row
                            // back to the unlocked state.
                            if (!isUpdatePassword) {
                                rooninfoSwitchAddPassword.setChecked(false)
                                lock = "0"
                                rooninfoLyEditPassword.visibility = View.GONE
                                rooninfoTvEditPassword.text = ""
                            }
                        }
                    })
                    dialog.show()
                } else {
                    lock = "0"
                    rooninfoLyEditPassword.visibility = View.GONE
                    rooninfoTvEditPassword.text = ""
                    // The password is only cleared on the server when the bean says the room is
                    // locked.
                    if (mRoomBean.lock == 1) {
                        getMPresenter()?.roomUpdate(
                            mRoomBean.id,"",
                            "",
                            "",
                            "","","","",-1)
                    }
                }
        }

        rooninfoLyEditPassword.setOnClickListener {
            gotoEditActivity(RoomConstants.ROOM_INFO_ROOM_BG)
        }
        rooninfoLyBg.setOnClickListener {
            // Started with request code ROOM_INFO_WELCOME, which onActivityResult matches to read
            // the chosen RoomBgBean.
            ARouter.getInstance()
                .build("/voice/RoomSelectBgActivity")
                .withInt(RoomConstants.ROOM_KEY_ROOM_BG, mBackGround)
                .navigation(this@RoomInfoActivity, RoomConstants.ROOM_INFO_WELCOME)
        }


        rooninfoSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The position indexes micList directly, so a position past its end would throw.
                micConfig = micList.get(position)
                Log.e("rooninfoSpinner",micConfig)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

    }

    override fun showRoomInfo(roombean: RoomBean) {
        rooninfoTvName.text = roombean.name
        rooninfoTvWelcome.text = roombean.greeting
        rooninfoTvNotice.text = roombean.desc
        // For a locked room the password itself is fetched separately and shown later through
        // showRoomPassword.
        if (roombean.lock == 1) { //有房间密码
            rooninfoSwitchAddPassword.setChecked(true)
            rooninfoLyEditPassword.visibility = View.VISIBLE
            getMPresenter()?.getRoomPassword(mRoomBean.id)
        } else {
            rooninfoSwitchAddPassword.setChecked(false)
            rooninfoLyEditPassword.visibility = View.GONE
        }
        // isUpdate is false here, so showing the loaded background records its index without
        // sending an update.
        setRoomBackGround(roombean.background, roombean.background_url, false)

        // Rooms of type 2 hide the background and notice rows; their password row is visible only
        // when debug mode is enabled.
        if (roombean.type == 2) {
            rooninfoLyBg.visibility = View.GONE
            rooninfoLyNotice.visibility = View.GONE
            if (SPManager.getDebugEnable()) {
                rooninfoLyAddPassword.visibility = View.VISIBLE
            } else {
                rooninfoLyAddPassword.visibility = View.GONE
            }

        } else {
            rooninfoLyBg.visibility = View.VISIBLE
            rooninfoLyNotice.visibility = View.VISIBLE
            rooninfoLyAddPassword.visibility = View.VISIBLE
        }

        ImageLoader.showCircleOrRoundedImg(roombean.icon, rooninfoIvIcon)
        ImageLoader.showCircleOrRoundedImg(
            roombean.picW16h9,
            rooninfoIvIcon169,
            4,
            R.drawable.base_default_image_169
        )
    }

    override fun showRoomInfoAdminNum(num: Int) {
        rooninfoTvManager.text = "$num"
    }

    override fun onResume() {
        super.onResume()
        // Re-queried on every resume, so the admin count is refreshed after returning from the
        // manage screen.
        getMPresenter()?.getRoomAdminerList(mRoomBean.id)
    }

    private fun gotoEditActivity(editType: Int) {
        // The request code ROOM_INFO_PASSWORD is what onActivityResult uses to hand the returned
        // data to setEditResultValue, whatever field was edited.
        ARouter.getInstance()
            .build("/voice/RoomInfoEditActivity")
            .withInt(RoomConstants.ROOM_KEY_EDIT_TYPE, editType)
            .withParcelable(RoomConstants.ROOM_KEY_INTENT_BEAN, mRoomBean)
            .navigation(this@RoomInfoActivity, RoomConstants.ROOM_INFO_PASSWORD)
    }

    private fun gotoManageActivity(manageType: Int) {
        ARouter.getInstance()
            .build("/voice/RoomInfoManageActivity")
            .withInt(RoomConstants.ROOM_KEY_MANAGE_TYPE, manageType)
            .withParcelable(RoomConstants.ROOM_KEY_INTENT_BEAN, mRoomBean)
            .navigation(this@RoomInfoActivity, RoomConstants.ROOM_INFO_PROHIBIT)
    }

    private fun showIconDialog() {
        // The sheet is created once and reused; its callback is replaced on every call.
        if (mIconSelectBottomSheet == null) {
            mIconSelectBottomSheet =
                IconSelectBottomSheet(
                    this@RoomInfoActivity
                )
        }

        mIconSelectBottomSheet?.setCallback(object : IconSelectBottomSheet.Callback {
            override fun onTVClick(view: View) {
                when (view.id) {
                    R.id.icon_select_camera -> {
                        // The boolean picks camera (true) or gallery (false); any tap on the sheet
                        // then dismisses it.
                        PhotoUtils.selectPhotoFromCamera(this@RoomInfoActivity, true)
                    }

                    R.id.icon_select_photo -> {
                        PhotoUtils.selectPhotoFromCamera(this@RoomInfoActivity, false)
                    }

                    else -> {
                    }
                }

                mIconSelectBottomSheet?.cancel()
            }
        })

        mIconSelectBottomSheet?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "" + requestCode)
        Log.e(TAG, "" + resultCode)
        if (resultCode == Activity.RESULT_OK && requestCode == RoomConstants.ROOM_INFO_PASSWORD) {
            // Data is force-unwrapped, so an OK result from the edit screen without an intent
            // would throw.
            setEditResultValue(data!!)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RoomConstants.ROOM_INFO_WELCOME) {
            val parcelableExtra =
                data?.getParcelableExtra<RoomBgBean>(RoomConstants.ROOM_KEY_ROOM_BG)
            if (parcelableExtra != null) {
                mBackGround = parcelableExtra.roomBg
                Log.e(TAG, "ROOM_KEY_ROOM_BG----$mBackGround")
                setRoomBackGround(mBackGround, parcelableExtra.background_img, true)
            }
        }
        // The image picker reports success with its own result code, not RESULT_OK, so this branch
        // is not gated on resultCode OK.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                if (requestCode == PhotoUtils.IMAGEPICKER_REQUEST_CODE) {
                    val list = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    if (list.isNotEmpty()) {
                        if (list.size >= 1) {
                            // Only the first picked image is used, and a tag that matches neither
                            // icon row sends nothing to imgCheck.
                            if (mPhotoTag == rooninfoLyIcon.id) {
                                mPhotoPath = list[0].path
                                getMPresenter()?.imgCheck(mPhotoPath)
                            } else if (mPhotoTag == rooninfoLyIcon169.id) {
                                mPhotoPath169 = list[0].path
                                getMPresenter()?.imgCheck(mPhotoPath169)
                            }
                        }
                        // An analytics event with the current user id is logged once for every
                        // non-empty pick, whichever slot it was for.
                        val map = mapOf(
                            "url" to "",
                            "userID" to SPManager.getCurrentUserInfo()?.userid.toString(),
                            "from" to "voiceroom"
                        )
                        UmengUtils.onEvent(this@RoomInfoActivity, "imagePorn", map)
                    }
                    Log.e("RoomInfoActivity", "$mPhotoPath---$mPhotoPath169")
                }
            }
        }
    }

    private fun setRoomBackGround(
        bg: Int,
        url: String = "",
        isUpdate: Boolean = false
    ) {
        Log.e("RoomInfoActivity", "setRoomBackGround---$bg")
        // Recorded before the lookup so even an unknown index is kept as given; the drawable falls
        // back separately.
        mBackGround = bg
        // Indexes 0 to 3 map to the four bundled backgrounds and anything else uses the first,
        // e.g. bg 2 gives iv_chatroom_bg_3 and bg 7 gives iv_chatroom_bg_1.
        val drawable = when (bg) {
            0 -> R.drawable.iv_chatroom_bg_1
            1 -> R.drawable.iv_chatroom_bg_2
            2 -> R.drawable.iv_chatroom_bg_3
            3 -> R.drawable.iv_chatroom_bg_4
            else -> R.drawable.iv_chatroom_bg_1
        }
        // Only a pick returned from the background screen saves to the server; the initial display
        // passes false.
        if (isUpdate) {
            getMPresenter()?.roomUpdate(
                mRoomBean.id,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                mBackGround,
                url
            )
        }
        url.run {
            // A non-empty URL is loaded remotely with the bundled drawable as the last argument;
            // an empty one shows the bundled drawable directly.
            if (isNotEmpty()) {
                ImageLoader.showCircleOrRoundedImg(url, rooninfoIvBg, 4, drawable)
            } else {
                ImageLoader.showLocalImg(drawable, rooninfoIvBg, 4, R.drawable.base_default_image)
            }
        }
    }

    private fun updateRoom() {
        // Sends both icon paths together, so the slot not just picked carries whatever earlier
        // value it holds, possibly empty.
        getMPresenter()?.roomUpdate(
            mRoomBean.id,"",mPhotoPath,mPhotoPath169, "","","","",-1)
    }


    private fun setEditResultValue(intent: Intent) {
        // With no edit type the default 0 is used and, unless a constant equals 0, no field
        // changes.
        val editType = intent.getIntExtra(RoomConstants.ROOM_KEY_EDIT_TYPE, 0)
        val editValue = intent.getStringExtra(RoomConstants.ROOM_KEY_EDIT_VALUE)
        Log.e(TAG, "" + editValue)
        // Each branch updates the label and mRoomBean together so the bean passed to later edit
        // screens carries the new value; a missing value throws at the force unwrap.
        if (editType == RoomConstants.ROOM_INFO_ADMIN) {
            rooninfoTvName.text = editValue
            mRoomBean.name = editValue!!
        } else if (editType == RoomConstants.ROOM_INFO_BAN) {
            rooninfoTvNotice.text = editValue
            mRoomBean.desc = editValue!!
        } else if (editType == RoomConstants.ROOM_INFO_COVER) {
            rooninfoTvWelcome.text = editValue
            mRoomBean.greeting = editValue!!
        } else if (editType == RoomConstants.ROOM_INFO_ROOM_BG) {
            mRoomBean.password = editValue!!
            rooninfoTvEditPassword.text = editValue
        }

    }

    override fun showRoomPassword(password:RoomPassword) {
        // Marks the bean locked and shows the fetched password as plain text in the edit row.
        mRoomBean.password = password.password
        mRoomBean.lock = 1
        rooninfoTvEditPassword.text = mRoomBean.password
    }

    override fun setUpdatePassword() {
        // Clearing the flag lets a later cancel of a new password dialog switch the lock back off
        // again.
        isUpdatePassword = false
    }

    override fun showImgCheck(isCheck: Boolean) {
        // A passed check uploads through updateRoom; a failed one clears only the path of the slot
        // named by mPhotoTag and shows a toast.
        when (isCheck) {
            true -> {
                updateRoom()
            }
            else -> {
                if (mPhotoTag == rooninfoLyIcon.id) {
                    mPhotoPath = ""
                } else if (mPhotoTag == rooninfoLyIcon169.id) {
                    mPhotoPath169 = ""
                }
                ToastUtils2.show("")
            }
        }
    }
}
