/*
 * Entry point for sharing a link: share() opens SharedDialog, and the picked platform comes back
 * through ShareDialogCallback into shareUrl. shareUrl maps the platform key to a UMeng
 * SHARE_MEDIA, checks the client is installed, then takes one of two paths. WeChat chat, and
 * Moments with a room, load a thumbnail off the main thread and send straight through the WeChat
 * SDK; everything else goes through UMeng's ShareAction. The wxApi field is shared state, rebuilt
 * on every direct WeChat send.
 */
package com.draretec.voice.share.util

import android.app.Activity
import android.text.TextUtils
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.share.ui.SharedDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ShareUtils {

    /*
   * 微信分享
   * */
    private var wxApi:IWXAPI? = null

    /**
     * Platform keys passed from the dialog to shareUrl, compared by plain string equality.
     */
    private val platformWeixin = "weixin"
    private val platformWeixinCircle = "weixin_circle"
    private val platformQq = "qq"
    private val platformQzone = "qzone"
    private val platformSina = "sina"
    private val platformSms = "sms"


    val platform_weixin: String
        get() = platformWeixin
    val platform_weixin_circle: String
        get() = platformWeixinCircle
    val platform_qq: String
        get() = platformQq
    val platform_qzone: String
        get() = platformQzone
    val platform_sina: String
        get() = platformSina
    val platform_sms: String
        get() = platformSms


    /**
     * On the UMeng path ShareResultListener calls onSuccess, onFailed or onCancel; the direct
     * WeChat path never calls it.
     */
    interface SharedCallBack{
        fun onSuccess()
        fun onFailed()
        fun onCancel()
    }



    /**
     * Defaults mean no room, no callback and not a video room; sharing starts only after a
     * platform is picked in the dialog.
     */
    fun share(activity: Activity, url: String, title: String, desc: String, pic: String, room: String = "", callback: SharedCallBack? = null,isVideoRoom:Boolean = false){
        SharedDialog(activity).setCallBack(ShareDialogCallback(activity, url, title, pic, desc, room, callback, isVideoRoom)).show()
    }




    internal fun shareMiniApp(activity: Activity, messageExt:String, title: String, description: String, thumbData: ByteArray, webpageUrl: String){

        // A new IWXAPI is created on each call and stored in wxApi, replacing any earlier one.
        wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.WXAPPID)
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webpageUrl
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id

        // messageExt carries the room id into the page query and into msg.messageExt.
        miniProgramObj.path = "pages/index/index?roomId=$messageExt" //小程序页面路径
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title                  // 小程序消息title
        msg.description = description               // 小程序消息desc
        msg.thumbData = thumbData                   // 小程序消息封面图片
        msg.messageExt = messageExt

        val req = SendMessageToWX.Req()
        req.transaction = ""
        req.message = msg
        // Mini program cards go only to a chat session, never the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi?.sendReq(req)

    }


    /**
     * 分享url
     * */
    internal fun shareWxUrl(activity:Activity, title:String, desc:String, thumbData: ByteArray, webpageUrl:String, scene:Boolean){
        wxApi = WXAPIFactory.createWXAPI(activity, AppConfig.WXAPPID)

        //初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webpageUrl

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        // Title and description are joined into the title only, e.g. "Room" and "Join" give "Room
        // # Join"; msg.description stays unset.
        msg.title = "$title # $desc"
        msg.thumbData = thumbData

        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage") //transaction字段用于唯一标识一个请求
        req.message = msg
        // True means Moments (timeline), false a single chat; ThumbShareConsumer passes true for
        // any platform other than weixin.
        req.scene = if (scene) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        wxApi?.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current milliseconds, e.g. "webpage" at 1000 ms gives "webpage1000"; two
        // calls in one millisecond get the same id.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }



    /**
     * 分享url
     * */
    internal fun shareUrl(activity: Activity, platform: String, url: String, title: String, pic: String, desc: String, room: String, callback: SharedCallBack? = null,isVideoRoom:Boolean) {
        // Empty platform or url ends the share silently, with no toast and no callback.
        if (TextUtils.isEmpty(platform)) {
            return
        }
        if (TextUtils.isEmpty(url)) {
            return
        }

        val shareAction = ShareAction(activity)
        if (platform == platformWeixin) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN)
        } else if (platform == platformWeixinCircle) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
        } else if (platform == platformQq) {
            shareAction.setPlatform(SHARE_MEDIA.QQ)
        } else if (platform == platformQzone) {
            shareAction.setPlatform(SHARE_MEDIA.QZONE)
        } else if (platform == platformSina) {
            shareAction.setPlatform(SHARE_MEDIA.SINA)
        } else if (platform == platformSms) {
            shareAction.setPlatform(SHARE_MEDIA.SMS)
        }

        // Install checks run before any loading, so a missing client stops with a toast; SMS and
        // Weibo are not checked.
        if (platform == platformWeixin || platform == platformWeixinCircle) {
            if (!AppUtil.isWeiXinInstalledAndSupport(activity)) {
                ToastUtils2.showToast("抱歉，您未安装微信客户端")
                return
            }
        }
        if (platform == platformQzone || platform == platformQq) {
            if (!AppUtil.isQQInstalledAndSupport(activity)) {
                ToastUtils2.showToast("抱歉，您未安装QQ客户端")
                return
            }
        }

        // Plain WeChat chat always takes the direct path; Moments does so only when room is
        // non-empty, else it falls to UMeng below.
        if (platform == platformWeixin || (platform == platformWeixinCircle && room.isNotEmpty())) {
            // Thumbnail loads on the IO scheduler and the send runs on the main thread; errors are
            // only logged and the callback hears nothing.
            Observable.create(ThumbLoader(platform, isVideoRoom, pic))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ThumbShareConsumer(platform, isVideoRoom, activity, url, title, desc, room), LogErrorConsumer)
            // Returning here skips setCallback and share, so ShareResultListener is never attached
            // on this path.
            return
        } else {
            // Empty title, pic or desc are left off the UMWeb rather than set blank.
            val umWeb = UMWeb(url)
            if (!TextUtils.isEmpty(title)) {
                umWeb.title = title
            }

            if (!TextUtils.isEmpty(pic)) {
                umWeb.setThumb(UMImage(activity, pic))
            }

            if (!TextUtils.isEmpty(desc)) {
                umWeb.description = desc
            }

            shareAction.withMedia(umWeb)
        }

        shareAction.setCallback(ShareResultListener(callback))
        shareAction.share()
    }

}
