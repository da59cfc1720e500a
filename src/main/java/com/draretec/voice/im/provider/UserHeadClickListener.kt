/*
 * Opens the profile page of a chat row's user, hosting the routed fragment in BaseFragmentActivity
 * with the user id as its argument.
 */
package com.draretec.voice.im.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants

/**
 * The avatar of a chat row opens that user's profile page.
 */
class UserHeadClickListener(private val userInfo: SyUserBean?, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing happens without a user, a routed fragment or an Activity context.
        val user = userInfo ?: return
        val fragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment ?: return
        val activity = context as? Activity ?: return
        val bundle = Bundle()
        bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, user.userid)
        // Only the fragment's class name is passed, so the host builds its own instance from it.
        BaseFragmentActivity.startWithArguments(activity, fragment.javaClass.name, bundle)
    }
}
