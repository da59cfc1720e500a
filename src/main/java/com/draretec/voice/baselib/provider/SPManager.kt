/*
 * Gathers the app's key-value persistence in one Kotlin object that routes every read and write to
 * SPUtils under one of six named preference files. user_cache holds login credentials and per-user
 * data, and setting_cache holds notification and auto-join preferences. app_cache holds generic
 * key-value pairs, including the boot config, and the remaining files are channel, third and gift.
 * Each getter passes its own default to SPUtils, and the numeric boot-config getters parse the
 * stored text with toInt. The object keeps no state of its own, and setAccessToken is the only
 * method that writes to two files: a blank token also drops the first-login gift flag in the gift
 * file.
 */
package com.draretec.voice.baselib.provider

import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.SPUtils

object SPManager {
    /**
     * These are the names of the six preference files passed to SPUtils. A key is unique only
     * within its file, so the same string in two files names two separate entries, and
     * clearUserFile empties user_cache alone.
     */
    private val FILE_APP_INFO = "app_cache"
    private val FILE_USER_INFO = "user_cache"
    private val FILE_USER_SETTING = "setting_cache"
    private val FILE_CHANNEL = "channel"
    private val FILE_THIRD = "third"
    private val FILE_GIFT = "gift"

    val KEY_GIFT_LIST = "key_gift_list"
    /**
     * KEY_BOOT_CONFIG_* values are key names inside app_cache. The typed getters further down read
     * them through getKeyValue, so a value is only seen if it was written with setKeyValue or
     * saveJson under exactly this string.
     */
    val KEY_BOOT_CONFIG_SHARE = "share"
    val KEY_BOOT_CONFIG_PROPSHOP = "propshop"
    val KEY_BOOT_CONFIG_GIFT_ANIMATION = "gift_animation"
    val KEY_BOOT_CONFIG_DANMU = "danmu"
    val KEY_BOOT_CONFIG_FLOATING_SCREEN = "floating_screen"
    val KEY_BOOT_CONFIG_FLOATING_SINGLE = "floating_single"
    val KEY_BOOT_CONFIG_WINNING_SINGLE = "breakegg_single"
    val KEY_BOOT_CONFIG_WINNING_SCREEN = "breakegg_screen"
    val KEY_BOOT_CONFIG_GIFT_PACKAGE = "gift_bag"
    val KEY_BOOT_CONFIG_PULL_USERS = "pull_users"
    val KEY_BOOT_CONFIG_ON_LINE = "online_number"
    val KEY_BOOT_CONFIG_WX_PAY = "wxpay_yuyin"
    val KEY_BOOT_CONFIG_RED_PACKET_MAX = "redpacket_max"
    val KEY_BOOT_CONFIG_RED_PACKET_PERMISSION = "newred_permission"
    val KEY_BOOT_CONFIG_BOSS_CD = "boss_cd"
    val KEY_BOOT_CONFIG_BOSS_LINE = "boss_line"
    val KEY_BOOT_CONFIG_EGG_MESSAGE_TIME = "eggmessage_cd"
    val KEY_BOOT_CONFIG_ROOM_DISTRIBUTION = "room_distribution"
    val KEY_BOOT_CONFIG_ROOM_HONEY_SINGLE = "honey_single"
    val KEY_BOOT_CONFIG_ROOM_HONEY_SCREEN = "honey_screen"
    val KEY_BOOT_CONFIG_ROOM_HONEY_KEY = "honey_cd"
    val KEY_BOOT_CONFIG_ROOM_MULTISEND_LIST = "multisend_list"

    val KEY_BOOT_CONFIG_CHILD_MODE = "identity_child"
    val KEY_BOOT_CONFIG_CHILD_MODE_ROOM_WHITE_LIST = "whitelist_child"
    val KEY_BOOT_CONFIG_IDENTIFY_AGE = "identity_age"

    val KEY_BOOT_CONFIG_RED_PACKET_RATIO = "redpacket_ratio"
    val KEY_BOOT_CONFIG_GROUP_RED_PACKET = "groupred_switch"
    val KEY_BOOT_CONFIG_GROUP_RED_PACKET_RATIO = "groupred_ratio"

    val KEY_BOOT_CONFIG_GROUP_RED_PACKET_SCREEN = "red_screen"

    val KEY_BOOT_CONFIG_SOUND_GRADE = "voice_rec"
    val KEY_BOOT_CONFIG_FAKER_LIST = "faker_list"

