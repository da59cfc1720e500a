/*
 * Stores and reads key-value data through Android SharedPreferences, and most methods come in
 * pairs: one takes a file name and one falls back to the default cache file. Each write opens the
 * preferences for that file, builds an editor and hands it to the nested SPCompat helper, which
 * applies the edit through reflection or commits it if that call throws. Reads choose a typed
 * getter from the runtime type of the default value. Objects outside the five primitive types are
 * stored as Gson JSON strings, so saveObject and readObject must use the same key and a matching
 * class.
 */
package com.draretec.voice.baselib.util

import android.content.Context
import android.content.SharedPreferences
import android.support.annotation.NonNull
import com.google.gson.Gson
import com.draretec.voice.baselib.BaseApplication
import java.lang.reflect.Method

object SPUtils {
    const val USER = "user"
    private const val FILE_NAME = "cache"//缓存文件名称

    fun <E> put(@NonNull key: String, @NonNull value: E) {
        put(FILE_NAME, key, value)
    }

    // 存储对象，其他类型的对象会用 Gson 解析成json字符串后存储
    fun <E> put(@NonNull fileName: String, @NonNull key: String, @NonNull value: E) {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        val editor = sp.edit()
        // Branches are tried in order and anything else becomes JSON, so put("k", 1.5) stores the
        // String "1.5"; reading it back with a Double default would then throw in get.
        when {
            value is String -> editor.putString(key, value)
            value is Int -> editor.putInt(key, value)
            value is Boolean -> editor.putBoolean(key, value)
            value is Float -> editor.putFloat(key, value)
            value is Long -> editor.putLong(key, value)
            else -> editor.putString(key, Gson().toJson(value))
        }
        SPCompat.apply(editor)
    }


    /**
     * get  defaultValue  只支持  String  ,  Int  ,  Boolean  ,  Float  ,  Long   类型
     */
    // 取出对象，默认值的类型只支持 String, Int, Boolean, Float, Long, 如果需要读取对象，请解析成json字符串, 读取后自行反序列化
    fun <E> get(@NonNull key: String, @NonNull defaultValue: E): E {
       return get(FILE_NAME,key,defaultValue)
    }

    fun <E> get(@NonNull fileName:String, @NonNull key: String, @NonNull defaultValue: E): E {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        // The default's type picks the getter, so get("k", 0) on a key written as a String makes
        // getInt throw ClassCastException; a default of any other type reaches the
        // RuntimeException branch.
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            else -> throw RuntimeException("defaultValue  is Unrecognizable types")
        } as E
    }

    /**
     * Primitives and Strings still take the typed branches in put, so saveObject("k", 5) stores an
     * Int that readObject cannot read as JSON.
     */
    fun saveObject(@NonNull key: String, value: Any) {
        put(key, value)
    }

    fun saveObject(@NonNull fileName:String, @NonNull key: String, value: Any) {
        put(fileName,key, value)
    }

    /**
     * Because value is a String, put stores it unchanged rather than encoding it as JSON a second
     * time.
     */
    fun saveJson(@NonNull fileName:String, @NonNull key: String, value: String) {
        put(fileName,key, value)
    }


    fun <T> readObject(@NonNull key: String, clazz: Class<T>): T? {
        return readObject(FILE_NAME,key,clazz)
    }

    fun <T> readObject(@NonNull fileName:String, @NonNull key: String, clazz: Class<T>): T? {
        try {
            val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
            // A missing key hands null to fromJson, which returns null; a type mismatch or
            // malformed JSON is caught below, so callers also get null in those cases.
            return Gson().fromJson(sp.getString(key, null), clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * 移除某个key值已经对应的值
     * @param key
     */
    fun remove(@NonNull key: String) {
        remove(FILE_NAME,key)
    }
    fun remove(@NonNull fileName:String, @NonNull key: String) {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        val editor = sp.edit()
        editor.remove(key)
        SPCompat.apply(editor)
    }


    /**
     * 清除所有数据
     */
    fun clear() {
        clear(FILE_NAME)
    }
    /**
     * Removes every key in the named file only; other preference files are left as they are.
     */
    fun clear(@NonNull fileName:String) {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        val editor = sp.edit()
        editor.clear()
        SPCompat.apply(editor)
    }


    /**
     * 查询某个key是否存在
     * @param key
     */
    fun contains(@NonNull key: String): Boolean {
        return contains(FILE_NAME,key)
    }

    fun contains(@NonNull fileName:String, @NonNull key: String): Boolean {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        return sp.contains(key)
    }


    /**
     * 返回所有的键值对
     */
    fun getAll(): Map<String, *> {
        return getAll(FILE_NAME)
    }

    fun getAll(@NonNull fileName:String): Map<String, *> {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        // Values keep their stored types, so objects saved through put appear here as JSON
        // strings.
        return sp.all
    }

    /**
     * 保存 StringSet集合
     *
     * @param key 键
     * @param value  值
     */
    fun saveStringSet(@NonNull key: String, value: Set<String>) {
        saveStringSet(FILE_NAME,key, value)
    }

    fun saveStringSet(@NonNull fileName:String, @NonNull key: String, value: Set<String>) {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        //获取编辑器
        val editor = sp.edit()
        //存储键值对
        editor.putStringSet(key, value)
        //提交
        SPCompat.apply(editor)
    }

    /**
     * 获取 StringSet集合
     *
     * @param key    键
     * @param defaultValue 默认值
     */
    fun readStringSet(@NonNull key: String, defaultValue: Set<String>?): Set<String>? {
        return readStringSet(FILE_NAME,key, defaultValue)
    }

    fun readStringSet(@NonNull fileName: String, @NonNull key: String, defaultValue: Set<String>?): Set<String>? {
        val sp = BaseApplication.AppContext.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS)
        // The default is returned only when the key is absent; a key stored with a different type
        // makes getStringSet throw.
        return sp.getStringSet(key, defaultValue)
    }

    //兼容性工具类
    private object SPCompat {
        /**
         * Resolved once, when SPCompat is first used, and reused for every later write.
         */
        private val S_APPLY_METHOD = findApplyMethod()

        private fun findApplyMethod(): Method? {
            try {
                return SharedPreferences.Editor::class.java.getMethod("apply")
            } catch (e: NoSuchMethodException) {
            }

            return null
        }

        /**
         * apply updates memory at once and writes to disk in the background; commit runs only if
         * the reflective call throws, and it writes synchronously.
         */
        fun apply(editor: SharedPreferences.Editor) {
            try {
                if (S_APPLY_METHOD != null) {
                    S_APPLY_METHOD!!.invoke(editor)
                }
                return
            } catch (e: Exception) {
                editor.commit()
            }
        }
    }
}
