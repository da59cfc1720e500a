package com.draretec.voice.baselib

import android.app.Application
import android.content.ContextWrapper
import android.view.Gravity

import com.le.a.config.AppConfig
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.view.CropImageView
import com.draretec.voice.baselib.db.DistrictOpenHelper
import com.draretec.voice.baselib.db.DBUtils
import com.draretec.voice.baselib.db.gen.DaoMaster
import com.draretec.voice.baselib.db.gen.DaoSession
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AudioManagerHelper
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.GlideImageLoader

object BaseApplication {
    /**
     * Stays null until initDB() has run inside init().
     */
    var daoSession: DaoSession? = null
    lateinit var INSTANCE: Application
    /**
     * Lets callers check for an Application first, because reading INSTANCE before init() throws
     * instead of returning null.
     */
    fun isInstanceInitialized(): Boolean {
        return ::INSTANCE.isInitialized
    }

    var channel = 0
    fun init(application: Application, channel: Int, debug: Boolean) {
        INSTANCE = application
        application.registerActivityLifecycleCallbacks(CommonUtil.ACTIVITY_LIFECYCLE)
        // Written before the setup calls below, so the channel checks already return the new value
        // while they run.
        this.channel = channel
        if (debug) {
            SPManager.setUseTestApi(debug)
        }
        initDB(application)
        initImagePicker()
        AppConfig.init(application, channel)
        AudioManagerHelper.init(application)
        initToastUtils()
        shouldShowSendGiftDialog = true
    }

    private fun initToastUtils() {
        ToastUtils2.setGravity(Gravity.CENTER, 0, 0)
        ToastUtils2.setBackgroundResource(R.drawable.base_drawable_toast_bg)
        ToastUtils2.setPadding(DensityUtils.DisplayUtils.dpToPx(36f),
                DensityUtils.DisplayUtils.dpToPx(36f),
                DensityUtils.DisplayUtils.dpToPx(14f),
                DensityUtils.DisplayUtils.dpToPx(14f))
        ToastUtils2.setTextSize(14)
        // Reads resources through INSTANCE, so this must run after init() has assigned it.
        ToastUtils2.setTextColor(INSTANCE.resources.getColor(R.color.color_ffffff))
    }

    private fun initDB(application: Application) {
        // The database file is prepared before the helper opens it, so the helper works on the
        // prepared districts.db rather than creating an empty one.
        DBUtils.copyFlutterDB(application, "districts.db")
        var openHelper = DistrictOpenHelper(application, "districts.db")
        var daoMaster: DaoMaster = DaoMaster(openHelper.writableDb)
        daoSession = daoMaster.newSession()
    }

    // Configures the shared image picker instance
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(false)
        imagePicker.setSaveRectangle(true)
        imagePicker.setSelectLimit(1)
        imagePicker.setMultiMode(true)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)
        imagePicker.setFocusWidth(1000)
        imagePicker.setFocusHeight(1000)
        imagePicker.setOutPutX(1000)
        imagePicker.setOutPutY(1000)
    }

    private fun initUmeng(application: Application) {
    }

    /**
     * AppContext wraps INSTANCE when it is first accessed, so touching it before init() has set
     * INSTANCE throws UninitializedPropertyAccessException.
     */
    object AppContext : ContextWrapper(INSTANCE)

    @JvmStatic
    fun isLetvChannel(): Boolean {
        /**
         * Channels 0 and 1 both count here, so isLeading() (channel 1) is a subset of this check.
         */
        return channel == 0 || channel == 1
    }

    @JvmStatic
    fun isLetvVoice(): Boolean {
        return channel == 3
    }

    fun isLeading(): Boolean {
        return channel == 1
    }

    /**
     * Channel 3 is accepted both here and by isLetvVoice().
     */
    fun canStream(): Boolean {
        return channel == 2
                || channel == 3
                || channel == 4
    }

    var shouldShowSendGiftDialog = true

    /** The module runs inside the Letv host app (channels 0 and 1), whose page holds the moment square. */
    fun isEmbeddedMode(): Boolean = isLetvChannel()

    /** No channel turns the moment's location off. */
    fun isLocationDisabled(): Boolean = false

    /**
     * A partner app hosting the SDK: the channels that are neither the letv host (0, 1) nor the
     * own voice app (3). The main screen then leaves on the first back press.
     */
    fun isPartnerChannel(): Boolean {
        return channel == 2 || channel == 4
    }

    /** No channel gives the order hall's pages a pull header of their own: the hall's header refreshes them. */
    fun isSpecialChannel(): Boolean = false
}
