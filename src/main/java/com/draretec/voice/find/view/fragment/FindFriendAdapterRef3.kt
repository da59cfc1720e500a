/*
 * Wraps a FindFriendFragment as the receiver so that its mAdapter can be read and replaced through
 * a property reference. The name, signature and owner let Kotlin reflection identify the property
 * that the reference stands for.
 */
package com.draretec.voice.find.view.fragment

import com.draretec.voice.find.adapter.FindCardAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable reference to the mAdapter property of [FindFriendFragment].
 */
internal class FindFriendAdapterRef3(fragment: FindFriendFragment) : MutablePropertyReference0(fragment) {
    override val name: String
        get() = "mAdapter"

    override fun getSignature(): String {
        return "getMAdapter()Lcom/draretec/voice/find/adapter/FindCardAdapter;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FindFriendFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as FindFriendFragment).mAdapter
    }

    /**
     * The cast to the non-null FindCardAdapter type makes a null or wrong-typed value throw rather
     * than be stored.
     */
    override fun set(value: Any?) {
        (receiver as FindFriendFragment).mAdapter = value as FindCardAdapter
    }
}
