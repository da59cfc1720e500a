/*
 * Gathers shared constants in one object so callers agree on the same strings and numbers: sex
 * values, extra and argument keys, comment and praise actions, moment sources, task-center report
 * codes, concern types and page addresses. Entries marked const are inlined at each use, while
 * plain val entries are read at runtime, so only the const ones can appear in annotation
 * arguments.
 */
package com.draretec.voice.baselib.constants

object CommonConstants {
    const val SEX_MALE = "male"

    const val SEX_FEMALE = "female"

    const val MiniAppFrom = "mp"

    const val PARAMS_MAINACTIVITY_FRAGMETN_INDEX = "params_mainactivity_fragmetn_index"

    const val REQ_FROM_TASK_TO_ROOMLIST = 256

    object CommentType{
        /**
         * 评论类型-回复(楼中楼)
         */
        val COMMENT_TYPE_REPLY = 0

        /**
         * 评论类型-评论
         */
        val COMMENT_TYPE_SINGLE = 1

    }

    /**
     * Each entry keeps its lowercase string in action, so read action for the string that is sent
     * or stored, since name gives the uppercase ADD or DEL.
     */
    enum class CommentAction(val action:String){
        /**
         * 添加
         */
        ADD("add"),
        DEL("del"),
    }


    /**
     * Works like CommentAction: action holds "like" or "dislike", while name would give LIKE or
     * DISLIKE.
     */
    enum class PraiseAction(val action:String){
        /**
         * 添加
         */
        LIKE("like"),
        DISLIKE("dislike"),
    }

    object MomentType {
        val MOMENT_FROM = "moment_from"
        val MOMENT_USER_ID = "moment_user_id"

        /**
         * 个人主页发布动态
         */
        val MOMENT_FROM_PERSON = "moment_person"

        /**
         * 个人主页广场
         */
        val MOMENT_FROM_SQUARE = "moment_square"

        /**
         * 个人主页关注
         */
        val MOMENT_FROM_CONCERN = "moment_concern"

    }

    /**
     * 任务中心评论上报
     */
    const val TASK_REPORT_COMMENT = 1

    /**
     * 任务中心关注上报
     */
    const val TASK_REPORT_FOLLOW = 2

    /**
     * 任务中心-礼物上报
     */
    const val TASK_REPORT_GIVE = 3

    /**
     * 任务中心-玩游戏上报
     */
    const val TASK_REPORT_PLAY = 4

    /**
     * 任务中心-分享上报
     */
    const val TASK_REPORT_SHARE = 5

    /**
     * 查看个人主页
     */
    val PERSON_KEY_USER_ID = "user_id"

    val PERSON_HOME_FROM = "person_home_from"
    /**
     * 查看video_uri
     */
    val PERSON_KEY_VIDEO_URI = "video_uri"
    /**
     * key:关注
     */
    val TYPE_CONCERN_KEY = "type_concern_key"

    val TYPE_ADDRESS_INDEX_KEY = "type_address_index_key"
    /**
     * 关注
     */
    val TYPE_CONCERN_BY_VALUE = 0
    /**
     * 被关注
     */
    val TYPE_CONCERN_VALUE = 1

    val URL_TOP_UP_AGREEMENT = "https://static.example/w/recharge_agreement.html"
    val URL_TOP_UP_HELP = "https://static.example/w/recharge_help.html"
    val URL_USER_AGREEMENT = "https://static.example/w/user_agreement.html"
    val URL_COMMUNITY_NORMS = "https://static.example/w/community_norms.html"

    val TYPE_SHOW_BACK_KEY = "type_show_back_key"

    /**
     * The stored string contains "hide" though the constant's name does not, so match on this
     * constant rather than on a retyped literal.
     */
    val TYPE_LOGIN_GIFT = "type_hide_login_gift"

    /** The argument of ConcernListFragment saying which list it shows: PAGE_TYPE_FANS the fans, else the follows. */
    val KEY_PAGE_TYPE = "page_type"
    val PAGE_TYPE_FANS = 0
    val PAGE_TYPE_FOLLOW = 1
}
