/*
 * Keeps at most one registered connectivity receiver and maps each broadcast to one of three
 * callbacks, by the active network's state and type. register replaces any earlier receiver, and
 * unregister removes it and clears the field, so a second unregister does nothing.
 */
package com.draretec.video.lib.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Tells its callback when the network changes to mobile data, to wifi, or goes away (the system's
 * connectivity broadcast), between register and unregister.
 */
class NetworkChangeUtils {

    interface NetChangeCallback {
        fun onNetChangeMobile()
        fun onNetChangeWifi()
        fun onNetDisconnected()
    }

    private var receiver: BroadcastReceiver? = null

    fun register(context: Context, callback: NetChangeCallback) {
        // The previous receiver is removed first, so two register calls never leave two receivers
        // reporting.
        unregister(context)
        val r = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                when {
                    // No active network, or one that is not connected, counts as disconnected.
                    info == null || !info.isConnected -> callback.onNetDisconnected()
                    // Only the wifi type is reported as wifi; every other connected type falls to
                    // the else branch and is reported as mobile.
                    info.type == ConnectivityManager.TYPE_WIFI -> callback.onNetChangeWifi()
                    else -> callback.onNetChangeMobile()
                }
            }
        }
        context.registerReceiver(r, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        receiver = r
    }

    fun unregister(context: Context) {
        // Only the receiver from the last register call is removed.
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }
}