    val KEY_BOOT_CONFIG_CHARGE_TIP = "chargeTip"
    val KEY_BOOT_CONFIG_CHARGE_DOWNLOAD_URL = "chargeDownloadUrl"
    val KEY_BOOT_CONFIG_CHARGE_SWITCH = "chargeswitch"

    val KEY_BOOT_CONFIG_ALL_BREAKEGG = "all_breakegg"
    val KEY_BOOT_CONFIG_ALL_HONEY = "all_honey"
    val KEY_BOOT_CONFIG_ALL_PLATE = "all_plate"
    val KEY_BOOT_CONFIG_ALL_GIFT = "all_gift"

    val KEY_BOOT_CONFIG_ORDER = "order_switch"
    val KEY_BOOT_CONFIG_ORDER_PRICE_MAX = "order_maxprice"
    val KEY_BOOT_CONFIG_ORDER_PRICE_MIN = "order_minprice"

    /**
     * These three keys live in different files: first_login_gift and giftShowAnimation go in the
     * gift file, and software_height goes in app_cache.
     */
    val KEY_FIRST_LOGIN_GIFT = "first_login_gift"
    val KEY_IS_SHOW_ANIMATION = "giftShowAnimation"
    val KEY_SOFTWARE_HEIGHT = "software_height"

    /**
     * Both remind keys are stored in app_cache, so clearUserFile does not reset them, unlike the
     * user_cache flags declared below.
     */
    val KEY_REMIND_LOVE_TEAM_ID = "remind_love_team_id"
    val KEY_REMIND_GLOBAL_DANMAKU = "remind_global_danmaku"
    //爆蛋文案是否已提示
    val KEY_HAS_SHOW_EGG_NOTIFY = "has_show_egg_notify"
    //是否有未读系统消息
    val KEY_HAS_UNREAD_SYSMSG = "has_unread_sysmsg"
    //是否显示过首冲弹窗
    val KEY_HAS_SHOWN_FIRST_RECHARGE_DIALOG = "has_shown_recharge_dialog"

    fun getAccessToken(): String {
        return SPUtils.get(FILE_USER_INFO, "accessToken", "")
    }

    fun setAccessToken(accessToken: String) {
        // token 为空时清除首次登录礼包状态
        if (accessToken.isBlank()){
            // The key is removed rather than set to true, so shouldShowFirstLoginGift no longer
            // finds the false written by showFirstLoginGiftSuccess. isBlank also matches
            // whitespace-only tokens such as "  ".
            removeShowFirstLoginGiftState()
        }
        // The token is saved even when it is blank, so getAccessToken then returns that blank
        // string.
        SPUtils.saveObject(FILE_USER_INFO, "accessToken", accessToken)
    }

    fun getEMUserName(): String {
        return SPUtils.get(FILE_USER_INFO, "emUserName", "")
    }

    fun setEMUserName(emUserName: String) {
        SPUtils.saveObject(FILE_USER_INFO, "emUserName", emUserName)
    }

    fun getEMPwd(): String {
        return SPUtils.get(FILE_USER_INFO, "emPwd", "")
    }

    fun setEMPwd(emPwd: String) {
        SPUtils.saveObject(FILE_USER_INFO, "emPwd", emPwd)
    }

    /**
     * true is the default passed here, so the first-login state stays true until
     * setIsFirstTimeLogin(false) is called.
     */
    fun getIsFirstTimeLogin(): Boolean {
        return SPUtils.get(FILE_USER_INFO, "isFirstTimeLogin", true)
    }

    fun setIsFirstTimeLogin(isFirst: Boolean) {
        SPUtils.saveObject(FILE_USER_INFO, "isFirstTimeLogin", isFirst)
    }

    fun getIsAgreePrivacy(): Boolean {
        return SPUtils.get(FILE_USER_INFO, "isAgreePrivacy", false)
    }

    fun setIsAgreePrivacy(isAgree: Boolean) {
        SPUtils.saveObject(FILE_USER_INFO, "isAgreePrivacy", isAgree)
    }

    fun getIsDrareTecPushLetv(): Boolean {
        val isDrareTecPushLetv = SPUtils.get(FILE_USER_INFO, "isDrareTecPushLetv", false)
        // Every read is logged with a showCompleteInfoDialog prefix, and the setter below logs in
        // the same way before it saves.
        LogUtils2.log("showCompleteInfoDialog getIsDrareTecPushLetv: $isDrareTecPushLetv")
        return isDrareTecPushLetv
    }

