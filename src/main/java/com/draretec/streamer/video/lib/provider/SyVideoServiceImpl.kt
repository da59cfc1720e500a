/*
 * Sets up the Qiniu streaming SDK when the app starts. On request, it also reopens an anchor's
 * interrupted live room. It reads the resume JSON saved in VideoCacheStore, parses it into
 * AppResumeStreaming, and keeps it only if it belongs to the signed-in user. Then it routes to
 * /video/person with that room's id.
 */
package com.draretec.streamer.video.lib.provider

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.video.lib.bean.AppResumeStreaming
import com.draretec.video.lib.utils.VideoUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.SyVideoService
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.qiniu.pili.droid.streaming.StreamingEnv

/**
 * The video module's provider, which SyClient starts with the app: it sets up the streaming SDK,
 * and checkStreamingResume takes the anchor back to a live show of theirs that was interrupted.
 */
@Route(path = "/streamer/SyVideoServiceImpl")
class SyVideoServiceImpl : SyVideoService {

    /**
     * Empty, so only the Application overload below sets up the SDK.
     */
    override fun init(context: Context?) {
    }

    override fun init(application: Application) {
        StreamingEnv.init(application)
    }

    override fun checkStreamingResume(context: Context) {
        val saved = VideoUtils.VideoCacheStore.getResumeStreaming()
        // An empty string means no session was saved, so nothing opens.
        if (saved.isEmpty()) return
        val session = GsonUtils.jsonToBean(saved, AppResumeStreaming::class.java) ?: return
        // A session saved by another account on this device is ignored. Because uid is a non-null
        // Int, a null current user never matches either.
        if (session.uid != SPManager.getCurrentUserInfo()?.userid) return
        val bundle = Bundle()
        bundle.putString(RoomConstants.ROOM_KEY_ROOM_ID, session.rid)
        bundle.putString(RoomConstants.ROOM_KEY_ROOM_TYPE, "2")
        // The room travels in a Bundle under the key "data", with the room type as a String.
        ARouter.getInstance().build("/video/person").withBundle("data", bundle).navigation(context)
    }
}
