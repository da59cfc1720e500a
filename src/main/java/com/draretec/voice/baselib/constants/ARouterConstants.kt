/*
 * Collects the route paths that ARouter uses to find activities, fragments and service providers
 * across the app's modules, plus a few plain key strings and room-type numbers. A caller passes
 * one of these paths to the router, and the target class must be registered under the identical
 * string, so both sides read the value from here. Paths follow the "/group/name" form, and ARouter
 * takes the first segment as the group, which decides which generated group table is loaded on
 * lookup. The const values are inlined at compile time into every module that uses them, so
 * changing one means recompiling those modules.
 */
package com.draretec.voice.baselib.constants

object ARouterConstants {
    //app模块页面
    const val APP_MAIN_ACTIVITY = "/app/MainActivity"

    //语音模块页面
    const val VOICE_ACTIVITY = "/voice/VoiceActivity"
    /**
     * Each string must match the path declared on its target class exactly, including case and any
     * whitespace, because lookup compares the whole string.
     */
    const val VOICE_ROOMLIST_FRAGMENT = "/voice/ChatRoomFragment"
    const val VOICE_ROOMINFO = "/voice/RoomInfoActivity"
    const val VOICE_ROOMINFO_EDIT = "/voice/RoomInfoEditActivity"
    const val VOICE_ROOMINFO_MANAGE = "/voice/RoomInfoManageActivity"
    const val VOICE_MY_ROOM = "/voice/MyRoomFragment "
    const val VOICE_CREATE_ROOM = "/voice/CreateRoomFragment "
    const val VOICE_MY_ROOM_CREATE = "/voice/MyRoomCreateActivity"
    const val VOICE_ROOM_CREATE = "/voice/RoomCreateActivity"
    const val VOICE_RANK_LIST_ACTIVITY = "/voice/RankListActivity"
    const val VOICE_RANK_LIST_FRAGMENT = "/voice/RankListFragment"
    const val VOICE_RANK_FRAGMENT = "/voice/RankFragment"
    const val VOICE_RANK_DETAIL_FRAGMENT = "/voice/RankDetailFragment"
    const val VOICE_CHATROOM_MUSIC_ACTIVITY = "/voice/musicActivity"

    /**
     * Lowercase segments such as "chatRoom" are distinct from "ChatRoom" for the router, so these
     * paths must be written exactly as the target declares them.
     */
    const val VOICE_CHATROOM = "/voice/chatRoom"
    const val VOICE_CHATROOM_ACTIVITY = "/voice/chatRoomActivity"
    const val VOICE_CHATROOM_LOGIN_ACTIVITY = "/voice/chatRoomLoginActivity"
    const val VOICE_SELECT_BG_ACTIVITY = "/voice/RoomSelectBgActivity"

    /**
     * This path has its own group "checkverson", so resolving it loads a separate group table
     * rather than the voice one.
     */
    const val CHECK_VERSON_INIT = "/checkverson/init"
    const val VOICE_ROOMHOME_FRAGMENT = "/voice/RoomHomeFragment"
    const val VOICE_MY_VOICE_CARD = "/voice/MyVoiceCardFragment"
    const val VOICE_SOUND_WORD = "/voice/SoundWordFragment "
    const val VOICE_PERSON_VOICE_WORD = "/voice/PersonVoiceCardFragment "
    const val APP_MATEFRAGMENT = "/app/MateFragment"
    const val VOICE_PERSON_HOME_FRAGMENT = "/voice/PersonHomeFragment"
    const val VOICE_EDIT_PERSON_HOME_ACYTIVITY = "/voice/EditPersonHomeActivity"
    const val VOICE_PERSON_VIDEO_ACYTIVITY = "/voice/PesonVideoActivity"

    //打开房间
    const val VOICE_OPEN_ROOM = "/voice/openroom"

    //厅主麦页面
    const val VOICE_CHAT_ROOM_BOSS_SEAT = "/voice/ChatRoomBossSeatFragment"
    const val VOICE_SEARCH_ACTIVITY = "/voice/SearchActivity"
    const val VOICE_NEED_LOGIN_INIT = "/voice/needlogin/init"
    const val VOICE_TWLEVE_HOUR_TOP = "/voice/TwelveHourTopFragment"
    /**
     * Grouping follows only the first path segment, so these three entries belong to "streamer"
     * even though they are listed among the voice entries.
     */
    const val STREAMER_VIDEO_SERVICE = "/streamer/SyVideoServiceImpl"
    const val STREAMER_CONTROLLER_PLUS = "/streamer/SyVideoControllerPlusFragment"
    const val STREAMER_PERSON = "/streamer/VideoPersonActivity"

