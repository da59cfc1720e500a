/*
 * Gives Kotlin reflection get and set access to the timeThread property of one
 * EditPersonHomeActivity held as the receiver. The setter casts to a nullable Thread, so the
 * property can be cleared through this reference.
 */
package com.draretec.voice.voice.lib.ui

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class TimeThreadPropertyRef(activity: EditPersonHomeActivity): MutablePropertyReference0(activity) {
    override fun get() = (receiver as EditPersonHomeActivity).timeThread
    override fun set(value: Any?) { (receiver as EditPersonHomeActivity).timeThread = value as Thread? }

    override val name: String
        get() = "timeThread"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(EditPersonHomeActivity::class.java)

    /**
     * The getter descriptor takes no parameters and returns java.lang.Thread.
     */
    override fun getSignature(): String = "getTimeThread()Ljava/lang/Thread;"
}
