/*
 * Wraps an optional callback: newInstance fires onStart, and onSuccess or onFailed each forward
 * and then call onFinish; a null callback makes every call do nothing.
 */
package com.draretec.voice.baselib.provider

class RouterAsyncCallbackWrapper(private val callback: RouterAsyncCallback?) {

    fun onSuccess(result: Map<String, Any>?) {
        callback?.onSuccess(result)
        callback?.onFinish()
    }

    fun onFailed(error: String) {
        callback?.onFailed(error)
        callback?.onFinish()
    }

    companion object {
        fun newInstance(callback: RouterAsyncCallback?): RouterAsyncCallbackWrapper {
            callback?.onStart()
            return RouterAsyncCallbackWrapper(callback)
        }
    }
}
