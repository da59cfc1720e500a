/*
 * Wraps either a room or an order list as one item of a multi-type list adapter. Each constructor
 * fills exactly one payload, leaves the other null, and sets the item type that getItemType
 * reports.
 */
package com.draretec.voice.voice.lib.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.draretec.voice.baselib.bean.RoomBean

class RoomWithOrderBean : MultiItemEntity {
    val roomBean: RoomBean?
    val orderList: OrderSimpleListBean?

    private var itemType: Int

    constructor(roomBean: RoomBean) {
        this.roomBean = roomBean
        this.orderList = null
        this.itemType = TYPE_ROOM
    }

    constructor(orderBean: OrderSimpleListBean) {
        this.roomBean = null
        this.orderList = orderBean
        this.itemType = TYPE_ORDER
    }

    override fun getItemType(): Int {
        return itemType
    }


    companion object {
        const val TYPE_ORDER = 1
        const val TYPE_ROOM = 0
    }
}
