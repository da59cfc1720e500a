/*
 * Feeds websocket lifecycle states from login changes. Each instance starts in Started. Every
 * LOGINCHANGE_ACTION broadcast then pushes Stopped and Started through the registry, so
 * subscribers see the connection stop and start again. onLoginChange only sends that broadcast,
 * and subscribe and combineWith delegate to the registry.
 */
package com.draretec.voice.client.message.lib.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.provider.route.WsService
import com.draretec.voice.baselib.util.LogUtils2
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import org.reactivestreams.Subscriber

@Route(path = "/ws/login")
class LoginChangeLifecycle(private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()) : WsService, Lifecycle {

    /**
     * Each instance emits Started and registers its own receiver, so several instances would each
     * restart on a single broadcast.
     */
    init {
        lifecycleRegistry.onNext(Lifecycle.State.Started)
        registerReceiver(BaseApplication.INSTANCE)
    }

    /**
     * The restart does not happen here; it runs in the receiver once the broadcast arrives.
     */
    override fun onLoginChange() {
        val intent = Intent(LOGINCHANGE_ACTION)
        BaseApplication.INSTANCE.sendBroadcast(intent)
    }

    private inner class LoginChangeBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils2.log("onReceive")
            // Restart the connection: stop with a reason, then start again
            lifecycleRegistry.onNext(Lifecycle.State.Stopped.WithReason(ShutdownReason(1000, "LoginChange")))
            lifecycleRegistry.onNext(Lifecycle.State.Started)
        }

    }

    /**
     * The receiver is registered on the application context, so it stays active while the app
     * runs.
     */
    private fun registerReceiver(context: Context) {
        val mIntentFilter = IntentFilter()
        mIntentFilter.addAction(LOGINCHANGE_ACTION)
        val mBroadcastReceiver = LoginChangeBroadcastReceiver()
        context.registerReceiver(mBroadcastReceiver, mIntentFilter)
    }

    companion object {
        const val LOGINCHANGE_ACTION = "SyLoginChange"

    }

    override fun combineWith(vararg others: Lifecycle): Lifecycle =
            lifecycleRegistry.combineWith(*others)

    override fun subscribe(subscriber: Subscriber<in Lifecycle.State>) {
        lifecycleRegistry.subscribe(subscriber)
    }

    /**
     * Setup happens in the constructor, so nothing is done here.
     */
    override fun init(context: Context?) {

    }

}
