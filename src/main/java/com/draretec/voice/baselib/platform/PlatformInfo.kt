/*
 * Maps a numeric platformId (the PLATFORM_ID_* constants) to per-platform settings: pcode, a pair
 * of package names, a version name, the pairs from getWX and getUmeng, and a User-Agent string.
 * Each lookup is a when over platformId with an else branch, so an unknown id falls back to a
 * default instead of failing. getPcode and getPackageName fall back to the DRARETEC values.
 * getChannelUA combines getPlatform, getVersionName and a device string that it caches through
 * SPManager, so the device part is built once and then read back. A pcode passed to setPCode
 * overrides the per-platform pcode for every id.
 */
package com.draretec.voice.baselib.platform

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AppUtil

/**
 * 平台配置：按platformId提供pcode、包名、微信与友盟参数，并拼接UA
 */
object PlatformInfo {
    const val PLATFORM_ID_BEE = 0
    const val PLATFORM_ID_LETV = 1
    const val PLATFORM_ID_LETV_VOICE = 2
    const val PLATFORM_ID_DRARETEC = 3
    const val PLATFORM_ID_LEADING = 4
    const val PLATFORM_ID_BEELIVE = 5
    const val PLATFORM_ID_STORMLIVE = 6

    /* 包名 */
    private const val PACKAGE_BEE = ""
    private const val PACKAGE_LETV = ""
    private const val PACKAGE_LETV_VOICE = ""
    private const val PACKAGE_DRARETEC = ""
    private const val PACKAGE_LETV_CLIENT = "com.letv.android.client"
    private const val PACKAGE_DRARETEC_CLIENT = "com.draretec.voice.client"
    private const val PACKAGE_LETV_VOICE_CLIENT = "com.letv.android.client.voice"
    private const val PACKAGE_DRARETEC_JIAOYOU_CLIENT = "com.draretec.jiaoyou.voice.client"

    /* PCODE */
    private const val PCODE_BEE = ""
    private const val PCODE_LETV = ""
    private const val PCODE_LETV_VOICE = ""
    private const val PCODE_DRARETEC = ""
    private const val PCODE_BEELIVE = ""
    private const val PCODE_STORMLIVE = ""

    /* User-Agent */
    private const val UA_BEE = ""
    private const val UA_LETV = ""
    private const val UA_LETV_VOICE = ""
    private const val UA_DRARETEC = ""
    private const val UA_STORMLIVE = ""

    //app对应平台的标识，拼接在UA中
    private const val PLATFORM_BEE = ""
    private const val PLATFORM_LETV = "LETV"
    private const val PLATFORM_LETV_VOICE = "LETV_VOICE"
    private const val PLATFORM_DRARETEC = "DRARETEC"
    private const val PLATFORM_LEADING = ""
    private const val PLATFORM_BEELIVE = ""
    private const val PLATFORM_STORMLIVE = "STORMLIVE"

    private const val TU_KEY_BEE = ""
    private const val TU_KEY_LETV = ""
    private const val TU_KEY_LETV_VOICE = ""
    private const val TU_KEY_DRARETEC = ""

    /* 外部设置的pcode，为空时按平台取默认值 */
    private var pCode: String? = null
    fun getPCode(): String? = pCode
    fun setPCode(code: String?) {
        pCode = code
    }

    /**
     * With pCode null, platformId 6 gives PCODE_STORMLIVE. LEADING (4) has no branch of its own,
     * so it falls to the else branch and gets PCODE_DRARETEC.
     */
    fun getPcode(platformId: Int): String {
        return pCode ?: when (platformId) {
            PLATFORM_ID_BEE -> PCODE_BEE
            PLATFORM_ID_LETV -> PCODE_LETV
            PLATFORM_ID_LETV_VOICE -> PCODE_LETV_VOICE
            PLATFORM_ID_DRARETEC -> PCODE_DRARETEC
            PLATFORM_ID_BEELIVE -> PCODE_BEELIVE
            PLATFORM_ID_STORMLIVE -> PCODE_STORMLIVE
            else -> PCODE_DRARETEC
        }
    }

    /**
     * BEE and LETV report a fixed "2.5"; every other id reads the installed version through
     * AppUtil. getChannelUA places this value right after the platform tag.
     */
    fun getVersionName(context: Context, platformId: Int): String {
        return when (platformId) {
            PLATFORM_ID_BEE -> "2.5"
            PLATFORM_ID_LETV -> "2.5"
            else -> AppUtil.getVersionName(context)
        }
    }

    /**
     * Returns (client package, second package). LEADING has its own client package but shares the
     * DRARETEC second entry. BEELIVE, STORMLIVE and unknown ids get the DRARETEC pair.
     */
    fun getPackageName(platformId: Int): Pair<String, String> {
        return when (platformId) {
            PLATFORM_ID_BEE -> Pair(PACKAGE_LETV_CLIENT, PACKAGE_BEE)
            PLATFORM_ID_LETV -> Pair(PACKAGE_LETV_CLIENT, PACKAGE_LETV)
            PLATFORM_ID_LETV_VOICE -> Pair(PACKAGE_LETV_VOICE_CLIENT, PACKAGE_LETV_VOICE)
            PLATFORM_ID_DRARETEC -> Pair(PACKAGE_DRARETEC_CLIENT, PACKAGE_DRARETEC)
            PLATFORM_ID_LEADING -> Pair(PACKAGE_DRARETEC_JIAOYOU_CLIENT, PACKAGE_DRARETEC)
            else -> Pair(PACKAGE_DRARETEC_CLIENT, PACKAGE_DRARETEC)
        }
    }

