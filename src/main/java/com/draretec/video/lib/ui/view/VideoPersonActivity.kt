/*
 * Runs the host side of a single-person live video stream: camera frames are encoded and pushed by
 * the Qiniu streaming manager, and each preview texture can first pass through a TuSDK filter
 * engine for skin, face-shape and colour effects. initView builds the manager, which is resumed
 * after the permission check and in the joinRoom callback of onResume; the presenter supplies
 * publish URLs and room data, and onStateChanged swaps the prepare and room fragments as the
 * stream changes state. The filter engine follows the GL surface: it is built in onSurfaceCreated
 * and released when the surface or its EGL context is destroyed. The state, useCameraFront and
 * enableProcess fields are shared by the lifecycle methods, the streaming callbacks and the frame
 * callbacks. Leaving destroys the manager before the base finish runs, and when a channel is known
 * this happens only after the presenter's stopVideoLive callback.
 */
package com.draretec.video.lib.ui.view

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.qiniu.pili.droid.streaming.AVCodecType
import com.qiniu.pili.droid.streaming.AudioSourceCallback
import com.qiniu.pili.droid.streaming.CameraStreamingSetting
import com.qiniu.pili.droid.streaming.MediaStreamingManager
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting
import com.qiniu.pili.droid.streaming.StreamStatusCallback
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback
import com.qiniu.pili.droid.streaming.StreamingProfile
import com.qiniu.pili.droid.streaming.StreamingSessionListener
import com.qiniu.pili.droid.streaming.StreamingState
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.BeautyConfig
import com.draretec.video.lib.bean.ReplayBean
import com.draretec.streamer.video.lib.ui.contact.VideoPersonContact
import com.draretec.streamer.video.lib.ui.presenter.VideoPersonPresenter
import com.draretec.streamer.video.lib.ui.view.VideoPrepareFragment
import com.draretec.video.lib.utils.NetworkChangeUtils
import com.draretec.video.lib.utils.VideoUtils as VideoSettings
import com.draretec.video.lib.widget.CameraPreviewFrameView
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.LogUtils2 as Logger
import com.draretec.voice.baselib.util.ToastUtils2 as Toaster
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.message.center.lib.MessageCenter as UserManager
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.permission.LePermission
import com.draretec.voice.permission.PermissionsListener
import com.draretec.voice.permission.PermissionsReport
import com.draretec.voice.voice.lib.bean.LeaveChannelEvent
import com.draretec.voice.voice.lib.bean.OpenSingleRoomEvent
import com.draretec.voice.voice.lib.bean.ShowFloatViewEvent
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.service.ChatRoomService

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.nio.ByteBuffer
import java.nio.IntBuffer
import java.util.concurrent.TimeUnit

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.lasque.tusdk.api.engine.TuSdkFilterEngine
import org.lasque.tusdk.api.engine.TuSdkFilterEngineImpl
import org.lasque.tusdk.core.api.engine.TuSdkEngineProcessor
import org.lasque.tusdk.core.seles.SelesEGLContextFactory
import org.lasque.tusdk.core.seles.tusdk.FilterWrap
import org.lasque.tusdk.core.struct.TuSdkSize
import org.lasque.tusdk.core.type.ColorFormatType
import org.lasque.tusdk.core.utils.JVMUtils
import org.lasque.tusdk.core.utils.hardware.CameraConfigs
import org.lasque.tusdk.core.utils.hardware.InterfaceOrientation
import org.lasque.tusdk.core.utils.image.ImageOrientation
import org.lasque.tusdk.video.editor.TuSdkMediaEffectData
import org.lasque.tusdk.video.editor.TuSdkMediaFilterEffectData
import org.lasque.tusdk.video.editor.TuSdkMediaPlasticFaceEffect
import org.lasque.tusdk.video.editor.TuSdkMediaSkinFaceEffect

/**
 * The activity implements the manager's and camera view's callback interfaces itself.
 * initStreaming registers it as the state, session, surface-texture and preview callback, so those
 * SDK events land in the methods below.
 */
