/*
 * Holds a nullable view reference: attachView sets it, detachView clears it, and isViewAttached
 * reports whether it is set.
 */
package com.draretec.voice.baselib.base

open class BasePresenter<V : BaseView> {

    var view: V? = null

    val isViewAttached: Boolean
        get() = view != null

    fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        this.view = null
    }

}