    fun setIsDrareTecPushLetv(isDrareTec: Boolean) {
        LogUtils2.log("showCompleteInfoDialog setIsDrareTecPushLetv: $isDrareTec")
        SPUtils.saveObject(FILE_USER_INFO, "isDrareTecPushLetv", isDrareTec)
    }

    fun setSkipEditInfo(skip: Boolean) {
        SPUtils.saveObject(FILE_USER_INFO, "skipEditInfo", skip)
    }

    fun getSkipEditInfo(): Boolean {
        return SPUtils.get(FILE_USER_INFO, "skipEditInfo", false)
    }

    /**
     * This is written with SPUtils.put, whereas most setters here use saveObject.
     * getCurrentUserInfo reads it back with readObject into SyUserBean, so the two calls must stay
     * paired, and the result is nullable.
     */
    fun setCurrentUserInfo(userBean: SyUserBean) {
        SPUtils.put(FILE_USER_INFO, "currentUser", userBean)
    }

    fun getCurrentUserInfo(): SyUserBean? {
        return SPUtils.readObject(FILE_USER_INFO, "currentUser", SyUserBean::class.java)
    }

    fun removeCurrentUserInfo() {
        // currentUser is a plain key in user_cache, so its removal goes through the same
        // removeUserInfo used for per-user entries.
        removeUserInfo("currentUser")
    }

    /**
     * This wipes every user_cache entry: the token, EM name and password, currentUser, per-user
     * beans, identity fields, and the egg-notify, unread-message and first-recharge flags. The
     * first-login gift flag in the gift file survives.
     */
    fun clearUserFile() {
        SPUtils.clear(FILE_USER_INFO)
    }