    //登录注册模块页面
    const val APP_LOGIN_ACTIVITY = "/mine/LoginActivity"
    /**
     * The login page's path starts with "/mine" and so belongs to the mine group, while this entry
     * is in a separate "login" group.
     */
    const val APP_LOGIN_SERVICE = "/login/service"

    //即时通讯模块页面
    const val IM_MESSAGE_LIST_FRAGMENT = "/im/MessageListFragment"
    const val IM_CHAT_ROOM_MESSAGE_LIST_FRAGMENT = "/im/ChatRoomMessageListFragment"
    const val IM_SYSTEM_MESSAGE_ACTIVITY = "/im/SettingMessageActivity"
    const val IM_CHAT_ACTIVITY = "/im/ChatActivity"
    const val IM_MAIN_MESSAGE_FRAGMENT = "/im/MainMessageFragment"
    const val IM_ADDRESS_LIST_FRAGMENT = "/im/ImAddressListFragment"
    const val IM_CONCERN_LIST_FRAGMENT = "/im/ConcernListFragment"
    const val IM_PHOTO_VIEW_ACTIVITY = "/im/PhotoViewActivity"
    /**
     * This path names no page. It and SHARE_APP_INIT are also gathered into
     * MODULE_NEED_APP_INIT_LIST below, so renaming it changes both uses.
     */
    const val IM_APP_INIT = "/im/app"
    const val IM_PREVIEW_PHOTO_ACTIVITY = "/im/PreviewPhotoActivity"
    const val IM_CHAT_SDK_FRAGMENT = "/im/IMChatFragment"
    const val IM_CHAT_ROOM_CHAT_FRAGMENT = "/im/ChatRoomIMChatFragment"
    const val IM_RED_PACKET_FRAGMENT = "/im/IMRedPacketFragment"
    const val IM_SEND_MESSAGE_STATIC = "/im/SendMessageStatic"

    //个人信息模块页面
    const val MINE_MINE_FRAGMENT = "/mine/MineFragment"

    const val MINE_SHINING_VALUES_ACTIVITY = "/mine/ShiningValuesActivity"
    const val MINE_SY_TOPUP_FRAGMENT = "/mine/SyTopUpFragment"
    /**
     * The half variant has its own path, so the two top-up fragments are resolved independently
     * and each needs its own route declaration.
     */
    const val MINE_SY_TOPUP_FRAGMENT_HALF = "/mine/SyTopUpFragmentHalf"
    const val MINE_INTEGRAL_RECHARGE_FRAGMENT = "/mine/MyWalletIntegralRechargeFragment"
    const val MINE_SETTINGSACTIVITY = "/mine/SettingsActivity"
    const val MINE_ABOUTACTIVITY = "/mine/AboutActivity"

    //FLUTTER模块
    const val FLUTTER_FRAGMENT = "/flutter/FlutterFragment"


    //实名认证上传身份证页面
    const val MINE_UPLOADIdentityACTIVITY = "/mine/UploadIdentityActivity"
    const val MINE_InputIdentityACTIVITY = "/mine/InputIdentityActivity"
    const val MINE_WALLET_DETAIL_FRAGMENT = "/mine/WalletDetailFragment"
    const val MINE_WALLET_DETAIL_ACTIVITY = "/mine/WalletDetailActivity"
    const val MINE_EDIT_INFO_ACTIVITY = "/mine/EditInfoActivity"
    const val MINE_MY_WALLET_ACTIVITY = "/mine/MyWalletActivity"
    const val MINE_MYDRESS_PROP_ACTIVITY = "/mine/MyDressPropActivity"
    const val MINE_BAG_FRAGMENT = "/mine/MyBagFragment"
    const val MINE_MYDRESS_PROP_FRAGMENT = "/mine/MyDressPropFragment"
    const val MINE_DEBUG_FRAGMENT = "/mine/DebugFragment"
    const val MINE_LEVELACTIVITY = "/mine/LevelActivity"
    const val MINE_LEVELTAB = "/mine/LevelTabFragment"

    //我的关注
    const val MINE_MY_FOLLOW_ACTIVITY = "/mine/MyFollowActivity"
    const val MINE_DAILY_TASK_ACTIVITY = "/mine/DailyTaskActivity"
    /**
     * This entry shares the "mine" group with the activity above, so resolving either one loads
     * the same group table.
     */
    const val MINE_DAILYTASK_SERVICE = "/mine/DailyTaskManager"