    fun getWX(platformId: Int): Pair<String, String> {
        return when (platformId) {
            PLATFORM_ID_BEE -> Pair("", "")
            PLATFORM_ID_LETV -> Pair("", "")
            PLATFORM_ID_LETV_VOICE -> Pair("", "")
            PLATFORM_ID_DRARETEC -> Pair("", "")
            PLATFORM_ID_LEADING -> Pair("", "")
            PLATFORM_ID_STORMLIVE -> Pair("", "")
            else -> Pair("", "")
        }
    }

    fun getUmeng(platformId: Int): Pair<String, String> {
        // The test-API flag stored by SPManager takes precedence over platformId. In that mode the
        // pair depends only on BaseApplication.isLetvChannel().
        if (SPManager.getUseTestApi()) {
            return if (BaseApplication.isLetvChannel()) {
                Pair("", "")
            } else {
                Pair("", "")
            }
        }
        return when (platformId) {
            PLATFORM_ID_BEE -> Pair("", "")
            PLATFORM_ID_LETV -> Pair("", "")
            PLATFORM_ID_LETV_VOICE -> Pair("", "")
            PLATFORM_ID_DRARETEC -> Pair("", "")
            PLATFORM_ID_LEADING -> Pair("", "")
            PLATFORM_ID_STORMLIVE -> Pair("", "")
            else -> Pair("", "")
        }
    }

    /**
     * The result is platform + "/" + version + "; " + tu + device UA, with no separator between tu
     * and the device UA. For example, a LETV id with app version 3.1 and saved UA "U" gives
     * "LETV/2.5; LetvMobileClient Android;letv;3.1U".
     */
    fun getChannelUA(context: Context, platformId: Int): String {
        val savedUA: String = SPManager.getUA()
        // Only BEE and LETV add a client token. The token carries the real app version, although
        // getVersionName reports 2.5 for these ids.
        val tu = when (platformId) {
            PLATFORM_ID_BEE -> "LetvGphoneClient/" + AppUtil.getVersionName(context)
            PLATFORM_ID_LETV -> "LetvMobileClient Android;letv;" + AppUtil.getVersionName(context)
            else -> ""
        }
        val platfrom = getPlatform(platformId)
        // A non-blank cached UA skips the Build probing below, so the device part is computed only
        // while the SPManager value is blank.
        if (!savedUA.isBlank()) {
            return platfrom + "/" + getVersionName(context, platformId) + "; " + tu + savedUA
        }
        return try {
            val sb = StringBuilder(64)
            // Builds a device string such as "Dalvik/2.1.0 (Linux; U; Android 11; M1 Build/AB12)".
            // An empty release is written as 1.0.
            sb.append("Dalvik/").append(System.getProperty("java.vm.version"))
            sb.append(" (Linux; U; Android ")
            val version = Build.VERSION.RELEASE
            sb.append(if (TextUtils.isEmpty(version)) "1.0" else version)
            val codeName = Build.VERSION.CODENAME
            val model = Build.MODEL
            // The model is added only in this codeName case, and only when it is non-empty.
            // Otherwise the parentheses hold just Linux, U, the release and the build id.
            if ("" == codeName) {
                if (!TextUtils.isEmpty(model)) {
                    sb.append("; ")
                    sb.append(model)
                }
            }

            val id = Build.ID
            if (!TextUtils.isEmpty(id)) {
                sb.append(" Build/").append(id)
            }
            sb.append(")")
            // Caches only the device part, without the platform tag or tu. A call with a different
            // platformId therefore still gets its own prefix on the cached path.
            SPManager.setUA(sb.toString())
            platfrom + "/" + getVersionName(context, platformId) + "; " + tu + sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            platfrom + "/" + getVersionName(context, platformId) + "; Dalvik/unknown"
        }
    }

    /**
     * Supplies the tag at the start of the UA. BEE maps to PLATFORM_LETV; only unknown ids get
     * PLATFORM_BEE.
     */
    private fun getPlatform(platformId: Int): String {
        return when (platformId) {
            PLATFORM_ID_BEE -> PLATFORM_LETV
            PLATFORM_ID_LETV -> PLATFORM_LETV
            PLATFORM_ID_LETV_VOICE -> PLATFORM_LETV_VOICE
            PLATFORM_ID_DRARETEC -> PLATFORM_DRARETEC
            PLATFORM_ID_LEADING -> PLATFORM_LEADING
            PLATFORM_ID_BEELIVE -> PLATFORM_BEELIVE
            PLATFORM_ID_STORMLIVE -> PLATFORM_STORMLIVE
            else -> PLATFORM_BEE
        }
    }

}
