/*
 * Runs once per process from Application.onCreate: SyClient.initSDK gets the app and CHANNEL with
 * false, and SyClient.onCreate runs after it.
 */
package com.draretec.voice.client

import android.app.Application
import com.draretec.voice.sdk.SyClient

/**
 * The app's Application: starts the voice-room SDK as a host app does.
 */
class SyApplication : Application() {

    companion object {
        /** The stand-alone voice app's channel (BaseApplication.isLetvVoice). */
        const val CHANNEL = 3
    }

    override fun onCreate() {
        super.onCreate()
        SyClient.initSDK(this, CHANNEL, false)
        SyClient.onCreate(this)
    }
}
