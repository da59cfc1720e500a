/*
 * Routes the ARouter path /feedback/load to FeedbackSdk, passing the caller's activity and its
 * from code unchanged.
 */
package com.draretec.voice.feedback.lib

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.provider.route.FeedBackService

/**
 * The /feedback/load provider: opens the feedback module's screen.
 */
@Route(path = "/feedback/load")
class FeedBackServiceImpl : FeedBackService {

    override fun init(context: Context?) {}

    override fun open(activity: FragmentActivity, from: Int) {
        FeedbackSdk.open(activity, from)
    }
}
