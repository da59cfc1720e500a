/*
 * A plain holder; both fields stay null when the answer omits them.
 */
package com.draretec.voice.mine.bean

/**
 * One VIP privilege: its name and icon.
 */
class VipPrivilegeBean {
    var name: String? = null
    var icon: String? = null
}