    //Moment模块
    const val MINE_CREATE_MOMENT_FRAGMENT = "/mine/MomentCreateFragment"
    const val MINE_CREATE_MOMENT_SELECT_ADDR_FRAGMENT = "/mine/SelectAddressFragment"
    const val MINE_MOMENT_SQUARE_CONTAINER_FRAGMENT = "/mine/MomentSquareContainerFragment"
    const val MINE_MOMENT_MESSAGE_LIST_FRAGMENT = "/mine/MomentMessageFragment"


    //分享模块初始化
    const val SHARE_APP_INIT = "/share/app"

    //长连接信息
    const val WS_LOGIN_CHANGE = "/ws/login"


    //游戏加载接口
    const val LBZ_GAME_INIT = "/game/load"

    //用户反馈入口
    const val FEEDBACK_INIT = "/feedback/load"

    //消息中心
    const val MESSAGE_CENTER_INIT = "/messagecenter/update"

    //悬浮窗初始化
    const val FLOAT_WINDOW_INIT = "/floatwindow/init"

    //伴聊模块页面
    const val MATE_MY_VOICE_ACTIVITY = "/mate/MateMyVoiceActivity"

    //SyWeb
    const val BASE_WEB_Activity = "/base/SyWebActivity"

    //支持与js交互的webFragment
    const val JS_BRIDGE_WEB_FRAGMENT = "/jsbridge/SyWebJsFragment"

    //视频播放
    const val VIDEO_PLAY = "/video/play"

    //房间关闭
    const val VIDEO_ROOM_CLOSED_FRAGMENT = "/video/SyVideoRoomClosedFragment"

    //暂时离开房间
    const val VIDEO_ROOM_LEAVE_SHORT_TIME_FRAGMENT = "/video/SyVideoRoomLeaveShortTimeFragment"

    //情侣团控制器
    const val VIDEO_ROOM_LOVE_TEAM_CONTROLLER_FRAGMENT =
        "/video/SyVideoRoomLoveTeamControllerFragment"


    //订单
    const val ORDER_ORDER_LIST_FRAGMENT = "/order/OrderListFragment"
    const val ORDER_ORDER_SERVICE_IMPL = "/order/OrderServiceImpl"
    const val ORDER_ORDER_SEND_FRAGMENT = "/order/OrderSendFragment"


    //身份认证
    const val IDENTIFY_MAIN = "/identify/main"
    /**
     * Both identify entries use the minimum two-segment form and share the group "identify".
     */
    const val IDENTIFY_SCAN = "/identify/scan"

    /**
     * From here on, the strings have no leading slash and are not route paths. They are plain
     * keys, matched by exact value wherever they are read.
     */
    const val INTENT_CODE = "code"

    /**
     * All four BASE_WEB_ keys begin with "base_web_", which keeps them distinct from INTENT_CODE
     * and the nested keys below.
     */
    const val BASE_WEB_URL = "base_web_url"
    const val BASE_WEB_TITLE = "base_web_title"
    const val BASE_WEB_ROOM_ID = "base_web_room_id"
    const val BASE_WEB_SHOW_TITLE_MAGIN = "base_web_show_title_magin"

    /**
     * 需要调用app数据初始化的模块
     */
    val MODULE_NEED_APP_INIT_LIST = arrayOf(IM_APP_INIT, SHARE_APP_INIT)


    /**
     * mine module
     */
    object MineCharge {
        // Unlike the top-level keys, members of the nested objects are declared val rather than
        // const. They are read at run time through the object and can't be used where a
        // compile-time constant is required, such as an annotation argument.
        val KEY_ROOM = "key_room"
    }

    object RoomType {
        /**
         * Room kinds are told apart by integer: 1 for video and 2 for voice. Any other number
         * matches neither constant.
         */
        val ROOM_TYPE_VIDEO = 1
        val ROOM_TYPE_VOICE = 2

        /**
         * ROOM_TYPE is a string, unlike the two integers above, so it can't be compared with a
         * room kind value.
         */
        val ROOM_TYPE = "room_type"
    }

    /**
     * These last two keys sit at the top level of the object, so they are const like the other
     * top-level strings.
     */
    const val KEY_RED_PACK_RECORD = "key_red_pack_record"
    const val KEY_PACK = "key_pack"
}
