/*
 * Gathers the string identifiers used for analytics reporting: event IDs for voice-room and
 * live-room actions, attribute keys for event parameter maps, values for the from attribute, page
 * names for page tracking, and event IDs for content filtering and wallet recharge. The EVENT_
 * strings fit the eventId argument of UmengUtils.onEvent, and the lowercase keys fit its
 * Map<String, String?> argument. Every member is a compile-time const, so its value is inlined at
 * each use.
 */
package com.draretec.voice.analytics.constants

/**
 * 统计（埋点参数）
 */
object StatsConstants {
    /**
     * Only the string values are reported, so renaming a constant keeps the recorded ID, while
     * editing the string changes it.
     */
    const val EVENT_ROOM_SEND_MSG = "roomMsgSend"                       //语音房发言
    const val EVENT_ROOM_SHARE_CLICK = "roomShareClick"                 //房间分享-点击
    /**
     * Live-room actions have their own IDs, so voice-room shares and live-room shares are counted
     * apart.
     */
    const val EVENT_VIDEO_ROOM_SHARE_CLICK = "videoRoomShareClick"      //直播间分享-点击
    const val EVENT_ROOM_SHARE_SUCCESS = "roomShareSuccess"             //房间分享-成功
    const val EVENT_VIDEO_ROOM_SHARE_SUCCESS = "videoRoomShareSuccess"  //直播间分享-成功
    const val EVENT_ROOM_GIFT_CLICK = "roomGiftClick"                   //音视频房间-礼物-点击
    const val EVENT_ROOM_CHARGE_CLICK = "roomChargeClick"               //音视频房间-充值-点击

    /**
     * Each key is named the same as its value, and the attribute values themselves come from the
     * caller.
     */
    const val roomID = "roomID"
    const val userID = "userID"
    const val giftID = "giftID"
    const val payType = "payType"              //支付方式
    const val chargeID = "chargeID"            //打赏ID
    const val chargeCount = "chargeCount"      //打赏金额
    const val opUserID = "opUserID"            //操作的用户ID
    const val position = "position"
    /**
     * The from_params_ constants below are the values for this key: person, voiceroom or im.
     */
    const val from = "from"
    const val msgType = "msgType"              //消息类型
    const val giftCategory = "giftCategory"    //礼物分类
    const val role = "role"                    //角色
    const val name = "name"                    //活动名
    const val type = "type"                    //类型
    const val url = "url"                      //网址
    const val keyword = "keyword"              //关键词


    //"From"
    const val from_params_person = "person"                             //个人页面
    const val from_params_voiceroom = "voiceroom"                       //音视频房间
    const val from_params_im = "im"                                     //私信


    /////////////////////////////// 友盟的页面统计 /////////////////////////////
    //IM chat页面起始
    const val PAGE_IM_CHAT_ACTIVITY = "sy_p_im_chat"
    //IM 通讯录起始
    const val PAGE_IM_CHAT_CONTACT = "sy_p_im_contact"
    //IM 消息列表起始
    const val PAGE_IM_CHAT_LIST = "sy_p_im_list"
    //钱包充值起始
    const val PAGE_WALLET_RECHARGE = "sy_p_wallet_recharge"
    //钱包明细起始
    const val PAGE_WALLET_DETAILED = "sy_p_wallet_detailed"

    /////////////////////////////// 友盟的事件统计 /////////////////////////////
    const val EVENT_TEXT_PORN = "textPorn"                               //色情文本过滤
    const val EVENT_IMAGE_PORN = "imagePorn"                             //色情图片过滤

    //钱包充值点击
    const val EVENT_WALLET_CHARGE_CLICK = "chargeBtnClick"
    //钱包充值成功
    const val EVENT_WALLET_CHARGE_SUCCESS = "chargeSuccess"

    //充值失败
    const val EVENT_WALLET_CHARGE_FAILED = "chargeFailed"
}
