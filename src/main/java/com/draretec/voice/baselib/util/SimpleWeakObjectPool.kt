/*
 * A fixed-capacity stack of weak references: put pushes onto the next free slot and get pops the
 * top one. curPointer holds the top index, or -1 when the pool is empty. Because entries are weak,
 * get can return null after a successful put once the object has been collected.
 */
package com.draretec.voice.baselib.util

import java.lang.ref.WeakReference

/**
 * 对象池
 *
 *
 * 管理的对象都是弱引用
 *
 *
 * 线程安全的
 */
class SimpleWeakObjectPool<T> @JvmOverloads constructor(private val size: Int = 5) {
    private val objsPool: Array<WeakReference<T>?>?
    private var curPointer = -1
    /**
     * 从缓存中拿对象
     */
    @Synchronized
    fun get(): T? {
        if (objsPool == null || curPointer == -1
                || curPointer > objsPool.size) {
            return null
        }
        val ret = objsPool[curPointer]?.get()
        objsPool[curPointer] = null
        if (curPointer >= 0) {
            curPointer--
        }
        return ret
    }

    /**
     * 存放对象在缓存中
     *
     * @param obj
     * @return true，代表obj已缓存，false则表示缓存池已满
     */
    @Synchronized
    fun put(obj: T): Boolean {
        if (objsPool == null) {
            return false
        }
        // With the default size of 5, pushes fill slots 0 to 4; once curPointer reaches 4 the pool
        // is full and put returns false.
        if (curPointer == -1 || curPointer < objsPool.size - 1) {
            ++curPointer
            objsPool[curPointer] = WeakReference(obj)
            return true
        }
        return false
    }

    fun clearPool() {
        if (objsPool != null) {
            val length = objsPool.size
            for (i in 0 until length) {
                objsPool[i]?.clear()
                objsPool[i] = null
            }
        }
        curPointer = -1
    }

    /**
     * Reports the capacity, not how many objects are held.
     */
    fun size(): Int {
        return if (objsPool == null) {
            0
        } else {
            objsPool.size
        }
    }

    init {
        objsPool = arrayOfNulls(size)
    }
}
