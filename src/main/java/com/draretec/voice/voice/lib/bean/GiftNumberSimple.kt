/*
 * Builds the gift send-count choices. It first parses a JSON array stored under the room multisend
 * boot-config key. If that value is empty or parses to null, it falls back to a built-in JSON
 * list.
 */
package com.draretec.voice.voice.lib.bean

import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.GsonUtils

object GiftNumberSimple {
    fun createDefaultData(): GiftNumberBeanList {
        var value = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_ROOM_MULTISEND_LIST, "")
        if (value.length > 0) {
            val array = GsonUtils.instance.jsonToBean(value, Array<GiftNumberBean>::class.java)
            array?.let {
                return GiftNumberBeanList(it.toList())
            }
        }
        // The built-in list has seven entries, with counts running from 1 up to 1314.
        value = "[{\"num\":1,\"name\":\"一心一意\"},{\"num\":10,\"name\":\"十全十美\"},{\"num\":66,\"name\":\"好运连连\"},{\"num\":188,\"name\":\"要抱抱\"},{\"num\":520,\"name\":\"我爱你\"},{\"num\":999,\"name\":\"长长久久\"},{\"num\":1314,\"name\":\"一生一世\"}]"
        val array = GsonUtils.instance.jsonToBean(value, Array<GiftNumberBean>::class.java)!!
        return GiftNumberBeanList(array.toList())
    }
}
