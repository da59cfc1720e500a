package com.draretec.voice.baselib.base

import com.uber.autodispose.AutoDisposeConverter

/**
 * 视图基类
 *
 */
interface BaseView {
    /**
     * 绑定autoDispose
     */
    fun <T> bindAutoDispose(): AutoDisposeConverter<T>
}
