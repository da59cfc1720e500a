/*
 * Maps any Throwable from a request to an ApiException carrying a numeric code: parse failures get
 * PARSE_ERROR; connection, host-lookup and timeout failures get NETWORK_ERROR and can also call
 * ToastUtils2.showToast; an existing ApiException is returned as is; anything else gets UNKNOWN.
 */
package com.draretec.voice.network.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.lib.R
import io.reactivex.exceptions.UndeliverableException
import org.json.JSONException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Description：异常处理器
 */


object CustomException {
    const val UNKNOWN = 1000      //未知错误
    const val PARSE_ERROR = 1001         //解析错误
    const val NETWORK_ERROR = 10020000   //网络错误
    const val ERR_USERPOWER=2040

    const val HTTP_ERROR = 1003         //协议错误

    const val TOKEN_INVALID=2007      //没有登录
    const val TOKEN_OUTDATE=2008     //登录态过期
    const val USER_FORBBIDEN=2009     //用户被封


    /**
     * Branches are checked top to bottom and the first match wins. isShowToast only matters in the
     * two network branches. e.message is passed on unchanged and may be null.
     */
    fun handleException(e: Throwable, isShowToast: Boolean): ApiException {
        when (e) {
            is JsonParseException, is JSONException, is ParseException -> {
                return ApiException(PARSE_ERROR, e.message)
            }
            is ConnectException ->{
                // Connection refused
                val apiException = ApiException(NETWORK_ERROR, e.message)
                if (isShowToast)
                    ToastUtils2.showToast(R.string.netError_noNet)
                return apiException
            }
            is UnknownHostException,is SocketTimeoutException->{
                val apiException = ApiException(NETWORK_ERROR, e.message)
                if (isShowToast)
                    ToastUtils2.showToast(R.string.netError_noNet)
                return apiException
            }
            is UndeliverableException ->{
                // The message is the literal class name followed directly by the cause's message,
                // with no separator.
                return ApiException(UNKNOWN, "UndeliverableException"+e?.message)
            }
            is ApiException -> {
                // The exception is returned untouched so its own code is kept and not reset to
                // UNKNOWN by the else branch.
                return e
            }
            else -> {
                return ApiException(UNKNOWN, e.message)
            }
        }

    }
}
