/*
 * Fragment extensions for view lookup. Both read view with !!, so they throw if used before the
 * view is created or after it is destroyed.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The room panels look up their views through these: findViewById on the fragment's view, and
 * bindView, a view looked up once, when first used after the view exists.
 */
fun <T : View> Fragment.findViewById(id: Int): T = view!!.findViewById(id)

fun <T : View> Fragment.bindView(id: Int): Lazy<T> = lazy { view!!.findViewById<T>(id) }
