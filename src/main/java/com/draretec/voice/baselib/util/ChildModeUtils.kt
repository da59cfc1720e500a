package com.draretec.voice.baselib.util

object ChildModeUtils {

    interface CheckCallBack {
        fun onSuccess()

        fun onDismiss()
    }
}
