/*
 * Passes straight through to the ImmersionBar library for the given activity's navigation bar,
 * status bar height and notch checks, adding no logic of its own.
 */
package com.draretec.voice.baselib.util

import android.app.Activity

import com.gyf.barlibrary.ImmersionBar

object BarUtils {

    fun hasNavigationBar(activity: Activity) = ImmersionBar.hasNavigationBar(activity)

    fun getNavigationBarHeight(activity: Activity) = ImmersionBar.getNavigationBarHeight(activity)

    fun getStatusBarHeight(activity: Activity) = ImmersionBar.getStatusBarHeight(activity)

    fun hasNotchScreen(activity: Activity) = ImmersionBar.hasNotchScreen(activity)

}
