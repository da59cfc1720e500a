package com.draretec.voice.message.center.lib.bean

//pk 状态
const val PK_STATUS_OPEN = 1
/**
 * PK status is 1 when open and 2 when closed; no zero value is defined here.
 */
const val PK_STATUS_CLOSE = 2

/**
 * A room PK: its status, the time of the snapshot (unixMsno) and the gift value each seat received.
 */
data class PKListBean(var status: Int = 0, var unixMsno: Long = 0, var salesDetails: List<PKSalesDetail>? = null)

/** The gift value (giftPrice) one user (toUserId) received in a PK. */
data class PKSalesDetail(var toUserId: Int = 0, var giftPrice: Int = 0)
