/*
 * Gives a bound, mutable reflective handle on the myPropResult property of one
 * MyDressPropFragment. Get and set read and write that property through the stored receiver. Name,
 * owner class and JVM getter signature describe the property to Kotlin reflection.
 */
package com.draretec.voice.mine.view.fragment

import com.draretec.voice.mine.bean.MyPropResult
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class MyPropResultReference(owner: MyDressPropFragment) : MutablePropertyReference0(owner) {
    override fun get(): Any? {
        return (this.receiver as MyDressPropFragment).myPropResult
    }

    override val name: String
        get() = "myPropResult"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MyDressPropFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMyPropResult()Lcom/draretec/voice/mine/bean/MyPropResult;"
    }

    /**
     * The non-null cast means setting null throws instead of clearing the property.
     */
    override fun set(value: Any?) {
        (this.receiver as MyDressPropFragment).myPropResult = value as MyPropResult
    }
}
