/*
 * Declares the layout resource and tag name each implementing fragment supplies.
 */
package com.draretec.voice.baselib.base

interface BaseFragmentListener {
    fun provideLayout(): Int
    fun getTagName(): String
}
