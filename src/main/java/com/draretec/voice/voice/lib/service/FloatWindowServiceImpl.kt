/*
 * Keeps one float view, inflated once against the application context, and moves it into the
 * content frame of whichever activity is on top. Two flags decide whether it may be attached.
 * mShowing is set by showFloatView and cleared by hideFloatView, and mHidden is set by onPause and
 * hide and cleared by onResume and show. Every entry point ends in attach or detach, so a call
 * that is not allowed at that moment is simply retried on the next one. init must run before
 * initFloatView, and initFloatView before showFloatView, or nothing is shown.
 */
package com.draretec.voice.voice.lib.service

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.baselib.util.CommonUtil

/**
 * The provider at /floatwindow/init: the room's float view (made by ChatRoomService from
 * layout_floatball_root) stands over the screen in front while the user is in a room but not on
 * its screen. It goes along with the activities as they come to the front, and stays away while
 * the app's page is hidden or paused.
 */
@Route(path = "/floatwindow/init")
class FloatWindowServiceImpl : FloatWindowService {

    private var mContext: Context? = null
    private var mFloatView: View? = null
    /** A room is to be shown (showFloatView), until hideFloatView. */
    private var mShowing = false
    /** The host page is hidden or paused. */
    private var mHidden = false

    override fun init(context: Context?) {
        // Only the application context is kept, so this long-lived provider never holds an
        // activity; a null context leaves mContext null and initFloatView then does nothing.
        mContext = context?.applicationContext
    }

    override fun initFloatView(layoutId: Int) {
        val context = mContext ?: return
        // Inflation happens once: a later call with a different layoutId keeps the first view.
        // With a null parent the view has no layout params, which attach supplies.
        if (mFloatView == null) {
            mFloatView = LayoutInflater.from(context).inflate(layoutId, null)
        }
    }

    override fun getFloatView(): View? = mFloatView

    override fun showFloatView(): View? {
        // Returns null and leaves mShowing false until initFloatView has inflated the view.
        val view = mFloatView ?: return null
        mShowing = true
        attach()
        return view
    }

    override fun hideFloatView() {
        mShowing = false
        detach()
    }

    override fun onActivityResume() {
        // Changes no flag, so on each resumed activity the view follows the new top activity if it
        // is allowed to show.
        attach()
    }

    override fun onActivityPause() {
        detach()
    }

    override fun onResume() {
        mHidden = false
        attach()
    }

    override fun onPause() {
        mHidden = true
        detach()
    }

    override fun show() {
        mHidden = false
        attach()
    }

    override fun hide() {
        mHidden = true
        detach()
    }

    override fun destroy() {
        // Clears mShowing and removes the view from its parent before the reference is dropped;
        // mHidden keeps its value.
        hideFloatView()
        mFloatView = null
    }

    /** Puts the float view over the content of the activity in front. */
    private fun attach() {
        val view = mFloatView ?: return
        // Both flags must allow it: showFloatView while the page is hidden leaves the view
        // detached until onResume or show clears mHidden.
        if (!mShowing || mHidden) return
        val activity = CommonUtil.ACTIVITY_LIFECYCLE.getTopActivity() ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // Already in this activity's content frame, so there is no remove-and-add that would
        // flicker.
        if (view.parent === content) return
        // A view can have only one parent, and addView throws while the view is still in the
        // previous activity's frame, so it is removed first.
        detach()
        // Sized to its content and pinned to the bottom end corner of the frame.
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
    }

    private fun detach() {
        val view = mFloatView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
