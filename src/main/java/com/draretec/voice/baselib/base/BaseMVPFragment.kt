/*
 * Creates a presenter for fragments that name it as their first type argument, and detaches its
 * view when the fragment is destroyed. The presenter is built by reflection in onCreateView,
 * before the base class builds the view. Streams bound through bindAutoDispose are disposed at the
 * fragment's ON_DESTROY event.
 */
package com.draretec.voice.baselib.base

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.lang.reflect.ParameterizedType

/**
 * MVP Fragment
 */
abstract class BaseMVPFragment<T : BasePresenter<*>> : BaseFragment() {

    protected var mPresenter: T? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs on every view creation, so a recreated view re-injects fields and replaces
        // mPresenter with a fresh instance.
        ARouter.getInstance().inject(this)
        mPresenter = getPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Instantiates the presenter class given as the first type argument of the concrete subclass
    private fun getPresenter(): T {
        try {
            val type = javaClass.genericSuperclass
            // Works only when the runtime class directly extends BaseMVPFragment with a concrete
            // class, e.g. class A : BaseMVPFragment<P>() yields P; a generic intermediate subclass
            // makes these casts fail.
            val tp = type as ParameterizedType
            val cla = tp.actualTypeArguments[0] as Class<T>
            // The presenter class needs an accessible no-argument constructor; any failure is
            // rethrown as an unchecked RuntimeException.
            return cla.newInstance()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    override fun onDestroy() {
        // The view is detached before the base teardown runs, so presenter code afterwards sees
        // isViewAttached as false.
        mPresenter?.detachView()
        super.onDestroy()
    }

    override fun <T> bindAutoDispose(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
        )
    }

}
