/*
 * Wraps one shared Gson that parses JSON into a given class and writes any value back to JSON.
 */
package com.draretec.voice.baselib.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * JSON to beans with one shared Gson; text that does not parse gives null.
 */
object GsonUtils {

    private val gson = Gson()

    val instance: GsonUtils
        get() = this

    fun <T> jsonToBean(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun toJson(any: Any?): String = gson.toJson(any)
}
