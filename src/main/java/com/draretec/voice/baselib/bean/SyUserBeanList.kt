/*
 * Wraps the users array; toString logs only its size, or null when the array is missing.
 */
package com.draretec.voice.baselib.bean

/**
 * A list of users as the server sends it (e.g. the anchor list): {"users":[SyUserBean, ...]}.
 */
class SyUserBeanList {
    var users: ArrayList<SyUserBean>? = null

    override fun toString(): String = "SyUserBeanList(users=${users?.size})"
}