    @JvmStatic
    fun isMsgNotifyAllowed(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "msgNotifyAllowed", true)
    }

    @JvmStatic
    fun setMsgNotifyAllowed(allow: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "msgNotifyAllowed", allow)
    }

    @JvmStatic
    fun isSpeakerOpened(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "speakerOpened", true)
    }

    @JvmStatic
    fun setSpeakerOpened(speaker: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "speakerOpened", speaker)
    }

    @JvmStatic
    fun isMsgVibrateAllowed(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "msgVibrateAllowed", true)
    }

    @JvmStatic
    fun setMsgVibrateAllowed(allow: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "msgVibrateAllowed", allow)
    }

    @JvmStatic
    fun isMsgSoundAllowed(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "msgSoundAllowed", true)
    }

    @JvmStatic
    fun setMsgSoundAllowed(allow: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "msgSoundAllowed", allow)
    }

    /**
     * Per-user entries use the EM user name itself as the key in user_cache, next to fixed keys
     * such as accessToken and currentUser. The bean and JSON overloads both write that same key
     * with put, and getUserInfo reads it back with readObject.
     */
    fun setUserInfo(emUserName: String, userBean: SyUserBean) {
        SPUtils.put(FILE_USER_INFO, emUserName, userBean)
    }

    fun setUserInfo(emUserName: String, json: String) {
        SPUtils.put(FILE_USER_INFO, emUserName, json)
    }

    fun getUserInfo(emUserName: String): SyUserBean? {
        return SPUtils.readObject(FILE_USER_INFO, emUserName, SyUserBean::class.java)
    }

    /**
     * saveJson and setKeyValue both write app_cache with saveObject, so a key written by either
     * one is the key read by readJson or getKeyValue.
     */
    fun saveJson(key: String, json: String) {
        SPUtils.saveObject(FILE_APP_INFO, key, json)
    }

    fun readJson(key: String): String {
        return SPUtils.get(FILE_APP_INFO, key, "")
    }

    fun removeUserInfo(emUserName: String) {
        SPUtils.remove(FILE_USER_INFO, emUserName)
    }

    fun setUserIdentityName(name: String) {
        SPUtils.saveObject(FILE_USER_INFO, "identityName", name)
    }

    fun getUserIdentityName(): String {
        // The default is prompt text, so an unset name reads back as that prompt rather than an
        // empty string; getUserIdentityID works the same way.
        return SPUtils.get(FILE_USER_INFO, "identityName", "请输入身份证上的姓名")
    }

    /**
     * The user's real-name level: 0 not verified, 1 primary verification done.
     */
    fun getIdentityChildType(): Int {
        return SPUtils.get(FILE_USER_INFO, "identityChildType", 0)
    }

    fun setUserIdentityID(id: String) {
        SPUtils.saveObject(FILE_USER_INFO, "identityID", id)
    }

    fun getUserIdentityID(): String {
        return SPUtils.get(FILE_USER_INFO, "identityID", "请输入身份证上的号码")
    }

    // 音量上限为 35
    fun setMusicVolume(volume: Int) {
        // Only the upper bound is applied: 50 is stored as 35, 20 stays 20, and -5 is stored
        // unchanged. getMusicVolume passes 15 as its default.
        SPUtils.saveObject(FILE_CHANNEL, "channel_volume", if (volume > 35) 35 else volume)
    }

    fun getMusicVolume(): Int {
        return SPUtils.get(FILE_CHANNEL, "channel_volume", 15)
    }

    fun setChannelSystemAlert(alert: String) {
        SPUtils.saveObject(FILE_CHANNEL, "channel_system_alert", alert)
    }

    fun getChannelSystemAlert(): String {
        // The default message is built on every call from the app-name resource, so
        // BaseApplication.INSTANCE must already be initialized.
        return SPUtils.get(
            FILE_CHANNEL, "channel_system_alert",
            "欢迎来到聊天室，" + BaseApplication.INSTANCE.getString(R.string.base_app_name) + "努力营造绿色健康的直播环境，对直播内容进行24小时巡查，任何传播违法、违规、低俗、暴力等不良信息的行为，一经发现，均会被封停账号。"
        )
    }

    /**
     * The third-party user and device strings have their own file, which clearUserFile leaves
     * untouched.
     */
    fun setThirdUserInfo(user: String) {
        SPUtils.saveObject(FILE_THIRD, "user", user)
    }

    fun getThirdUserInfo(): String {
        return SPUtils.get(FILE_THIRD, "user", "")
    }

    fun setThirdDeviceInfo(devid: String) {
        SPUtils.saveObject(FILE_THIRD, "devid", devid)
    }

    fun getThirdDeviceInfo(): String {
        return SPUtils.get(FILE_THIRD, "devid", "")
    }

    fun setKeyValue(key: String, value: String) {
        SPUtils.saveObject(FILE_APP_INFO, key, value)
    }

    /**
     * defaultValue lets each boot-config getter below choose its own fallback string.
     */
    fun getKeyValue(key: String, defaultValue: String = ""): String {
        return SPUtils.get(FILE_APP_INFO, key, defaultValue)
    }

    /**
     * The debug, test-API and ShengKa switches sit in app_cache with false defaults, so
     * clearUserFile keeps them.
     */
    fun getDebugEnable(): Boolean {
        return SPUtils.get(FILE_APP_INFO, "app_debug_enable", false)
    }

    fun setDebugEnable(enable: Boolean) {
        SPUtils.saveObject(FILE_APP_INFO, "app_debug_enable", enable)
    }

    fun getUseTestApi(): Boolean {
        return SPUtils.get(FILE_APP_INFO, "app_use_test_api", false)
    }

    fun setUseTestApi(enable: Boolean) {
        SPUtils.saveObject(FILE_APP_INFO, "app_use_test_api", enable)
    }

    fun getShengKaEnable(): Boolean {
        return SPUtils.get(FILE_APP_INFO, "app_shengka_enable", false)
    }

    fun setShengKaEnable(enable: Boolean) {
       SPUtils.saveObject(FILE_APP_INFO, "app_shengka_enable", enable)
    }

    /**
     * The caller's key is used as is in the gift file, which also holds first_login_gift and
     * giftShowAnimation.
     */
    fun setGiftUnzipped(key: String, unzipped: Boolean) {
        SPUtils.saveObject(FILE_GIFT, key, unzipped)
    }

    fun getGiftUnzipped(key: String): Boolean {
        return SPUtils.get(FILE_GIFT, key, false)
    }

    fun setUA(ua: String) {
        SPUtils.saveObject(FILE_APP_INFO, "user_agent", ua)
    }

    fun getUA(): String {
        return SPUtils.get(FILE_APP_INFO, "user_agent", "")
    }

    /**
     * The value is parsed with toInt, so the stored text must be a decimal integer; "1.0" or ""
     * throws NumberFormatException. The default "2" parses to 2, and the other Int getters below
     * follow the same pattern with their own defaults.
     */
    fun getChildMode(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_CHILD_MODE,
            "2"
        ).toInt()
    }

    fun getChildModeWhiteList(): String {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_CHILD_MODE_ROOM_WHITE_LIST,
            ""
        )
    }

    fun getRedPacketRatio(): String? {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_RED_PACKET_RATIO,
            "0"
        )
    }

    fun getGroupRedPacketSwitch(): String? {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_GROUP_RED_PACKET,
            "0"
        )
    }
    fun getGroupRedPacketRatio(): String? {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_GROUP_RED_PACKET_RATIO,
            "0"
        )
    }

    fun getGroupRedPacketScreen(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_GROUP_RED_PACKET_SCREEN,
            "0"
        ).toInt()
    }

    fun getVoiceGrade(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_SOUND_GRADE,
            "0"
        ).toInt()
    }

    fun getFakerList(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_FAKER_LIST,
            "0"
        ).toInt()
    }

    fun getChargeTip(): String {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_CHARGE_TIP,
            ""
        )
    }

    fun getChargeDownloadUrl(): String {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_CHARGE_DOWNLOAD_URL,
            ""
        )
    }

    fun getChargeSwitch(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_CHARGE_SWITCH,
            "0"
        ).toInt()
    }

    fun getAllBreakEgg(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ALL_BREAKEGG,
            "0"
        ).toInt()
    }

    fun getAllHoney(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ALL_HONEY,
            "0"
        ).toInt()
    }

    fun getAllPlate(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ALL_PLATE,
            "0"
        ).toInt()
    }

    fun getAllGift(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ALL_GIFT,
            "0"
        ).toInt()
    }

    fun getOrderSwitch(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ORDER,
            "0"
        ).toInt()
    }

    /**
     * The defaults of 600 here and 50 in getOrderPriceMin give a range of 50 to 600 when neither
     * key has been stored.
     */
    fun getOrderPriceMax(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ORDER_PRICE_MAX,
            "600"
        ).toInt()
    }

    fun getOrderPriceMin(): Int {
        return getKeyValue(
            SPManager.KEY_BOOT_CONFIG_ORDER_PRICE_MIN,
            "50"
        ).toInt()
    }

    /**
     * The default is true, showFirstLoginGiftSuccess writes false, and a blank token in
     * setAccessToken removes the key again.
     */
    fun shouldShowFirstLoginGift(): Boolean {
        return SPUtils.get(FILE_GIFT, KEY_FIRST_LOGIN_GIFT, true)
    }

    fun showFirstLoginGiftSuccess() {
        SPUtils.saveObject(FILE_GIFT, KEY_FIRST_LOGIN_GIFT, false)
    }

    private fun removeShowFirstLoginGiftState() {
        SPUtils.remove(FILE_GIFT, KEY_FIRST_LOGIN_GIFT)
    }


    /**
     * This is a local toggle in the gift file. It is separate from isShowGiftAnimation, which
     * reads the gift_animation boot config from app_cache.
     */
    fun isShowAnimation(): Boolean {
       return SPUtils.get(FILE_GIFT, KEY_IS_SHOW_ANIMATION, true)
    }

    fun setIsShowAnimation(isCan: Boolean) {
        SPUtils.saveObject(FILE_GIFT, KEY_IS_SHOW_ANIMATION, isCan)
    }

    /**
     * 软键盘高度
     */
    fun saveSoftWareHeight(height: Int) {
        // The height is stored in app_cache as an Int. getSoftWareHeight passes 0 as its default,
        // so a read of 0 also covers the case where nothing has been saved.
        SPUtils.saveObject(FILE_APP_INFO, KEY_SOFTWARE_HEIGHT, height)
    }
    fun getSoftWareHeight(): Int {
        return SPUtils.get(FILE_APP_INFO, KEY_SOFTWARE_HEIGHT, 0)
    }

    fun getHasShowLoveTeamRemind(): String {
        // This holds a String rather than a Boolean, with "" as its default.
        return SPUtils.get(FILE_APP_INFO,KEY_REMIND_LOVE_TEAM_ID,"")
    }

    fun setHasShowLoveTeamRemind(hasShow: String) {
        SPUtils.saveObject(FILE_APP_INFO,KEY_REMIND_LOVE_TEAM_ID,hasShow)
    }

    /**
     * The egg-notify, unread system message and first-recharge flags are in user_cache, so
     * clearUserFile resets all three.
     */
    fun hasShowEggNotify(): Boolean {
        return SPUtils.get(FILE_USER_INFO, KEY_HAS_SHOW_EGG_NOTIFY, false)
    }

    fun setHasShowEggNotify() {
        SPUtils.saveObject(FILE_USER_INFO, KEY_HAS_SHOW_EGG_NOTIFY, true)
    }

    fun getIsShowGlobalDanmakuRemind(): Boolean{
        return SPUtils.get(FILE_APP_INFO,KEY_REMIND_GLOBAL_DANMAKU,false)
    }

    fun setIsShowGlobalDanmakuRemind(hasShow: Boolean){
        SPUtils.saveObject(FILE_APP_INFO,KEY_REMIND_GLOBAL_DANMAKU,hasShow)
    }

    fun setUnreadSysMsg(hasUnread: Boolean) {
        SPUtils.saveObject(FILE_USER_INFO, KEY_HAS_UNREAD_SYSMSG, hasUnread)
    }
    fun hasUnreadSysMsg(): Boolean {
        return SPUtils.get(FILE_USER_INFO, KEY_HAS_UNREAD_SYSMSG, false)
    }
    fun hasShowFirstRechargeDialog(): Boolean {
        return  SPUtils.get(FILE_USER_INFO,KEY_HAS_SHOWN_FIRST_RECHARGE_DIALOG,false)
    }
    fun setHasShownFirstRechargeDialog(hasShow: Boolean) {
        SPUtils.saveObject(FILE_USER_INFO,KEY_HAS_SHOWN_FIRST_RECHARGE_DIALOG,hasShow)
    }

    fun setShowLoginGift(value: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "show_login_gift", value)
    }

    fun getShowLoginGift(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "show_login_gift", true)
    }

    /**
     * Both auto-join values live in setting_cache: the room id defaults to "" and the
     * update-auto-join switch defaults to true.
     */
    fun setMainAutoJoinRoomID(channel: String) {
        SPUtils.saveObject(FILE_USER_SETTING, "main_auto_channel", channel)
    }

    fun getMainAutoJoinRoomID(): String {
        return SPUtils.get(FILE_USER_SETTING, "main_auto_channel", "")
    }

    fun setMainUpdateAutoJoin(enable: Boolean) {
        SPUtils.saveObject(FILE_USER_SETTING, "main_update_auto_join", enable)
    }

    fun getMainUpdateAutoJoin(): Boolean {
        return SPUtils.get(FILE_USER_SETTING, "main_update_auto_join", true)
    }

    /**
     * Whether the animation resources in the folder at path are complete (downloaded and unzipped).
     */
    fun setGiftFlag(path: String, done: Boolean) {
        // The key is prefixed: a path of "/gifts/a" becomes "gift_flag_/gifts/a". This keeps it
        // apart from the raw keys that setGiftUnzipped writes into the same gift file.
        SPUtils.saveObject(FILE_GIFT, "gift_flag_$path", done)
    }

    fun getGiftFlag(path: String): Boolean {
        return SPUtils.get(FILE_GIFT, "gift_flag_$path", false)
    }

    /** Whether an underage user may stay after the ID scan (boot config underage_mode): 0 may, else not. */
    fun getUnderageMode(): Int {
        // This uses toIntOrNull instead of toInt, so "abc" or "" gives 0 rather than throwing,
        // while "1" gives 1.
        return getKeyValue("underage_mode", "0").toIntOrNull() ?: 0
    }

    /** The keys of the boot config's role-list interval (s) and the honey and egg screen cooldowns (s). */
    fun getPullUsersKey(): String = KEY_BOOT_CONFIG_PULL_USERS

    /**
     * Like getPullUsersKey above, getHoneyCdKey and getEggMessageCdKey return key names, not
     * values, for callers that read the boot config themselves.
     */
    fun getHoneyCdKey(): String = KEY_BOOT_CONFIG_ROOM_HONEY_KEY

    fun getEggMessageCdKey(): String = KEY_BOOT_CONFIG_EGG_MESSAGE_TIME

    /** Whether the new user's gift was shown already. */
    fun hasShownNewUserGift(): Boolean = SPUtils.get(FILE_APP_INFO, "new_user_gift_shown", false)

    /** Whether gift animations play (the boot config gift_animation, on unless "0"). */
    fun isShowGiftAnimation(): Boolean = getKeyValue(KEY_BOOT_CONFIG_GIFT_ANIMATION, "1") != "0"

    /** "1" when the video room's more panel offers group red packets. */
    fun getRedPackSwitch(): String = getKeyValue("redpack_switch", "0")
}
