/*
 * Gathers stateless helpers on one singleton that read package, device and process details from
 * the Android framework, probe the microphone and installed apps, open system settings or the
 * top-up screen, and parse numeric config values from SPManager. Nearly every method works only
 * from its arguments and the framework at call time; the one shared state is the reflected field
 * and flag that fixLeak keeps across calls. The package lookups share a pattern: query
 * PackageManager for this app's own package, return the wanted value, and on NameNotFoundException
 * print the trace and fall back to null, a fixed string or -1. The six getConfig methods each
 * parse one stored string and keep a built-in default unless the parsed number is zero or more.
 */
package com.draretec.voice.baselib.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.TopUpEvent
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.provider.SPManager
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Field

/**
 * A Kotlin object has one instance per process, so the cached reflection state used by fixLeak is
 * shared by every caller.
 */
object AppUtil {

    /**
     * SDCard是否存在
     * @return 返回sdcard是否存在
     */
    val isSdcardExist: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * 判断是否在主进程
     */
    fun inMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        // getProcessName polls until it finds this pid, so this check can block the calling
        // thread.
        val processName = getProcessName(context)
        // The main process is named exactly after the package, while a component run in a process
        // declared as ":suffix" runs under "package:suffix" and fails this equality.
        return packageName == processName
    }

    /**
     * 获取应用程序包名
     */
    fun getAppPackageName(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            val labelRes = packageInfo.applicationInfo.labelRes
            // Returns null only when the lookup throws NameNotFoundException.
            return packageInfo.packageName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 获取应用程序名称
     */
    fun getAppName(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            val labelRes = packageInfo.applicationInfo.labelRes
            // Only NameNotFoundException is caught here, so any exception thrown by
            // getString(labelRes) reaches the caller.
            return context.resources.getString(labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * [获取应用程序版本名称信息]
     * @return 当前应用的版本名称
     */
    fun getVersionName(context: Context): String {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            return packageInfo.versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // A failed lookup yields "1.1", which callers cannot tell apart from a real version name
        // of "1.1".
        return "1.1"
    }

    /**
     * [获取应用程序版本号信息]
     * @return 当前应用的版本号
     */
    fun getVersionCode(context: Context): Int {
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(
                context.packageName, 0
            )
            return packageInfo.versionCode

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // -1 marks a failed lookup.
        return -1
    }


    fun getUmengChannel(context: Context): String {
        var appKey = ""
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )

            // GET_META_DATA is what fills metaData; without that flag it stays null. A non-string
            // value is turned to text by toString, so an integer entry 1001 comes back as "1001".
            // Any exception is swallowed and the result stays "".
            if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.get("UMENG_CHANNEL") != null) {
                appKey = applicationInfo.metaData.get("UMENG_CHANNEL")!!.toString()
            }
        } catch (e: Exception) {
        }

        return appKey
    }

    /**
     * Works like getUmengChannel for any key: an absent key or a failed lookup gives "", and a
     * stored Integer 7 gives "7".
     */
    fun getMetaData(context: Context, key: String): String {
        var appKey = ""
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )

            if (applicationInfo != null) {
                if (applicationInfo.metaData != null && applicationInfo.metaData.get(key) != null) {
                    appKey = applicationInfo.metaData.get(key)!!.toString()
                }
            }
        } catch (e: Exception) {
        }

        return appKey
    }


    fun isPkgInstalled(context: Context, pkgName: String): Boolean {

        var packageInfo: PackageInfo? = null

        try {
            // getPackageInfo signals an unknown package by throwing rather than by returning null,
            // so only a successful call leaves packageInfo set.
            packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Returns false when no package info could be read for pkgName, and true when the package
        // manager returned an entry.
        return if (packageInfo == null) {
            false
        } else {
            true
        }
    }

    /**
     * 获取手机品牌名称
     */
    val brand: String
        get() = Build.BRAND

    /**
     * 获取手机厂商
     */
    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * 获取设备型号，如MI2SC
     * return Build.MODEL
     */
    val model: String
        get() = Build.MODEL

    /**
     * 获取系统版本
     */
    val version:String
    get()=Build.VERSION.RELEASE


    /**
     * The annotation only silences lint; deviceId still needs the phone-state permission at run
     * time, and this method neither checks nor requests it.
     */
    @SuppressLint("MissingPermission")
    fun getImei(context: Context?): String? {
        if (context == null) return null
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // When the device id is null or empty, the Wi-Fi MAC is returned instead, so callers may
        // receive either kind of identifier.
        return if (TextUtils.isEmpty(telephonyManager.deviceId)) getWifiMac(context) else telephonyManager.deviceId
    }

    fun getWifiMac(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A null connectionInfo makes the safe call return null.
        return manager.connectionInfo?.macAddress

    }

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /**
     * 获取应用程序的进程名称，未取到时每100毫秒重试一次
     */
    fun getProcessName(context: Context): String? {
        var procName: String? = null
        val pid = android.os.Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The outer loop has no retry limit and ends only once this pid is found with a non-empty
        // name.
        while (true) {
            // The process list is fetched again on every round, so a process that was not yet
            // listed can appear on a later pass.
            val infos = am.runningAppProcesses
            var iter = infos.iterator()
            while (iter.hasNext()) {
                val info = iter.next()
                if (info.pid == pid) {
                    procName = info.processName
                    // This break leaves only the inner scan; the outer loop ends at the isEmpty
                    // check below.
                    break
                }
            }

            if (!TextUtils.isEmpty(procName)) {
                break
            }
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                // An interrupt is printed and ignored, and polling continues.
                e.printStackTrace()
            }

        }
        return procName
    }

    /**
     * 跳转到设置 - 应用 - 应用详情界面。
     */
    fun gotoAppDetail(context: Context) {
        val localIntent = Intent()
        // NEW_TASK allows this to be started from a non-Activity context such as the application
        // context.
        localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a URI of the form package:com.example.app, which the details screen uses to
        // choose the app to show.
        localIntent.data = Uri.fromParts("package", getAppPackageName(context), null)
        // The intent is launched only if some activity resolves it, so where no such screen exists
        // the call does nothing.
        if (isIntentAvailable(context, localIntent)) {
            context.startActivity(localIntent)
        }
    }

    /**
     * check if the intent can be resolved
     */
    fun isIntentAvailable(mContext: Context, intent: Intent): Boolean {
        val packageManager = mContext.packageManager
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, the ones an implicit
        // startActivity can reach.
        return list != null && list.size > 0
    }

    /**
     * 判断某个应用程序是否安装
     */
    fun isAppAvilible(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            // Walks the whole installed list and compares names ignoring case, whereas
            // isPkgInstalled asks for one exact name.
            if (pn.equals(packageName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    fun getBottomBarHeight(): Int {
        // getIdentifier looks up a framework resource by name and returns 0 when none exists, in
        // which case the bar height is reported as 0.
        val resourceId = BaseApplication.AppContext.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId != 0) {
            val heightResourceId = BaseApplication.AppContext.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // Pixel height taken from the framework dimen navigation_bar_height.
            return BaseApplication.AppContext.resources.getDimensionPixelSize(heightResourceId)
        } else {
            return 0
        }
    }

    //解决软键盘内存泄露
    private var field: Field? = null
    /**
     * field caches the reflected Field after the first successful lookup, so later calls skip
     * getDeclaredField; once hasField is false, every later fixLeak call returns at once.
     */
    private var hasField: Boolean = true

    fun fixLeak(context: Context) {
        if (!hasField) return
        val imm = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only one name is tried, and the single cached field can hold at most one of them, namely
        // the first one found.
        val arr = arrayOf("mLastSrvView")
        for (param in arr) {
            try {
                if (field == null) {
                    // getDeclaredField throws NoSuchFieldException when the name is absent, and
                    // the catch below logs it.
                    field = imm.javaClass.getDeclaredField(param)
                }
                if (field == null) {
                    hasField = false
                }
                if (field != null) {
                    field!!.isAccessible = true
                    // Nulling this field on the InputMethodManager drops its reference to the last
                    // served view, so that view's activity is no longer held by it.
                    field!!.set(imm, null)
                }
            } catch (t: Throwable) {
                LogUtils2.e(t)
            }

        }
    }

    /**
     * 复制到剪贴板
     * @param text 要复制的内容
     * @param success Toast提示的内容,没有提示不设置
     */
    fun copyToClipBoard(context: Context, text: String, success: String) {
        // 得到剪贴板管理器
        val data = ClipData.newPlainText("Android", text)
        val cmb = context
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever was on the clipboard; "Android" is only the ClipData label, not the
        // pasted text.
        cmb.primaryClip = data
        // An empty success string means no toast is shown.
        if (!TextUtils.isEmpty(success)) {
            ToastUtils2.showToast(success)
        }
    }


    /**
     * Checks whether we have access to microphone or not.
     */
    fun validateMicAvailability(): Boolean {
        var isMicrophoneAvailable = true
        // Opens a 44100 Hz mono recorder with a 44100-byte buffer purely as a probe; nothing is
        // read from it.
        val audioRecordTest = AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT, 44100)
        try {
            // A freshly built recorder reports STOPPED; any other state counts as unavailable.
            if (audioRecordTest.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
                isMicrophoneAvailable = false
            }
            audioRecordTest.startRecording()
            // If another client holds the microphone, the state does not reach RECORDING after the
            // start call.
            if (audioRecordTest.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                isMicrophoneAvailable = false
                audioRecordTest.stop()
            }
            audioRecordTest.stop()
        } catch (e: IllegalStateException) {
            // startRecording throws IllegalStateException on a recorder that failed to initialise,
            // for example when audio permission is missing; that case counts as unavailable.
            isMicrophoneAvailable = false
        } finally {
            // release runs on every path, so the probe never keeps the microphone after returning.
            audioRecordTest.release()
        }
        return isMicrophoneAvailable
    }

    /**
     * 判断是否安装了微信
     */
    fun isWeiXinInstalledAndSupport(context: Activity): Boolean {
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        for (i in pinfo.indices) {
            val p = pinfo[i]
            if (!TextUtils.isEmpty(p.packageName)) {
                // Exact, case-sensitive match, unlike the ignoreCase comparison in isAppAvilible;
                // only the Activity's PackageManager is used.
                if (p.packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断是否安装了QQ
     */
    fun isQQInstalledAndSupport(context: Activity): Boolean {
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        for (i in pinfo.indices) {
            val p = pinfo[i]
            if (!TextUtils.isEmpty(p.packageName)) {
                if (p.packageName == "com.tencent.mobileqq") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * A negative or unparsable stored value keeps 500. For example, "800" gives 800, the default
     * "-1" falls below zero and gives 500, and "abc" logs a NumberFormatException and gives 500.
     */
    fun getConfigFloatingScreen(): Int {
        val strDefault = "-1"
        var result = 500
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_FLOATING_SCREEN, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }

    /**
     * Same rule with 1880 as the fallback; a stored "0" is kept, because the check is >= 0.
     */
    fun getConfigFloatingSingle(): Int {
        val strDefault = "-1"
        var result = 1880
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_FLOATING_SINGLE, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }

    /**
     * Here the default string "500" parses to the fallback itself, so an absent key and a negative
     * value both give 500.
     */
    fun getConfigHoneyScreen(): Int {
        val strDefault = "500"
        var result = 500
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_ROOM_HONEY_SCREEN, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }

    /**
     * Same as getConfigHoneyScreen with 1880 in place of 500.
     */
    fun getConfigHoneySingle(): Int {
        val strDefault = "1880"
        var result = 1880
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_ROOM_HONEY_SINGLE, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }

    /**
     * Same pattern: a default of "500" and a fallback of 500.
     */
    fun getConfigWinningScreen(): Int {
        val strDefault = "500"
        var result = 500
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_WINNING_SCREEN, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }

    /**
     * Same pattern: a default of "1880" and a fallback of 1880.
     */
    fun getConfigWinningSingle(): Int {
        val strDefault = "1880"
        var result = 1880
        val floatingValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_WINNING_SINGLE, strDefault)
        try {
            val floatingValue2 = Integer.parseInt(floatingValue)
            if (floatingValue2 >= 0) {
                result = floatingValue2
            }
        } catch (e: Exception) {
            LogUtils2.e(e)
        }

        return result
    }


    /**
     * 充值跳转
     */
    fun goChargeActivity(context: Context, roomID: String?, half: Boolean = false){
        // With half set, only a TopUpEvent is posted on the default EventBus for subscribers to
        // handle, and roomID is not passed along.
        if (half) {
            EventBus.getDefault().post(TopUpEvent())
        } else {
            // The routed fragment is built only so its class name can be passed on; the cast fails
            // with ClassCastException if the route does not yield a BaseFragment.
            val fragment = ARouter.getInstance().build("/mine/SyTopUpFragment")
                    .navigation() as BaseFragment
            val bundle = Bundle()
            // roomID may be null, in which case null is stored under KEY_ROOM.
            bundle.putString(ARouterConstants.MineCharge.KEY_ROOM, roomID)
            BaseFragmentActivity.startWithArguments(context, fragment.javaClass.name, bundle)
        }
    }
}
