/*
 * Wraps the default EventBus so each subscriber instance is registered at most once, and records
 * the simple class name of each registered subscriber.
 */
package com.draretec.voice.baselib.util

import org.greenrobot.eventbus.EventBus

/**
 * EventBus的一些工具类方法
 * 把这个HELPER宣布为一个单例方便对当前所有订阅的SUBSCRIBER做管理.
 */
object EventBusHelper {

    private var typesBySubscriber : MutableList<String> = ArrayList()

    /**
     * 完全防止重复注册,同时对已注册进行管控
     */
    fun register(obj : Any) {
        synchronized(EventBusHelper::class.java) {
            // Deduplicates by instance; the simple class name is recorded once per registered instance.
            if(!EventBus.getDefault().isRegistered(obj)) {
                EventBus.getDefault().register(obj)
                typesBySubscriber.add(obj::class.java.simpleName)
            }
        }
    }

    /**
     * Removes one occurrence of the class name; any exception from EventBus or the list is logged,
     * not rethrown.
     */
    fun unRegister(obj : Any) {
        try {
            EventBus.getDefault().unregister(obj)
            typesBySubscriber.remove(obj::class.java.simpleName)
        } catch (e : Exception) {
            LogUtils2.e(e)
        }
    }

}
