/*
 * Base activity that wraps each screen's layout in a StateLayout, styles the status bar, and
 * reports resume and pause to analytics and to a float window service found through a route. It
 * also hides the soft keyboard when a touch lands above the focused view. onCreate does its setup
 * in a fixed order and calls initView last, so subclasses can rely on the layout and injected
 * fields being ready there. bindAutoDispose ties Rx streams to ON_DESTROY.
 */
package com.draretec.voice.baselib.base

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.R
import com.draretec.voice.baselib.provider.route.FloatWindowService
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.SafeClickListener
import com.draretec.voice.baselib.widget.StateLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent

abstract class BaseActivity : FragmentActivity(), BaseView {

    /**
     * 提供布局文件
     */
    protected abstract fun provideLayout(): Int

    /**
     * Lazy, so the StateLayout is created only on first access, which normally happens in onCreate
     * when provideLayout returns a nonzero id.
     */
    protected val mStateLayout: StateLayout by lazy {
        StateLayout(this)
    }

    /**
     * 初始化View
     */
    abstract fun initView()

    /**
     * 状态栏
     */
    open fun isDarkStatusBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subclasses that override isDarkStatusBar to return false skip all ImmersionBar styling,
        // including fitsSystemWindows.
        if (isDarkStatusBar()) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                    .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
                    .statusBarColor(R.color.color_82f5f6f7)
                    .init()
        }
        // A layout id of 0 means no content view is set here. provideLayout is called twice, so it
        // must return the same id both times.
        if (provideLayout() != 0) {
            setContentView(mStateLayout.inflateContent(provideLayout()))
            mStateLayout.showContent()
        }

        PushAgent.getInstance(this).onAppStart()
        // Injection runs before initView so that route-injected fields are already filled when
        // initView uses them.
        ARouter.getInstance().inject(this)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The route lookup is repeated on every resume. The as? cast skips the call when
        // navigation does not return a FloatWindowService.
        MobclickAgent.onResume(this)

        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)
                ?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        // This mirrors onResume, so analytics and the float window service see every resume
        // matched by a pause.
        MobclickAgent.onPause(this)

        (ARouter.getInstance().build("/floatwindow/init").navigation() as? FloatWindowService)
                ?.onActivityPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup errors are caught and printed so they cannot crash destruction. If destroy
        // throws, fixLeak is skipped.
        try {
            ImmersionBar.with(this).destroy()

            AppUtil.fixLeak(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Streams converted with this are disposed when the activity reaches ON_DESTROY.
     */
    override fun <T> bindAutoDispose(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
        )
    }

    /**
     * A call that passes only the lambda resolves to the overload below, which relies on
     * SafeClickListener's own default interval instead of this 1000.
     */
    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit, defaultInterval: Int = 1000) {
        setOnClickListener(SafeClickListener(defaultInterval) { onSafeClick(it) })
    }

    fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
        setOnClickListener(SafeClickListener { onSafeClick(it) })
    }

    /**
     * 按下位置在当前焦点控件上方时隐藏软键盘。
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
        // event is always passed to super, so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                hideKeyBoard()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 是否在EditText的Parent点击时也需要隐藏。
     */
    open fun shouldUseEditTextParent(): Boolean = false

    private fun hideKeyBoard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing happens when the input method is inactive, nothing has focus, or the focused
        // view has no window token.
        if (imm.isActive && currentFocus != null) {
            if (currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * 判断触摸位置是否应该隐藏键盘。
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        var view: Any? = v
        // When shouldUseEditTextParent returns true, the focused view's parent is tested instead,
        // if that parent exists.
        if (shouldUseEditTextParent() && v != null) {
            val parent = v.parent
            if (parent != null) {
                view = parent
            }
        }
        if (view != null) {
            // Both branches compare only the vertical position: the touch y against the view's top
            // in window coordinates. For example, with the field top at 400, a touch at y=350
            // hides the keyboard, but y=450 keeps it, even beside the field. Any other view type
            // returns false.
            if (view is EditText) {
                val leftTop = intArrayOf(0, 0)
                //获取输入框当前的location位置
                view.getLocationInWindow(leftTop)
                val top = leftTop[1]
                return event.y < top
            } else if (view is ViewGroup) {
                val leftTop = intArrayOf(0, 0)
                //获取输入框当前的location位置
                view.getLocationInWindow(leftTop)
                val top = leftTop[1]
                return event.y < top
            }
            return false
        }
        return false
    }

}
