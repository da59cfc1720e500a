/*
 * Declares the float window contract: hooks for activity and window resume and pause, showing,
 * hiding and destroying the window, and building, fetching, showing and hiding the float view.
 * getFloatView may return null.
 */
package com.draretec.voice.baselib.provider.route

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * ARouter provider at /floatwindow/init: the room's float window follows the activities' resume
 * and pause.
 */
interface FloatWindowService : IProvider {

    fun onActivityResume()

    fun onActivityPause()

    fun onResume()

    fun onPause()

    fun show()

    fun hide()

    fun destroy()

    /**
     * Builds the float view from layoutId (its root is the room's FloatBallLayout).
     */
    fun initFloatView(layoutId: Int)

    fun getFloatView(): android.view.View?

    /**
     * Shows the float view; null when there is none to show.
     */
    fun showFloatView(): android.view.View?

    fun hideFloatView()
}
