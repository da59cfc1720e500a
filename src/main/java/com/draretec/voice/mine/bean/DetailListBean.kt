/*
 * Holds one page of wallet records; list is null when the answer has none, and totalpage bounds
 * the paging.
 */
package com.draretec.voice.mine.bean

/**
 * Answer of the wallet's coin and shine income and outcome lists (/sales/wallet/coin/income ...):
 * one page of records and the number of pages.
 */
class DetailListBean {
    var totalpage: Int = 0
    var list: List<WalletDetailBean>? = null
}
