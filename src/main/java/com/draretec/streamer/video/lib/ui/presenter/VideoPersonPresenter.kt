/*
 * Drives a video room screen: it joins the room, starts or stops a live stream, sends a periodic
 * room heartbeat and updates the room title. joinRoom and getRoleList take mDirector from the
 * first jockeyList entry. startVideoLive and stopVideoLive compare mDirector with the current user
 * to pick their path. mRoomBean is filled by joinRoom and by updateRoomInfo responses, so
 * sendReplay and startRoomHeart do nothing until room data has arrived. Results reach callers only
 * through the block callbacks.
 */
package com.draretec.streamer.video.lib.ui.presenter

import com.draretec.streamer.video.lib.ui.contact.VideoPersonContact
import com.draretec.streamer.video.lib.ui.model.VideoPersonModel
import com.draretec.video.lib.bean.AppResumeStreaming
import com.draretec.video.lib.utils.VideoUtils
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.bean.JoinChannelEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class VideoPersonPresenter : BasePresenter<VideoPersonContact.View>(), VideoPersonContact.Presenter {

    /**
     * Returned by getRole; stays 2 until a joinRoom response with data replaces it.
     */
    private var mRole = 2

    private var mRoomBean: RoomBean? = null
    private val mModel = VideoPersonModel()
    private var mDirector: SyUserBean? = null
    private var mHeartTask: Disposable? = null

    override fun joinRoom(rid: String?, first: Boolean, block: (director: SyUserBean?) -> Unit) {
        // A null rid returns without ever calling block.
        rid ?: return

        // The result holds two responses: first carries the join data, which is posted as a
        // JoinChannelEvent and stored as room and role; second carries the role list.
        mModel.joinRoom(rid, MessageCenter.getCurrentUser().userid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {

                it.first.data?.let {
                    EventBus.getDefault().post(JoinChannelEvent(
                        it.roomInfo,
                        it,
                        true,
                        false))
                    mRoomBean = it.roomInfo
                    mRole = it.role
                    view?.onRoomInfo(it.roomInfo, first)
                }

                it.second.data?.let {
                    mDirector = it.jockeyList?.getOrNull(0)
                }

                // Runs even when both responses lack data, and then passes whatever mDirector
                // already held, possibly null.
                block(mDirector)
            }, Consumer { LogUtils2.log(it) })
    }

    override fun getPublishUrl(rid: String, block: (url: String) -> Unit) {
        // When offline it returns silently and block is never called.
        if (!NetworkUtils2.isConnected()) {
            return
        }
        mModel.getPublishUrl(rid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                it.data?.let {
                    block(it.url)
                }
            }, Consumer { LogUtils2.log(it) })
    }

    override fun startVideoLive(rid: String, title: String?, block: (url: String) -> Unit) {
        if (!NetworkUtils2.isConnected()) {
            return
        }

        // If the current user is already the first jockey, it only fetches a publish URL instead
        // of starting a new live.
        if (mDirector != null && mDirector?.userid == MessageCenter.getCurrentUser().userid) {
            getPublishUrl(rid, block)
        } else {
            mModel.startVideoLive(rid)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    it.data?.let {

                        // Resume data (room, user, start time in milliseconds) is saved before the
                        // URL is handed out, and the role list is then refreshed so mDirector
                        // follows the new state.
                        VideoUtils.VideoCacheStore.saveResumeStreaming(
                            AppResumeStreaming(
                                rid,
                                MessageCenter.getCurrentUser().userid,
                                System.currentTimeMillis()
                            ).toString()
                        )

                        block(it.url)

                        getRoleList(rid) {}
                    }
                }, Consumer {
                    // Code 4081 shows a fixed message, and other ApiException codes show the code
                    // with a generic failure text. Other errors are only logged.
                    if (it is ApiException) {
                        if (it.code == 4081) {
                            ToastUtils2.show("已有主播在直播")
                        } else {
                            ToastUtils2.show("${it.code}:操作失败")
                        }
                    }
                    LogUtils2.log(it)
                })
        }

        // Runs after either branch is started, without waiting for it. The title is sent only when
        // it is non-empty and differs from the current name: name "A" with title "B" updates, and
        // a null title skips. This request is not bound to the view.
        mRoomBean?.let {
            if (title != it.name && (!title.isNullOrEmpty())) {
                mModel.updateRoomInfo(rid, title, it)
                    .subscribe(Consumer {
                        it.data?.let {
                            mRoomBean = it
                        }
                    }, Consumer { LogUtils2.log(it) })
            }
        }
    }

    override fun getRoleList(rid: String, block: (user: SyUserBean?) -> Unit) {
        mModel.getRoleList(rid)
            .`as`(view!!.bindAutoDispose())
            .subscribe(Consumer {
                it.data?.let {
                    mDirector = it.jockeyList?.getOrNull(0)
                    block(mDirector)
                }
            }, Consumer { LogUtils2.log(it) })
    }

    override fun stopVideoLive(rid: String, block: () -> Unit) {
        if (!NetworkUtils2.isConnected()) {
            return
        }

        // Only the first jockey stops the stream. Anyone else gets block immediately.
        if (mDirector != null && mDirector?.userid == MessageCenter.getCurrentUser().userid) {
            mModel.stopVideoLive(rid)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    // 清空保存的推流信息
                    VideoUtils.VideoCacheStore.saveResumeStreaming("")
                    MessageCenter.onStopVideoLive(rid)

                    // block fires one second after the stop succeeds, on the main thread, and only
                    // while the view binding is alive.
                    io.reactivex.Observable
                        .timer(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(view!!.bindAutoDispose())
                        .subscribe(Consumer{
                            block()
                        }, Consumer { LogUtils2.log(it) })
                }, Consumer { LogUtils2.log(it) })
        } else {
            block()
        }
    }

    override fun getRole() = mRole

    override fun sendReplay() {
        // Without a loaded room id nothing is sent.
        mRoomBean?.let {
            it.id?.run {
                MessageCenter.sendReplay(this)
            }
        }
    }

    override fun startRoomHeart() {
        // Disposing first keeps a repeated call from running two heartbeat timers at once.
        stopRoomHeart()
        mRoomBean?.let {
            it.id?.run {
                // Every 10 seconds it sends a heartbeat for the saved room id and current user,
                // and that request's results and errors are ignored.
                mHeartTask = Observable.interval(10, TimeUnit.SECONDS).subscribe(Consumer {
                    LogUtils2.log("startRoomHeart : $it")
                    mModel.sendRoomHeart(this, MessageCenter.getCurrentUser().userid)
                        .subscribe(Consumer {}, Consumer {})
                }, Consumer {
                    LogUtils2.log(it)
                })
            }
        }
    }

    override fun stopRoomHeart() {
        mHeartTask?.apply {
            // mHeartTask is cleared only when it was still active. An already disposed task stays
            // referenced until startRoomHeart replaces it.
            if (!isDisposed) {
                dispose()
                mHeartTask = null
            }
        }
    }
}
