/*
 * A pre-broadcast screen where the user sets a stream title, opens beauty or room settings, closes
 * the host activity, or starts the stream. The host hands in the room and role through setRoomInfo
 * and a Callback through setCallback, and the start and beauty buttons forward to that callback.
 * On each resume, if a room is set, the presenter reloads the room info and returns it through
 * showRoomInfo, which replaces the stored room and may refresh the title field.
 */
package com.draretec.video.lib.ui.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.video.lib.R
import com.draretec.video.lib.ui.contact.VideoPrepareContact
import com.draretec.video.lib.ui.presenter.VideoPreparePresenter
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.widget.BaseClickImageView
import com.draretec.voice.message.center.lib.LoginManager
import com.draretec.voice.message.center.lib.bean.RoomBean
import com.draretec.voice.voice.lib.constant.C

class VideoPrepareFragment : BaseMVPFragment<VideoPreparePresenter>(), VideoPrepareContact.View {

    private val mBtnStart by lazy { findViewById(R.id.video_prepare_btn_start) as BaseClickImageView }
    private val mBtnBeauty by lazy { findViewById(R.id.video_prepare_btn_beauty) as BaseClickImageView }
    private val mBtnSetting by lazy { findViewById(R.id.video_prepare_tv_setting) as TextView }
    private val mBtnClose by lazy { findViewById(R.id.video_prepare_btn_close) as ImageView }
    private val mEtTitle by lazy { findViewById(R.id.video_prepare_et_title) as EditText }
    private val mLayoutSetting by lazy { findViewById(R.id.video_prepare_layout_setting) as RelativeLayout }

    private var mCallback: Callback? = null
    private var mRoomBean: RoomBean? = null
    /**
     * Role sent to the room settings screen; 2 is used whenever the host gives none, both here and
     * in setRoomInfo.
     */
    private var mRole: Int = 2

    override fun provideLayout(): Int = R.layout.fragment_video_prepare

    override fun onResume() {
        super.onResume()
        if (mRoomBean != null) {
            // The reload runs on every resume, including when the user comes back from the room
            // settings screen.
            presenter?.loadRoomInfo(mRoomBean?.id!!)
        }
    }

    override fun initView(rootView: View) {
        presenter?.attachView(this)

        mBtnStart.setOnClickListener {
            // The typed title is written into the room before it is forwarded; with no room set,
            // null is forwarded and the title is not kept.
            mRoomBean?.apply {
                this.name = mEtTitle.text.toString()
            }
            mCallback?.onStartStreaming(mRoomBean)
        }

        mBtnBeauty.setOnClickListener {
            mCallback?.onBeautyClick()
        }

        mBtnClose.setOnClickListener {
            mActivity.finish()
        }

        mBtnSetting.setOnClickListener {
            mRoomBean?.apply {
                // This edits the stored room itself, so the empty password stays in mRoomBean
                // after navigation.
                if (password == null)
                    password = ""
                ARouter.getInstance().build("/voice/RoomInfoActivity")
                        .withParcelable(C.ROOM_DATA, this)
                        .withInt(C.ROOM_ROLE, mRole)
                        .navigation()
            }
        }

        // The username is the default title, and showRoomInfo treats it as unedited and may
        // replace it.
        mEtTitle.setText(LoginManager.userInfo.username)
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    fun setRoomInfo(roomBean: RoomBean?, role: Int?) {
        this.mRoomBean = roomBean
        this.mRole = role ?: 2
    }

    override fun showRoomInfo(roombean: RoomBean) {
        // The previous name is read before replacement, so a field still showing it counts as
        // unedited: previous "A", field "A", new "B" gives "B", while a field showing "My show" is
        // kept.
        val shown = mRoomBean?.name
        this.mRoomBean = roombean
        // A title the user has typed is kept across reloads; otherwise the field shows the room
        // name (also a name changed in the room settings), or the username when it has none.
        val typed = mEtTitle.text.toString()
        if (typed.isEmpty() || typed == LoginManager.userInfo.username || typed == shown)
            mEtTitle.setText(if (roombean.name.isNullOrEmpty()) LoginManager.userInfo.username else roombean.name)
    }

    interface Callback {
        fun onStartStreaming(roomBean: RoomBean?)
        fun onBeautyClick()
    }
}
