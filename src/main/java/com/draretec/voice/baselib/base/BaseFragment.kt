/*
 * Base for the app's fragments. It wraps each layout in a StateLayout, hands the inflated view to
 * initView, and turns pager visibility hints into visible, invisible and load-once callbacks.
 * onAttach keeps the host as a FragmentActivity, so a host of any other type fails there with a
 * ClassCastException. Rx chains bound through bindAutoDispose are disposed at the fragment's
 * ON_DESTROY.
 */
package com.draretec.voice.baselib.base

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draretec.voice.baselib.widget.StateLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * Fragment base: inflates provideLayout() and hands the view to initView once it is created.
 */
abstract class BaseFragment : Fragment(), BaseView {

    /**
     * Set in onAttach; because it is lateinit, reading it before attach throws.
     */
    protected lateinit var mActivity: FragmentActivity

    /**
     * 提供布局文件
     */
    protected abstract fun provideLayout(): Int

    /**
     * 初始化View
     */
    protected abstract fun initView(rootView: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as FragmentActivity
    }

    /** Holds the layout and shows loading, an error (tap to retry) or the content over it. */
    protected lateinit var stateLayout: StateLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new StateLayout is built on every onCreateView, so after the view is recreated the
        // field points at the new one.
        stateLayout = StateLayout(inflater.context)
        stateLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // What inflateContent returns becomes the fragment's view, and later initView's argument.
        return stateLayout.inflateContent(provideLayout())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after the fragment holds its view, so view and findViewById2 already work inside
        // initView.
        initView(view)
    }

    protected val activity2: FragmentActivity
        get() = mActivity

    /**
     * Throws when called before the view exists or after it is destroyed.
     */
    protected fun <T : View> findViewById2(id: Int): T = view!!.findViewById(id)

    /** Called when the fragment becomes visible to the user (a tab shown). */
    open fun onVisibleToUser() {}

    /**
     * Hints set before the fragment is resumed trigger nothing here; onResume then runs the
     * one-time load if the hint is still true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) onVisibleToUser()
        // Runs after onVisibleToUser, so the visible callback comes before the one-time load.
        if (isVisibleToUser && isResumed) lazyLoadOnce()
        if (!isVisibleToUser && isResumed) onInvisibleToUser()
    }

    /**
     * Never reset, even when the view is destroyed, so the load runs once per fragment instance.
     */
    private var lazyLoaded = false

    /** Called once, the first time the fragment is resumed while visible to the user (a pager's page shown). */
    open fun onLazyLoadOnce() {}

    /** Called when the fragment stops being visible to the user (another tab shown). */
    open fun onInvisibleToUser() {}

    private fun lazyLoadOnce() {
        // The view check delays the load until a view exists, and the flag turns every later call
        // into a no-op.
        if (!lazyLoaded && view != null) {
            lazyLoaded = true
            onLazyLoadOnce()
        }
    }

    override fun onResume() {
        super.onResume()
        // Fragments outside a pager keep the default hint of true, so they load at their first
        // resume.
        if (userVisibleHint) lazyLoadOnce()
    }

    override fun <T> bindAutoDispose(): AutoDisposeConverter<T> {
        // Chains using this converter end at ON_DESTROY of the fragment, not when its view is
        // destroyed.
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
        )
    }

    /** Loads what the fragment shows again; the fragments that can reload override it. */
    open fun refreshView() {}

    /** The tag the fragment is added under (MainMessageFragment finds its tabs by it). */
    fun getTagName(): String = javaClass.name

    /**
     * Unlike findViewById2, this returns null when there is no view.
     */
    protected fun findView(id: Int): View? = view?.findViewById(id)
}
