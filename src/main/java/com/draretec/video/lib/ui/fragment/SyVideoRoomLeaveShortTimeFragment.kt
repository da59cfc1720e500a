/*
 * Inflates a single layout for BaseFragment and is reachable through an ARouter path; initView
 * binds no views and onDestroyView adds no work beyond the superclass.
 */
package com.draretec.video.lib.ui.fragment

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.video.lib.R
import com.draretec.voice.baselib.base.BaseFragment

/**
 *
 *  用于展示短时间离开
 */
@Route(path = "/video/SyVideoRoomLeaveShortTimeFragment")
class SyVideoRoomLeaveShortTimeFragment: BaseFragment(){

    override fun provideLayout(): Int {
        return R.layout.fragment_video_room_leave_short_time
    }

    override fun initView(rootView: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
