/*
 * Relays UserIdentityAuthDialog's buttons to an optional ChildModeUtils callback.
 */
package com.draretec.voice.voice.lib.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.voice.lib.dialog.UserIdentityAuthDialog

/**
 * Passes the identity dialog's choice on: going on is onSuccess; going to verify opens the identity
 * page and is onDismiss.
 */
class LoginCheckCallback(private val mCallBack: ChildModeUtils.CheckCallBack?) : UserIdentityAuthDialog.Callback {

    override fun onDismiss() {
        // The identity page opens before mCallBack hears onDismiss, and it still opens when
        // mCallBack is null.
        ARouter.getInstance().build(ARouterConstants.IDENTIFY_MAIN).navigation()
        mCallBack?.onDismiss()
    }

    override fun onClickNext() {
        mCallBack?.onSuccess()
    }

    override fun onCancel() {
    }
}
