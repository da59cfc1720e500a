/*
 * Wraps the privilege list, which starts empty until the answer is parsed.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of /ucenter/vipright (the VIP privileges).
 */
class PrivilegesResult {
    var list: List<VipPrivilegeBean> = emptyList()
}
