/*
 * Provides a bound, mutable Kotlin property reference to the timeThread property of a
 * PersonHomeFragment, reading and writing it through the captured fragment receiver.
 */
package com.draretec.voice.voice.lib.ui.fragment

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class TimeThreadReference(fragment: PersonHomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (this.receiver as PersonHomeFragment).timeThread

    /**
     * Null clears the field, while a value that is not a Thread fails the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as PersonHomeFragment).timeThread = value as Thread?
    }

    override val name: String
        get() = "timeThread"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PersonHomeFragment::class.java)

    override fun getSignature(): String = "getTimeThread()Ljava/lang/Thread;"
}
