package com.draretec.voice.feedback.lib

import android.app.Application

/**
 * The feedback module; its screen opens through the FeedBackService provider.
 */
object FeedbackSdk {

    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }
}
