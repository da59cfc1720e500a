/*
 * Creates the presenter named by the subclass's first type argument in initView and keeps it in a
 * field that subclasses reach through the getter and setter. onDestroy detaches the presenter's
 * view before the base teardown runs, and bindAutoDispose ties streams to end at ON_DESTROY.
 */
package com.draretec.voice.baselib.base

import android.arch.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.lang.reflect.ParameterizedType

/**
 * 符合MVP接口的Activity基类
 */
abstract class BaseMVPActivity<T : BasePresenter<*>> : BaseActivity() {

    private var mPresenter: T? = null

    protected fun setMPresenter(mPresenter: T?) {
        this.mPresenter = mPresenter
    }

    protected fun getMPresenter(): T? {
        return this.mPresenter
    }

    override fun initView() {
        this.mPresenter = getPresenter()
    }

    // 通过反射创建泛型参数指定的Presenter实例
    private fun getPresenter(): T {
        val nowPresenter: T
        try {
            // This works only when the concrete class directly extends this one with a concrete
            // type, as in LoginActivity : BaseMVPActivity<LoginPresenter>() giving LoginPresenter;
            // any failure is rethrown unchecked.
            nowPresenter = ((this.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>).newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        return nowPresenter
    }

    override fun onDestroy() {
        // The presenter is null if initView never ran, so nothing is detached.
        mPresenter?.detachView()
        super.onDestroy()
    }

    override fun <T : Any?> bindAutoDispose(): AutoDisposeConverter<T> {
        // Subscriptions converted through this are disposed at ON_DESTROY.
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
        )
    }
}
