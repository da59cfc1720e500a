/*
 * Provides a bound, mutable Kotlin property reference to the mSyUserBean property of a
 * PersonHomeFragment. get and set cast the captured receiver back to the fragment and access the
 * property through it.
 */
package com.draretec.voice.voice.lib.ui.fragment

import com.draretec.voice.baselib.bean.SyUserBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SyUserBeanReference(fragment: PersonHomeFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (this.receiver as PersonHomeFragment).mSyUserBean

    /**
     * Null is accepted because the cast targets SyUserBean?, while a value of any other type
     * throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as PersonHomeFragment).mSyUserBean = value as SyUserBean?
    }

    override val name: String
        get() = "mSyUserBean"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(PersonHomeFragment::class.java)

    override fun getSignature(): String = "getMSyUserBean()Lcom/draretec/voice/baselib/bean/SyUserBean;"
}
