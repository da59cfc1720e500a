/*
 * Groups the shared constants for wallet detail types, intent extra keys for the follow and login
 * flows, a request code, the paging size, moment actions and the moment-creation failure codes.
 */
package com.draretec.voice.voice.lib.constant

object MineConstant {
    val DETAIL_COIN_INCOME = 1
    val DETAIL_COIN_OUTCOME = 2
    val DETAIL_SHINE_INCOME = 3
    val DETAIL_SHINE_OUTCOME = 4

    /**
     * Intent key whose value is meant to be WALLET_DETAIL_COIN or WALLET_DETAIL_SHINE.
     */
    val WALLET_DETAIL_KEY = "wallet_detail_type"
    val WALLET_DETAIL_COIN = 1
    val WALLET_DETAIL_SHINE = 2

    val MY_DRESS_PROP_ID = "category_id"

    val MY_FOLLOW_USER_ID = "my_follow_user_id"
    val MY_FOLLOW_EM_USERNAME = "my_follow_em_username"
    val MY_FOLLOW_USER_CODE = 10

    val ADDRESS_PER_COUNT = 20

    val CREATE_MOMENT = "add"
    val DELETE_MOMENT = "del"

    /**
     * 任务
     */
    val DAILY_TASK_SERVICE_JOB_ID = 150

    /**
     * 创建动态到失败
     */
    val APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_FAIL = 65520
    val APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_TOO_BIG = 65521
    val APIEXCEPTION_CODE_MOMENT_CREATE_COMPRESS_USERCANCEL = 65522
    val APIEXCEPTION_CODE_MOMENT_CREATE_FILTER_FAIL = 65523

    /**
     * Continues the run of the four moment failure codes 65520 to 65523, so these values stay
     * distinct.
     */
    val REQ_CREATE_FRAGMENT_CODE = 65524
    val CREATE_MOMENT_MAX_CONTENT_LENGTH = 65505
    /**
     * 用户登陆各种状态
     */
    val LOGIN_STATE_NORMAL = 0
    val LOGIN_STATE_CHANGEPWD = 1

    val TO_LOGIN_INTENT_LOGIN_STATE = "state"
    val TO_LOGIN_INTENT_LOGIN_PHONE = "mobile"
    val TO_LOGIN_INTENT_LOGIN_ACCESS_TOKEN = "token"
    val TO_LOGIN_INTENT_LOGIN_RESET_TOKEN = "reset_token"
    val TO_LOGIN_INTENT_LOGIN_VENDOR = "vendor"
    val TO_LOGIN_INTENT_LOGIN_CODE = "vcode"
}