@Route(path = "/video/person")
class VideoPersonActivity : BaseMVPActivity<VideoPersonPresenter>(), AudioSourceCallback, StreamStatusCallback, StreamingPreviewCallback,
    StreamingSessionListener, StreamingStateChangedListener, SurfaceTextureCallback, VideoPersonContact.View, CameraPreviewFrameView.Listener {

    /**
     * The view is created on first access, which happens when initStreaming hands it to the
     * manager. The listener and the TuSDK EGL context factory are attached at that moment, so both
     * are in place before the manager uses the view.
     */
    private val cameraView: CameraPreviewFrameView by lazy {
        findViewById<CameraPreviewFrameView>(R.id.person_video_camera).apply {
            setListener(this@VideoPersonActivity)
            setEGLContextFactory(TuSDKEGLContextFactory())
        }
    }

    /**
     * Container in which the prepare fragment and, later, the room fragment replace each other.
     */
    private val layoutController: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.person_video_controller_container)
    }

    /**
     * Holds the beauty fragment and is shown in place of layoutController while that panel is
     * open.
     */
    private val layoutFloatController: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.person_video_container)
    }

    /**
     * Countdown overlay driven by startCountdown; tvTime and tvTimeTip inside it show the
     * remaining seconds.
     */
    private val layoutMask: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.person_video_mask)
    }

    private val tvTime: TextView by lazy {
        findViewById<TextView>(R.id.person_video_mask_tv_time)
    }

    private val tvTimeTip: TextView by lazy {
        findViewById<TextView>(R.id.person_video_mask_tv_tip)
    }

    /**
     * Registered with netChangeCallback in onResume and unregistered in onPause, so network
     * changes are handled only between those two calls.
     */
    private val networkChangeUtils: NetworkChangeUtils
            by lazy { NetworkChangeUtils() }

    /**
     * Null until the first STREAMING state creates it. It is reset to null on IOERROR so that the
     * next STREAMING builds a fresh one, and onBackPressed delegates to it only while it is added.
     */
    private var streamingFragment: VideoRoomFragment? = null
    /**
     * Built during construction, while roomBean is still null. onRoomInfo and the IOERROR branch
     * replace it with a new instance that picks up the current roomBean.
     */
    private var prepareFragment: VideoPrepareFragment = createPrepareFragment()
    /**
     * Created once with the activity. Because filterEngine is still null when this initializer
     * runs, the engine is handed to the fragment later, in onSurfaceCreated.
     */
    private var beautyFragment: VideoBeautyFilterFragment = createBeautyFragment()

    /**
     * Created in initStreaming and destroyed by finish, by leaveDirectly or by an
     * OpenSingleRoomEvent of another type.
     */
    private var mediaStreamingManager: MediaStreamingManager? = null

    /**
     * The same profile object is reused for every start; startStreaming and resumeStartStreaming
     * only swap its publish URL and push it back to the manager.
     */
    private var streamingProfile: StreamingProfile? = null
    private var cameraSetting: CameraStreamingSetting? = null

    /**
     * Last streaming state this activity acted on. Only SHUTDOWN, STREAMING and IOERROR are
     * stored, and the value decides whether READY means a reconnect and whether STREAMING is a
     * fresh start. Example: UNKNOWN followed by STREAMING shows the start toast and sends the
     * replay, while IOERROR followed by STREAMING does neither.
     */
    private var state: StreamingState = StreamingState.UNKNOWN

    /**
     * Affects the encoded stream only, because initStreaming turns the preview mirror off. It is
     * loaded from the saved setting, written back by onMirrorClick, and marked volatile so a write
     * on one thread is seen by reads on another.
     */
    @Volatile
    private var mirrorEnable: Boolean = VideoSettings.isMirrorEnabled()
    /**
     * Camera currently in use. Switcher flips it before asking for the switch, and
     * prepareFilterEngine and the CAMERA_SWITCHED branch read it.
     */
    private var useCameraFront: Boolean = true
    /**
     * Gate read by onPreviewFrame and onDrawFrame; when it is false, frames skip the filter engine
     * unchanged. destroyFilterEngine clears it first, and prepareFilterEngine and READY set it
     * again. After a camera switch it follows useCameraFront, so the back camera is streamed
     * unfiltered.
     */
    @Volatile
    private var enableProcess: Boolean = true
    /**
     * Passed to presenter.joinRoom and cleared only in the onResume join callback, so every later
     * join passes false.
     */
    private var first = true
    private var roomBean: RoomBean? = null
    /**
     * Room id read from the launching intent. When it is null, onResume leaves at once and the
     * start and resume paths do nothing.
     */
    private var channel: String? = null

    /**
     * A getter, so every use reads the presenter again and each call stays null-safe.
     */
    private val presenter get() = getMPresenter()

    override fun provideLayout() = R.layout.activity_person_video_push

    override fun initView() {
        super.initView()

        // Full-screen layout with light status-bar text on a black bar.
        ImmersionBar.with(this)
            .fullScreen(true)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.color_000000).init()

        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)?.hideFloatView()
        // Both posts happen before register, so this activity does not receive its own
        // OpenSingleRoomEvent; later events with any type other than "2" close it through
        // onReceiveOpenRoomEvent.
        EventBus.getDefault().post(ShowFloatViewEvent(null))
        EventBus.getDefault().post(OpenSingleRoomEvent("2"))
        EventBus.getDefault().register(this)

        presenter?.attachView(this)

        // The loading state stays until onRoomInfo calls showContent.
        mStateLayout.showLoading(false)
        // The room id is read from the bundle stored under the "data" extra.
        channel = intent.getBundleExtra("data").getString(RoomConstants.ROOM_KEY_ROOM_ID)
        // The manager is built and prepared here but not resumed; resuming comes from the
        // permission check below or from the joinRoom callback in onResume.
        initStreaming()

        // The manager is resumed only once the permissions are granted, so the camera is not opened
        // before consent.
        LePermission.with(this).withPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
            .withListener(object : PermissionsListener {
                override fun onPermissionsChecked(report: PermissionsReport) {
                    if (report.areAllPermissionsGranted()) mediaStreamingManager?.resume()
                }
            }).start()

    }

    /**
     * Builds the profile and the camera and microphone settings, then creates and prepares the
     * manager. prepare runs before the listeners are set and before anything can call resume.
     */
    private fun initStreaming() {
        streamingProfile = StreamingProfile()
        streamingProfile!!.setVideoQuality(22)
            .setAudioQuality(20)
            .setEncodingSizeLevel(3)
            .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
            .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT)

        val audioProfile = StreamingProfile.AudioProfile(44100, 98304)

        val videoProfile = StreamingProfile.VideoProfile(
            20, 1638400, 60,
            StreamingProfile.H264Profile.HIGH
        )
        // The explicit video and audio profiles go onto the same profile object that carries the
        // quality levels set above.
        streamingProfile!!.setAVProfile(StreamingProfile.AVProfile(videoProfile, audioProfile))
        cameraSetting = CameraStreamingSetting()
        cameraSetting!!.setFocusMode("auto")
        cameraSetting!!.setCameraId(1)
        cameraSetting!!.setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
        cameraSetting!!.setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
        cameraSetting!!.setBuiltInFaceBeautyEnabled(false)
        cameraSetting!!.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY)
        val micSetting = MicrophoneStreamingSetting()
        // Bluetooth SCO is enabled so audio can be captured from a Bluetooth headset microphone.
        micSetting.setBluetoothSCOEnabled(true)

        // Hardware video encoding with a surface as input, plus hardware audio encoding. Frames
        // reach the encoder through the surface-texture callbacks below, which is where the filter
        // engine is applied.
        mediaStreamingManager = MediaStreamingManager(
            this, cameraView, AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC
        )
        mediaStreamingManager?.prepare(cameraSetting, micSetting, streamingProfile)
        mediaStreamingManager?.setStreamingStateListener(this)
        mediaStreamingManager?.setStreamingSessionListener(this)
        mediaStreamingManager?.setStreamingStateListener(this)
        mediaStreamingManager?.setSurfaceTextureCallback(this)
        mediaStreamingManager?.setStreamingPreviewCallback(this)
        // The preview stays unmirrored; mirroring is applied to the encoded stream only, through
        // setEncodingMirror.
        mediaStreamingManager?.setPreviewMirror(false)
        Logger.d("mMirrorEnable: $mirrorEnable")
    }

    /**
     * Presenter callback carrying the room data. roomBean is stored before a new prepare fragment
     * is made because createPrepareFragment reads it; when isAdd is false, the existing fragment
     * stays. In both cases the loading state ends.
     */
    override fun onRoomInfo(bean: RoomBean?, isAdd: Boolean) {
        roomBean = bean
        if (isAdd) {
            prepareFragment = createPrepareFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.person_video_controller_container, prepareFragment)
                .commit()
        }
        mStateLayout.showContent()
    }

    /**
     * Fresh start: the presenter starts the live with the room title and returns a publish URL.
     * That URL is set on the shared profile, the profile is pushed to the manager, and then
     * startStreaming runs. Without a channel nothing happens.
     */
    private fun startStreaming(title: String?) {
        channel?.let {
            presenter?.startVideoLive(it, title) { url ->
                streamingProfile?.setPublishUrl(url)
                mediaStreamingManager?.setStreamingProfile(streamingProfile)
                mediaStreamingManager?.startStreaming()
            }
        }
    }

    /**
     * Reconnect path: asks the presenter only for a publish URL, without starting a new live, then
     * restarts the push the same way startStreaming does. It is used after a shutdown, after URL
     * errors and on restart requests.
     */
    private fun resumeStartStreaming() {
        channel?.let {
            presenter?.getPublishUrl(it) { url ->
                streamingProfile?.setPublishUrl(url)
                mediaStreamingManager?.setStreamingProfile(streamingProfile)
                mediaStreamingManager?.startStreaming()
            }
        }
    }

    /**
     * onStartStreaming runs the countdown only when not already streaming, but requests the stream
     * in either case. setRoomInfo captures roomBean and the role at creation time, which is why
     * onRoomInfo and IOERROR rebuild the fragment.
     */
    private fun createPrepareFragment(): VideoPrepareFragment {
        val fragment = VideoPrepareFragment()
        fragment.setCallback(object : VideoPrepareFragment.Callback {
            override fun onStartStreaming(bean: RoomBean?) {
                if (state != StreamingState.STREAMING) {
                    startCountdown()
                }
                startStreaming(bean?.name)
            }

            override fun onBeautyClick() {
                showBeautyFragment()
            }
        })
        fragment.setRoomInfo(roomBean, presenter?.getRole())
        return fragment
    }

    /**
     * onClose reverses showBeautyFragment by hiding the beauty container and showing the
     * controller again.
     */
    private fun createBeautyFragment(): VideoBeautyFilterFragment {
        val fragment = VideoBeautyFilterFragment()
        fragment.setCallback(object : VideoBeautyFilterFragment.Callback {
            override fun onClose() {
                layoutFloatController.setVisibility(View.GONE)
                layoutController.setVisibility(View.VISIBLE)
            }
        })
        filterEngine?.let { fragment.setFilterEngine(it) }
        return fragment
    }

    /**
     * Room fragment shown while streaming; its camera, mirror and beauty buttons act on this
     * activity.
     */
    private fun createStreamingFragment(): VideoRoomFragment {
        return VideoRoomFragment().apply {
            setCallback(object : VideoRoomFragment.Callback {
                override fun onSwitchCamera() {
                    Switcher().run()
                }

                override fun onMirrorClick() {
                    // The toggled value is saved for the next launch and applied to the encoder at
                    // once; the STREAMING branch also reapplies it on every entry.
                    mirrorEnable = !mirrorEnable
                    Logger.d("mirror: $mirrorEnable")
                    VideoSettings.saveMirrorEnabled(mirrorEnable)
                    mediaStreamingManager?.setEncodingMirror(mirrorEnable)
                }

                override fun onBeautyClick() {
                    showBeautyFragment()
                }
            })
        }
    }

    /**
     * The fragment is added only once and afterwards just shown or hidden by visibility.
     * commitAllowingStateLoss lets the add go through even after the state has been saved.
     */
    private fun showBeautyFragment() {
        if (!beautyFragment.isAdded()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.person_video_container, beautyFragment)
                .commitAllowingStateLoss()
        }

        layoutFloatController.setVisibility(View.VISIBLE)
        layoutController.setVisibility(View.GONE)
    }

    /**
     * Starts the chat service, joins the room and registers the network callbacks. The manager
     * resumes only in the join callback, which also sets first to false. A null channel, or a join
     * expression that yields null (for example when there is no presenter), makes the activity
     * leave at once.
     */
    override fun onResume() {
        super.onResume()
        startService(Intent(this, ChatRoomService::class.java))
        channel?.let {
            presenter?.joinRoom(it, first) {
                first = false
                mediaStreamingManager?.resume()
            } ?: leaveDirectly()
        } ?: leaveDirectly()

        networkChangeUtils.register(this, netChangeCallback)
    }

    override fun onPause() {
        super.onPause()
        // Pausing the manager stops camera capture and the push until the next joinRoom callback
        // resumes it.
        mediaStreamingManager?.pause()
        networkChangeUtils.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The room heartbeat runs between onStart and onStop; the STREAMING branch also starts it
        // when a stream begins.
        presenter?.startRoomHeart()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stopRoomHeart()
    }

    /**
     * While the room fragment is added, it takes the back press entirely; otherwise the default
     * handling runs.
     */
    override fun onBackPressed() {
        streamingFragment?.let {
            if (it.isAdded) {
                it.handleBackPressed()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * EventBus is unregistered first so no event reaches this activity during the asynchronous
     * stop. With a channel, the activity stays open until stopVideoLive calls back; then the leave
     * event is posted, the manager is destroyed and the base finish runs. Without a channel it
     * finishes at once and posts no leave event.
     */
    override fun finish() {
        EventBus.getDefault().unregister(this)

        channel?.let {
            presenter?.stopVideoLive(it) {
                EventBus.getDefault().post(LeaveChannelEvent(true, false, true, channel))
                mediaStreamingManager?.destroy()
                super.finish()
            }
        } ?: run {
            mediaStreamingManager?.destroy()
            super.finish()
        }
    }

    /**
     * Leaves without stopVideoLive: posts the leave event, destroys the manager and calls the base
     * finish directly, bypassing the overridden finish above.
     */
    private fun leaveDirectly() {
        EventBus.getDefault().post(LeaveChannelEvent(true, false, true, channel))
        mediaStreamingManager?.destroy()
        super.finish()
    }

    /**
     * Drives the screen from the manager's state reports, using the state field to tell a first
     * start from a reconnect.
     */
    override fun onStateChanged(streamingState: StreamingState?, extra: Any?) {
        Logger.d("state: $streamingState")
        when (streamingState) {
            StreamingState.SHUTDOWN -> {
                runOnUIThread { }
                state = StreamingState.SHUTDOWN
            }

            // READY after SHUTDOWN means the manager came back after the push dropped. The role
            // list is fetched, and the push resumes only if the returned user is the current user;
            // otherwise a toast is shown and the activity leaves. state is not changed here, so it
            // stays SHUTDOWN until STREAMING arrives.
            StreamingState.READY -> {
                enableProcess = true
                if (state == StreamingState.SHUTDOWN) {
                    runOnUIThread {
                        channel?.let {
                            presenter?.getRoleList(it) {
                                if (it != null && it.userid == UserManager.getCurrentUser().userid) {
                                    resumeStartStreaming()
                                } else {
                                    Toaster.showToast("直播中断时间太长，请重新开播")
                                    leaveDirectly()
                                }
                            }
                        }
                    }
                }
                Logger.d("ready")
            }

            // Only the first STREAMING after UNKNOWN or SHUTDOWN shows the toast, sends the replay
            // and starts the heartbeat. The room fragment is created once, with the room id, type
            // "2" and source in its arguments, and the mirror setting is reapplied each time.
            StreamingState.STREAMING -> {
                if (state == StreamingState.SHUTDOWN || state == StreamingState.UNKNOWN) {
                    Toaster.showToast("直播已开始")
                    presenter?.sendReplay()
                    presenter?.startRoomHeart()
                }
                state = StreamingState.STREAMING
                if (streamingFragment == null) {
                    streamingFragment = createStreamingFragment()
                    val bundle = Bundle()
                    bundle.putString(RoomConstants.ROOM_KEY_ROOM_ID, channel)
                    bundle.putString(RoomConstants.ROOM_KEY_ROOM_TYPE, "2")
                    bundle.putBoolean("oldLogin", false)
                    bundle.putString(RoomConstants.ROOM_KEY_ROOM_FROM, "video_push")
                    streamingFragment?.arguments = bundle
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.person_video_controller_container, streamingFragment!!)
                        .commit()
                }
                mediaStreamingManager?.setEncodingMirror(mirrorEnable)
            }

            StreamingState.OPEN_CAMERA_FAIL -> {
                // If opening the camera failed, permissions are asked for again, and the manager
                // is resumed once they are granted.
                LePermission.with(this).withPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                    .withListener(object : PermissionsListener {
                        override fun onPermissionsChecked(report: PermissionsReport) {
                            if (report.areAllPermissionsGranted()) mediaStreamingManager?.resume()
                        }
                    }).start()
            }

            // A push I/O error drops back to the prepare screen. The room fragment reference is
            // cleared so the next STREAMING creates a new one, and the new prepare fragment picks
            // up the current roomBean.
            StreamingState.IOERROR -> {
                state = StreamingState.IOERROR
                streamingFragment = null
                prepareFragment = createPrepareFragment()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.person_video_controller_container, prepareFragment)
                    .commit()
            }

            // Both URL errors fetch a new publish URL on the main thread and restart the push.
            StreamingState.INVALID_STREAMING_URL, StreamingState.UNAUTHORIZED_STREAMING_URL -> {
                runOnUIThread {
                    resumeStartStreaming()
                }
            }

            // Filtering follows the camera: on for the front camera, off for the back. After 500
            // ms the beauty settings are reloaded on RxJava's timer thread, onto whichever engine
            // exists by then.
            StreamingState.CAMERA_SWITCHED -> {
                enableProcess = useCameraFront
                Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribe({ loadBeautyConfig() }, { })
            }

            else -> {}
        }
    }

    /**
     * Any OpenSingleRoomEvent with a type other than "2" closes this screen directly, skipping
     * stopVideoLive and the overridden finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveOpenRoomEvent(event: OpenSingleRoomEvent) {
        if (event.type != "2") {
            EventBus.getDefault().post(LeaveChannelEvent(true, false, true, channel))
            mediaStreamingManager?.destroy()
            super.finish()
        }
    }

    /**
     * A ReplayBean event rejoins the room. The push resumes when the returned user is the current
     * user; otherwise a toast is shown and the activity leaves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveReplay(replay: ReplayBean) {
        Logger.d("onReceiveReplay")
        channel?.let {
            presenter?.joinRoom(it, first) {
                if (it != null && it.userid == UserManager.getCurrentUser().userid) {
                    resumeStartStreaming()
                } else {
                    Toaster.showToast("直播中断时间太长，请重新开播")
                    leaveDirectly()
                }
            }
        }
    }

    /**
     * Emits one dummy item and subscribes on the main scheduler, so block runs on the main thread;
     * any error is swallowed.
     */
    private fun runOnUIThread(block: () -> Unit) {
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ block() }, { })
    }

    /**
     * Three-second countdown: the values 2, 1 and 0 are zipped with a one-second interval, so they
     * arrive at 1 s, 2 s and 3 s. Subscribing on the main thread lets doOnSubscribe show the mask
     * with 3 there. The values 2 and 1 update the text, 0 hides the mask, and an error also hides
     * it.
     */
    private fun startCountdown() {
        val time = 3
        Observable.just(time - 1, time - 2, time - 3)
            .zipWith(Observable.interval(1, TimeUnit.SECONDS), BiFunction<Int, Long, Int> { value, _ -> value })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                tvTime.setText(time.toString())
                tvTimeTip.setText("您的观众还有${time}秒抵达战场")
                layoutMask.setVisibility(View.VISIBLE)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ i ->
                if (i > 0) {
                    tvTime.setText(i.toString())
                    tvTimeTip.setText("您的观众还有${i}秒抵达战场")
                } else {
                    layoutMask.setVisibility(View.GONE)
                }
            }, {
                layoutMask.setVisibility(View.GONE)
                Logger.e(it)
            })
    }

    override fun notifyStreamStatusChanged(streamStatus: StreamingProfile.StreamStatus?) {
        Logger.d("notifyStreamStatusChanged")
    }

    override fun onAudioSourceAvailable(
        audioSourceBuffer: ByteBuffer?,
        size: Int,
        timestamp: Long,
        isEof: Boolean
    ) {
        Logger.d("onAudioSourceAvailable")
    }

    /**
     * Restart request from the manager: fetches a new publish URL and restarts the push on the
     * main thread, then returns false to the manager.
     */
    override fun onRestartStreamingHandled(errorCode: Int): Boolean {
        Logger.d("onRestartStreamingHandled: $errorCode")
        runOnUIThread {
            resumeStartStreaming()
        }
        return false
    }

    override fun onRecordAudioFailedHandled(errorCode: Int): Boolean {
        return false
    }

    /*---------------------------TuSDK----------------------------*/

    private var filterEngine: TuSdkFilterEngine? = null
    /**
     * Last filter reported by the engine's listener; destroyFilterEngine destroys it together with
     * the engine.
     */
    private var filterWrap: FilterWrap? = null

    /**
     * Raw preview bytes go to the engine through snatchFrame only while processing is on; true is
     * returned in both cases.
     */
    override fun onPreviewFrame(
        snatchBuffer: ByteArray?,
        width: Int,
        height: Int,
        rotation: Int,
        fmt: Int,
        timestamp: Long
    ): Boolean {
        if (enableProcess) filterEngine?.snatchFrame(snatchBuffer)
        return true
    }

    /**
     * Returns the texture the manager encodes: the engine's output when processing is on and an
     * engine exists, otherwise the camera texture unchanged. The engine is given a zero timestamp.
     */
    override fun onDrawFrame(
        textureId: Int,
        width: Int,
        height: Int,
        transformMatrix: FloatArray?
    ): Int {
        if (!enableProcess) return textureId
        return filterEngine?.processFrame(
            textureId,
            width,
            height,
            0L) ?: textureId
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        filterEngine?.onSurfaceChanged(width, height)
    }

    /**
     * The engine is built when the surface is created and then handed to the beauty fragment, so
     * the fragment's controls act on the new instance.
     */
    override fun onSurfaceCreated() {
        Logger.d("onSurfaceCreated, prepareFilterEngine")
        prepareFilterEngine()
        filterEngine?.let { beautyFragment.setFilterEngine(it) }
    }

    /**
     * Releases the engine with the surface. The EGL factory may call destroyFilterEngine again,
     * and that second call finds the fields already null.
     */
    override fun onSurfaceDestroyed() {
        Logger.d("onSurfaceDestroyed, destroyFilterEngine")
        destroyFilterEngine()
    }


    /**
     * Steps run in this order: listener, camera facing, orientations, face detection, YUV output
     * whose orientation reads the facing set above, and finally the engine start. Beauty loading
     * waits 500 ms on the timer thread, and processing is re-enabled only after the field is set.
     */
    private fun prepareFilterEngine() {
        Logger.d("prepareFilterEngine")
        //防止重复创建
        if (null != filterEngine) {
            Logger.d("prepareFilterEngine, destroyFilterEngine")
            destroyFilterEngine()
        }

        val filterEngine = TuSdkFilterEngineImpl(true, true)
        // The listener keeps the latest filter so destroyFilterEngine can destroy it; the picture
        // and screenshot callbacks have empty bodies.
        filterEngine.setFilterChangedListener(object : TuSdkFilterEngine.TuSdkFilterEngineListener {
            override fun onFilterChanged(filter: FilterWrap) {
                filterWrap = filter
            }

            override fun onPictureDataCompleted(buffer: IntBuffer, size: TuSdkSize) {
            }

            override fun onPreviewScreenShot(previewImage: Bitmap) {

            }
        })

        // Facing comes from useCameraFront, so an engine rebuilt after a camera switch matches the
        // camera currently in use.
        val cameraFacing: CameraConfigs.CameraFacing = when {
            useCameraFront -> CameraConfigs.CameraFacing.Front
            else -> CameraConfigs.CameraFacing.Back
        }
        filterEngine.setCameraFacing(cameraFacing)

        filterEngine.setInterfaceOrientation(InterfaceOrientation.Portrait)
        filterEngine.setInputImageOrientation(ImageOrientation.LeftMirrored)
        filterEngine.setOutputImageOrientation(ImageOrientation.LeftMirrored)

        updateFilterEngineCameraDisplayOrientation(cameraFacing, filterEngine)

        filterEngine.setEnableFaceDetection(true)

        filterEngine.setEnableOutputYUVData(true)
        filterEngine.setYuvOutputImageFormat(ColorFormatType.NV21)
        // The orientation depends on the facing set just above.
        filterEngine.setYuvOutputOrienation(getSnatchFrameOrienation(filterEngine))

        filterEngine.setFaceDetectionDelegate(TuSdkEngineProcessor.TuSdkVideoProcesserFaceDetectionDelegate { _, _ -> })

        // 启动引擎
        filterEngine.onSurfaceCreated()

        //延迟加载美颜
        Observable.timer(500, TimeUnit.MILLISECONDS)
            .subscribe({ loadBeautyConfig() }, { })

        // The field is assigned only after onSurfaceCreated has started the engine. Until then
        // onDrawFrame still sees the previous value, which is null.
        this.filterEngine = filterEngine
        enableProcess = true

    }

    /**
     * Reads the saved JSON and falls back to a default BeautyConfig when parsing yields null. It
     * then applies skin, plastic and filter effects in that order, all through filterEngine, so
     * the effects go to whichever engine is current when the call runs.
     */
    private fun loadBeautyConfig() {
        val beautyConfigJson: String = VideoSettings.getBeautyConfigJson()
        var beautyConfig = GsonUtils.jsonToBean(beautyConfigJson, BeautyConfig::class.java)
        if (beautyConfig == null) {
            beautyConfig = BeautyConfig()
        }

        loadFaceBeauty(beautyConfig)
        loadPlasticBeauty(beautyConfig)
        loadFilterBeauty(beautyConfig)
    }

    /**
     * Each value is divided by 100 and scaled by the 0.8 cap: whiten 50 gives 50 × 0.8 / 100 =
     * 0.4. The effect is added to the engine before its parameters are submitted.
     */
    private fun loadFaceBeauty(beautyConfig: BeautyConfig) {
        val skinFaceEffect = TuSdkMediaSkinFaceEffect(true)

        skinFaceEffect.getFilterArg("whitening")
            .apply {
                setMaxValueFactor(0.8f)
                setPrecentValue(beautyConfig.whiten * 0.8f / 100)
            }

        skinFaceEffect.getFilterArg("smoothing")
            .apply {
                setMaxValueFactor(0.8f)
                setPrecentValue(beautyConfig.beauty * 0.8f / 100)
            }

        filterEngine?.addMediaEffectData(skinFaceEffect)
        skinFaceEffect.submitParameters()
    }

    /**
     * Same scaling with a 0.7 cap: face 100 gives a chinSize of 0.7, and eye 30 gives an eyeSize
     * of 0.21.
     */
    private fun loadPlasticBeauty(beautyConfig: BeautyConfig) {
        val plasticFaceEffect = TuSdkMediaPlasticFaceEffect()
        plasticFaceEffect.getFilterArg("chinSize")
            .apply {
                setMaxValueFactor(0.7f)
                setPrecentValue(beautyConfig.face * 0.7f / 100)
            }

        plasticFaceEffect.getFilterArg("eyeSize")
            .apply {
                setMaxValueFactor(0.7f)
                setPrecentValue(beautyConfig.eye * 0.7f / 100)
            }
        filterEngine?.addMediaEffectData(plasticFaceEffect)
        plasticFaceEffect.submitParameters()
    }

    /**
     * Existing filter and comic effects are removed first, so at most one filter from this call
     * remains, and a null filter in the config leaves none. The mix argument is the stored value
     * divided by 100 (60 gives 0.6) and is set after the effect is added.
     */
    private fun loadFilterBeauty(beautyConfig: BeautyConfig) {
        filterEngine?.removeMediaEffectsWithType(TuSdkMediaEffectData.TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeFilter)
        filterEngine?.removeMediaEffectsWithType(TuSdkMediaEffectData.TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeComic)

        beautyConfig.filter?.let {
            val filterEffect = TuSdkMediaFilterEffectData(it.key)
            filterEngine?.addMediaEffectData(filterEffect)
            filterEffect.getFilterArg("mixied")
                .apply { setPrecentValue(it.value.toFloat() / 100) }

            filterEffect.submitParameters()
        }


    }


    /**
     * Processing is switched off before anything is released, so the frame callbacks fall back to
     * passthrough. Both fields are cleared before their objects are destroyed, so a repeat call
     * from onSurfaceDestroyed, the EGL factory or prepareFilterEngine finds null and does nothing.
     */
    private fun destroyFilterEngine() {
        Logger.d("destroyFilterEngine")
        enableProcess = false

        filterWrap?.apply {
            this@VideoPersonActivity.filterWrap = null
            filter.destroy()
            destroy()
        }

        filterEngine?.let {
            filterEngine = null
            it.release()
            JVMUtils.runGC()
        }
    }

    /**
     * 获取用于采样的 orienation.
     */
    private fun getSnatchFrameOrienation(filterEngine: TuSdkFilterEngine): ImageOrientation {
        // The result depends only on the engine's facing: LeftMirrored for the front camera,
        // RightMirrored otherwise.
        return if (filterEngine.cameraFacing == CameraConfigs.CameraFacing.Front)
            ImageOrientation.LeftMirrored
        else
            ImageOrientation.RightMirrored
    }

    private fun updateFilterEngineCameraDisplayOrientation(
        cameraFace: CameraConfigs.CameraFacing,
        filterEngine: TuSdkFilterEngineImpl
    ) {
        val cameraDisplayOrientation: Int? = cameraSetting?.cameraDisplayOrientation
        if (cameraDisplayOrientation == 90) {
        } else if (cameraDisplayOrientation != null) {
        }
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

    override fun onZoomValueChanged(factor: Float): Boolean {
        return false
    }

    override fun onPreviewFpsSelected(fpsRanges: MutableList<IntArray>?): Int {
        return -1
    }

    override fun onPreviewSizeSelected(sizes: MutableList<Camera.Size>?): Camera.Size? {
        return null
    }

    override fun shouldUseEditTextParent(): Boolean {
        return true
    }

    /**
     * Flips useCameraFront before asking the manager to switch; the manager's later
     * CAMERA_SWITCHED report then sets enableProcess and reloads the beauty settings.
     */
    private inner class Switcher : Runnable {
        override fun run() {
            useCameraFront = !useCameraFront
            val facingId: CameraStreamingSetting.CAMERA_FACING_ID
            if (useCameraFront) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK
            }
            Logger.d("switchCamera:${facingId}")
            mediaStreamingManager?.switchCamera(facingId)
        }
    }

    /**
     * Context factory attached to the camera view. Before the context is destroyed, it is made
     * current with no surface, so the engine release in destroyFilterEngine runs while that
     * context is current; the base class then destroys it.
     */
    private inner class TuSDKEGLContextFactory : SelesEGLContextFactory(2) {
        override fun destroyContext(
            egl: EGL10,
            display: EGLDisplay,
            context: EGLContext
        ) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, context)
            Logger.d("destroyContext, destroyFilterEngine")
            destroyFilterEngine()
            super.destroyContext(egl, display, context)
        }
    }

    /**
     * Both connect handlers share one rule: only when the last state was SHUTDOWN does a switch to
     * mobile data or Wi-Fi rejoin the room on the main thread. The push resumes if the returned
     * user is the current user; otherwise a toast is shown and the activity leaves.
     */
    private val netChangeCallback = object : NetworkChangeUtils.NetChangeCallback {
        override fun onNetChangeMobile() {
            if (state == StreamingState.SHUTDOWN) {
                runOnUIThread {
                    channel?.let {
                        presenter?.joinRoom(it, first) {
                            if (it != null && it.userid == UserManager.getCurrentUser().userid) {
                                resumeStartStreaming()
                            } else {
                                Toaster.showToast("直播中断时间太长，请重新开播")
                                leaveDirectly()
                            }
                        }
                    }
                }
            }
        }

        override fun onNetChangeWifi() {
            if (state == StreamingState.SHUTDOWN) {
                runOnUIThread {
                    channel?.let {
                        presenter?.joinRoom(it, first) {
                            if (it != null && it.userid == UserManager.getCurrentUser().userid) {
                                resumeStartStreaming()
                            } else {
                                Toaster.showToast("直播中断时间太长，请重新开播")
                                leaveDirectly()
                            }
                        }
                    }
                }
            }
        }

        override fun onNetDisconnected() {
        }
    }
}
