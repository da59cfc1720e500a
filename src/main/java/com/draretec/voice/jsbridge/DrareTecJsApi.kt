/*
 * Exposes native app actions to web pages in a DWebView through dsbridge, so each
 * @JavascriptInterface method can be called from JavaScript. Plain variants return a JSON string
 * directly, while the Async variants reply through a CompletionHandler. Most replies use an
 * {"err", "msg"} object where err 0 means success. Methods read shared state from the hosting
 * SyWebJsFragment (room id, activity, login flag) and from SPManager, and hand work to the app
 * through ARouter, EventBus, the analytics helper and an HTTP request. Page loads and title
 * changes are posted to the web view, because bridge calls arrive on a JavaScript thread rather
 * than the UI thread.
 */
package com.draretec.voice.jsbridge

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.WinningMessageEvent
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.OpenRoomService
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.utils.ActionGuard
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.util.LinkedHashMap

/**
 * The three constructor values are what every bridge method acts on: the fragment supplies room
 * id, activity and login state, the TextView shows titles for pages opened by openWebView, and the
 * web view is both the host that is checked and the loader.
 */
class DrareTecJsApi(private val fragment: SyWebJsFragment, private val titleLayout: TextView, private val webView: DWebView) {

    @JavascriptInterface
    fun getTokenAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "getTokenAsync----$msg")
        // The token is read again on every call, so the page always gets the currently stored
        // value wrapped as {"token": ...}.
        val token = SPManager.getAccessToken()
        val json = JSONObject()
        //传token给h5
        json.put("token", token)
        handler.complete(json.toString())
    }

    @JavascriptInterface
    fun getCurrentRoomAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "getTokenAsync----$msg")
        val json = JSONObject()
        // The room id is taken from the fragment when the call arrives, not cached in this object.
        json.put("id",fragment.getRoomId())
        Log.e("DrareTecJsApi", json.toString())
        handler.complete(json.toString())
    }

    @JavascriptInterface
    fun getAppInfoAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "getAppInfoAsync----$msg")
        val json = JSONObject()
        json.put("pcode", AppConfig.getChannelCode())
        json.put("version", AppConfig.getVersionName())
        Log.e("DrareTecJsApi", json.toString())
        handler.complete(json.toString())
    }

    @JavascriptInterface
    fun openRechargeWin(msg: Any): String {
        Log.e("DrareTecJsApi", "openRechargeWin----$msg")
        fragment.handleOnVisibilityChangedToUser(true)
        // If the fragment is detached and activity is null, no screen opens but the caller still
        // gets the success JSON below.
        fragment.activity?.let { AppUtil.goChargeActivity(it, "") }
        val json = JSONObject()
        json.put("err", 0)
        json.put("msg", "success")
        Log.e("DrareTecJsApi--", json.toString())
        return json.toString()
    }

    @JavascriptInterface
    fun openRechargeWinAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "openRechargeWinAsync----$msg")
        val json = JSONObject()
        json.put("err", 0)
        json.put("msg", "success")
        Log.e("DrareTecJsApi", json.toString())
        // The reply is sent before the charge screen opens, so the page gets its answer even if
        // navigation takes time.
        handler.complete(json.toString())
        fragment.handleOnVisibilityChangedToUser(true)
        fragment.activity?.let { AppUtil.goChargeActivity(it, "") }
    }

    @JavascriptInterface
    fun openRoom(msg: Any): String {
        Log.e("DrareTecJsApi", "openRoom----$msg")
        // An empty msg skips parsing, while a non-empty msg that is not JSON makes the JSONObject
        // constructor throw. Success is returned whether or not a room was opened.
        if (msg.toString().isNotEmpty()) {
            val json = JSONObject(msg.toString())
            val roomId = json.optString("roomId")
            // optString yields an empty string for a missing key, so a payload without roomId
            // opens nothing. "H5" is passed to OpenRoomService as the source tag.
            if (roomId.isNotEmpty()) {
                (ARouter.getInstance().build("/voice/openroom").navigation() as OpenRoomService).openRoom(roomId, "H5")
            }
        }
        val rejson = JSONObject()
        rejson.put("err", 0)
        rejson.put("msg", "success")
        Log.e("DrareTecJsApi", rejson.toString())
        return rejson.toString()
    }

    @JavascriptInterface
    fun openRoomAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "openRoomAsync----$msg")
        val rejson = JSONObject()
        rejson.put("err", 0)
        rejson.put("msg", "success")
        Log.e("DrareTecJsApi", rejson.toString())
        // As in openRechargeWinAsync, the page is answered first and the room is opened
        // afterwards.
        handler.complete(rejson.toString())
        if (msg.toString().isNotEmpty()) {
            val json = JSONObject(msg.toString())
            val roomId = json.optString("roomId")
            if (roomId.isNotEmpty()) {
                (ARouter.getInstance().build("/voice/openroom").navigation() as OpenRoomService).openRoom(roomId, "H5")
            }
        }
    }

    @JavascriptInterface
    fun openWebView(msg: Any): String {
        Log.e("DrareTecJsApi", "openWebView----$msg")
        if (msg.toString().isNotEmpty()) {
            val json = JSONObject(msg.toString())
            val url = json.optString("url")
            val title = json.optString("title", "")
            // Work is posted because WebView methods and the TextView must be touched on the UI
            // thread. For example, a url on host "a" loads while the current page is on host "a",
            // but is dropped while it is on host "b".
            webView.post {
                // Only pages of the current page's host get the bridge (and the token call).
                if (Uri.parse(url).host == Uri.parse(webView.url).host) {
                    webView.loadUrl(url)
                    titleLayout.text = title
                }
            }
        }
        // This reply is built before the posted check runs, so the page receives success even when
        // its url is refused.
        val rejson = JSONObject()
        rejson.put("err", 0)
        rejson.put("msg", "success")
        Log.e("DrareTecJsApi", rejson.toString())
        return rejson.toString()
    }

    @JavascriptInterface
    fun openWebViewAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "openWebViewAsync----$msg")
        if (msg.toString().isNotEmpty()) {
            // This has the same host check and posting as openWebView, but the result goes to the
            // handler.
            val json = JSONObject(msg.toString())
            val url = json.optString("url")
            val title = json.optString("title", "")
            webView.post {
                // Only pages of the current page's host get the bridge (and the token call).
                if (Uri.parse(url).host == Uri.parse(webView.url).host) {
                    webView.loadUrl(url)
                    titleLayout.text = title
                }
            }
        }
        val rejson = JSONObject()
        rejson.put("err", 0)
        rejson.put("msg", "success")
        Log.e("DrareTecJsApi", rejson.toString())
        handler.complete(rejson.toString())
    }

    @JavascriptInterface
    fun sendMsgAsync(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "sendMsgAsync----$msg")
        if (msg.toString().isNotEmpty()) {
            val json = JSONObject(msg.toString())
            val type = json.optString("type")
            // optInt gives 0 when gameId is missing, and only the value 1 selects the "turn"
            // variants below.
            val gameId = json.optInt("gameId")
            val msgj = json.optJSONObject("msg")
            val giftId = msgj.optInt("giftId")
            val giftName = msgj.optString("giftName")
            val price = msgj.optInt("price")
            val hammerCount = msgj.optString("hammerCount")
            val hammerName = msgj.optString("hammerName")
            val gameName = msgj.optString("gameName")
            val icon = msgj.optString("icon")
            // Only "playGameMsg" is acted on. Any other type is parsed and still answered with
            // success.
            if (type == "playGameMsg") {
                val userBean = SPManager.getCurrentUserInfo()
                // The message type is "sendTurnWin" when gameId is 1 and "sendWin" for any other
                // value, including the default 0.
                val gameType = if (gameId == 1) "sendTurnWin" else "sendWin"
                val mysend = GiftBean(name = giftName,
                    icon = icon, price = price)

                val pubMsg = MessageBean(gameType, userBean, gift = mysend,roomId = fragment.getRoomId(),gameTypeName = gameName)
                Log.e("DrareTecJsApi", "playGameMsg----$pubMsg")
                // The message is posted on EventBus in its toString form, wrapped in a
                // WinningMessageEvent, for subscribers elsewhere in the app.
                val winningMessageEvent = WinningMessageEvent(message = pubMsg.toString())
                EventBus.getDefault().post(winningMessageEvent)
                // The LinkedHashMap keeps the keys in insertion order. With no current user,
                // userID becomes the text "null" because toString is called on a null value.
                val maps = LinkedHashMap<String, String>()
                maps["roomID"] = fragment.getRoomId()
                maps["userID"] = userBean?.userid.toString()
                maps["hammer"] = hammerName
                maps["count"] = hammerCount
                maps["result"] = price.toString()
                // The analytics event is named "sendTurnWin" for gameId 1 and "breakEgg" for any
                // other id, and is sent with a copy of the map.
                if (gameId == 1) UmengUtils.onEvent(fragment.activity, "sendTurnWin", maps.toMap()) else UmengUtils.onEvent(fragment.activity, "breakEgg", maps.toMap())
            }

            // This reply sits inside the non-empty check, so an empty msg gets no reply from this
            // method.
            val json2 = JSONObject()
            json2.put("err", 0)
            json2.put("msg", "success")
            Log.e("DrareTecJsApi", json2.toString())
            handler.complete(json2.toString())
        }
    }

    @JavascriptInterface
    fun openLoginWin(msg: Any, handler: CompletionHandler<String>) {
        Log.e("DrareTecJsApi", "openLoginWin----$msg")
        // The flag is set on the fragment before goLoginIfNeeded is called. This method does not
        // call the handler.
        fragment.isGoLogin = true
        ActionGuard.goLoginIfNeeded()
    }

    @JavascriptInterface
    fun openUserWin(msg: Any): String {
        Log.e("DrareTecJsApi", "openUserWin----$msg")
        val json = JSONObject()
        // When goLoginIfNeeded returns true, the page gets an empty JSON object "{}" and no
        // profile opens.
        if (ActionGuard.goLoginIfNeeded()) {
            return json.toString()
        }
        if (msg.toString().isNotEmpty()) {
            // optInt gives 0 when uid is missing, and that 0 is passed on as the user id.
            val userId = JSONObject(msg.toString()).optInt("uid")
            (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.run {
                val bundle = Bundle()
                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, userId)
                BaseFragmentActivity.startWithArguments(fragment.activity!!, javaClass.name, bundle)
            }
            json.put("err", 0)
            json.put("msg", "success")
            Log.e("DrareTecJsApi", json.toString())
        }
        // An empty msg returns "{}" without err or msg fields.
        return json.toString()
    }

    @JavascriptInterface
    fun getCoinAsync(msg: Any,handler: CompletionHandler<String>){

        Log.e("DrareTecJsApi", "getCoinAsync----$msg")
        // When login is started, the skip-edit-info preference is set and the method returns
        // without answering the handler.
        if (ActionGuard.goLoginIfNeeded()) {
            SPManager.setSkipEditInfo(true)
            return
        }
        Log.e("DrareTecJsApi", "getCoinAsync----已登录")
        val json = JSONObject()
        // The coin request result is handled in two callbacks. A successful response shows a
        // dialog whose confirm button opens a room through OpenRoomHelper and replies with err 0.
        BaseHttpLoader.observeSync(JsBridgeRequest.getCoin()).subscribe ({ response: HttpResponse<ActionResult> ->
            if (response.isSuccess()) {
                val full = fragment.activity
                full?.let { activity ->
                    val dialog = CommonDialog(activity)
                    dialog.setContent("蜜豆领取成功～，去看看有哪些小姐姐吧")
                    dialog.setContentMargin(DensityUtils.dp2px(50f))
                    dialog.setConfirmText("去看看")
                    dialog.setConfirmClickListener(View.OnClickListener { OpenRoomHelper.openFromDialog(activity) })
                    dialog.show()
                }
                json.put("err", 0)
                json.put("msg", "success")
                Log.e("DrareTecJsApi", json.toString())
                handler.complete(json.toString())
            }
            // This line runs for every response. A response that is not successful is only logged
            // and gets no handler reply.
            Log.e("DrareTecJsApi", response.code.toString() + response.message)
        }, { t ->
            if (t is ApiException) {
                val code = t.code
                var message = ""
                // Codes 4022 and 4023 each select their own dialog text. The page then receives
                // err 2 with that same text as msg.
                if (code == 4022 || code == 4023) {
                    message = if (code == 4022) {
                        "您已经领取过了哦~"
                    } else {
                        "今天的蜜豆已经抢完拉～明天再来吧～"
                    }
                    val full = fragment.activity
                    full?.let {
                        val dialog = CommonDialog(it)
                        dialog.setContent(message)
                        dialog.setContentMargin(DensityUtils.dp2px(50f))
                        dialog.setConfirmText("确定")
                        dialog.setConfirmClickListener(View.OnClickListener {  })
                        dialog.show()
                    }

                    json.put("err", 2)
                    json.put("msg", message)
                } else {
                    // Any other ApiException code gives err 1 with the exception message, plus a
                    // generic toast.
                    json.put("err", 1)
                    json.put("msg", t.message)
                    //默认提示错误
                    ToastUtils2.show("领取失败，请重试～")
                }
            } else {
                // Errors that are not ApiException give err 1 and are only logged, with no dialog
                // or toast.
                json.put("err", 1)
                json.put("msg", t.message)
                Log.e("DrareTecJsApi", t.message?:"")
            }
            Log.e("DrareTecJsApi", json.toString())
            // Every error branch reaches this single reply, so each failed request answers the
            // page once.
            handler.complete(json.toString())
        })
    }
}
