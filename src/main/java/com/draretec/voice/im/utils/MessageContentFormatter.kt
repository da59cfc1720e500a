/*
 * Stateless helpers around the Hyphenate IM client. Sign-in reads the IM credentials stored in
 * SPManager, and only after the client reports success does it post the conversation list refresh
 * event on EventBus. checkLogin is the light entry point: it signs in only when no session exists.
 * The remaining helpers build a message's list preview, the camera's file paths and Uris, and the
 * failure toast.
 */
package com.draretec.voice.im.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import com.draretec.voice.baselib.bean.EventMessage
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import org.greenrobot.eventbus.EventBus
import java.io.File

object MessageContentFormatter {

    /**
     * Asks the conversation list to lay its messages out again, e.g. after the signed-in user
     * changed.
     */
    fun formatList() {
        EventBus.getDefault().post(EventMessage(EventCodes.EventCode.conversationListRefresh()))
    }

    /**
     * Signs in to IM with the IM user and password that the app's sign-in saved. Nothing happens
     * without them, or while that user is already signed in.
     */
    fun login() {
        val user = SPManager.getEMUserName()
        val pwd = SPManager.getEMPwd()
        if (user.isEmpty() || pwd.isEmpty()) return
        // This skips a second login for the same account; if the stored user differs from the one
        // signed in, the login still goes ahead.
        if (EMClient.getInstance().isLoggedInBefore && EMClient.getInstance().currentUser == user) return
        EMClient.getInstance().login(user, pwd, object : EMCallBack {
            override fun onSuccess() {
                LogUtils2.log("huanxin", "login onSuccess $user")
                // The refresh is posted only on success, so the list is asked to redraw once the
                // session exists.
                formatList()
            }

            override fun onError(code: Int, error: String?) {
                LogUtils2.error("huanxin", "login error: $code, $error")
            }

            override fun onProgress(progress: Int, status: String?) {}
        })
    }

    fun logout() {
        EMClient.getInstance().logout(true)
    }

    /** Signs in to IM when no IM user is signed in. */
    fun checkLogin() {
        if (!EMClient.getInstance().isLoggedInBefore) login()
    }

    /** The one-line preview of a message in the conversation list. */
    fun formatContent(message: EMMessage, context: Context): String {
        return when (message.type) {
            // A text message that carries a redPacket attribute shows the red-packet label instead
            // of its body. Any type other than text, image or voice previews as an empty string.
            EMMessage.Type.TXT -> if (message.getStringAttribute("redPacket", null) != null) "[红包]"
                else (message.body as EMTextMessageBody).message
            EMMessage.Type.IMAGE -> "[图片]"
            EMMessage.Type.VOICE -> "[语音]"
            else -> ""
        }
    }

    /** Where the thumbnail of the image at localUrl is kept: "th" + its name, beside it. */
    fun getThumbnailPath(localUrl: String): String {
        val file = File(localUrl)
        // For /x/img/a.jpg this gives /x/img/tha.jpg.
        return File(file.parentFile, "th" + file.name).absolutePath
    }

    /** A Uri for the camera to write the file to (a FileProvider Uri from Android N on). */
    fun getUriForFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".im.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun isSdCardExist(): Boolean {
        // A read-only mount reports a different state, so it counts as absent here.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /** A send or load failed in the IM. */
    fun showErrorMessage() {
        ToastUtils2.show("消息发送失败，请检查网络后重试")
    }
}
