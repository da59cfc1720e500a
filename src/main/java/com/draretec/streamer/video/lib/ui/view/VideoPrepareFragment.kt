/*
 * Shows a pre-broadcast screen where the user can edit the room title, and passes start and beauty
 * taps to a host-supplied Callback. The host sets the room and role through setRoomInfo. On each
 * resume the presenter refetches the room by id, and showRoomInfo replaces the held RoomBean and
 * title. The settings tap opens the room info screen through ARouter with the current bean and
 * role.
 */
package com.draretec.streamer.video.lib.ui.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.streamer.video.lib.ui.contact.VideoPrepareContact
import com.draretec.streamer.video.lib.ui.presenter.VideoPreparePresenter
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.widget.BaseClickImageView
import com.draretec.voice.streamer.R
import com.draretec.voice.voice.lib.constant.RoomConstants

class VideoPrepareFragment : BaseMVPFragment<VideoPreparePresenter>(),VideoPrepareContact.View{
    private val mBtnStart:BaseClickImageView by lazy {
        findView(R.id.video_prepare_btn_start) as BaseClickImageView
    }

    private val mBtnBeauty:BaseClickImageView by lazy {
        findView(R.id.video_prepare_btn_beauty) as BaseClickImageView
    }

    private val mBtnSetting:TextView by lazy {
        findView(R.id.video_prepare_tv_setting) as TextView
    }

    private val mBtnClose:ImageView by lazy {
        findView(R.id.video_prepare_btn_close) as ImageView
    }

    private val mEtTitle:EditText by lazy {
        findView(R.id.video_prepare_et_title) as EditText
    }

    private val mLayoutSetting:RelativeLayout by lazy {
        findView(R.id.video_prepare_layout_setting) as RelativeLayout
    }




    private var mCallback: Callback?=null
    fun setCallback(callback:Callback){
        mCallback = callback
    }

    private var mRoomBean: RoomBean?=null
    /**
     * The role falls back to 2 when setRoomInfo gets null, and the settings screen receives this
     * default if setRoomInfo was never called.
     */
    private var mRole:Int = 2
    fun setRoomInfo(roomBean: RoomBean?,role:Int?){
        this.mRoomBean = roomBean
        mRole = role?:2
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_video_prepare_new
    }

    override fun onResume() {
        super.onResume()
        // Copying to a local lets the null check smart-cast; the id is force-unwrapped, so a room
        // with a null id throws here.
        val room = mRoomBean
        if (room != null){

            mPresenter?.getRoomInfo(room.id!!)
        }
    }

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        mBtnStart.setOnClickListener {
            // The typed title is written into the held bean before it is passed on; with no bean,
            // the assignment is skipped and the callback receives null.
            mRoomBean?.name  =mEtTitle.text.toString()
            mCallback?.onStartStreaming(mRoomBean)
        }
        mBtnBeauty.setOnClickListener {
            mCallback?.onBeautyClick()
        }
        mBtnClose.setOnClickListener {
            mActivity.finish()
        }
        mBtnSetting.setOnClickListener {
            val roomBean = mRoomBean
            if (roomBean != null){
                // A null password is replaced with an empty string before the bean is parcelled
                // for the settings screen.
                if (roomBean.password == null){
                    roomBean.password = ""
                }
                ARouter.getInstance()
                    .build("/voice/RoomInfoActivity")
                    .withParcelable(RoomConstants.ROOM_KEY_INTENT_BEAN,roomBean)
                    .withInt(RoomConstants.ROOM_KEY_ROOM_ROLE,mRole)
                    .navigation()

            }
        }
        // Shows the title known when the view is built; showRoomInfo overwrites it once the
        // refetch returns.
        mEtTitle.setText(mRoomBean?.name)
    }

    override fun showRoomInfo(roombean: RoomBean) {
        this.mRoomBean = roombean
        mEtTitle.setText(mRoomBean?.name)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Callback{
        fun onStartStreaming(roomBean: RoomBean?)
        fun onBeautyClick()
    }
}
