/*
 * Shows one wallet record per row, starting from an empty list that is filled later through
 * BaseQuickAdapter's data methods.
 */
package com.draretec.voice.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.WalletDetailBean

/** The rows of a wallet detail page: what, when, and the amount. */
class WalletDetailAdapter : BaseQuickAdapter<WalletDetailBean, BaseViewHolder>(R.layout.mine_item_wallet_detail, ArrayList()) {
    override fun convert(holder: BaseViewHolder?, item: WalletDetailBean?) {
        // A null holder or item leaves the row untouched.
        if (holder == null || item == null) return
        holder.setText(R.id.wallet_detail_title, item.title)
        holder.setText(R.id.wallet_detail_time, item.create_time)
        // The amount is turned into text so that setText takes it as a string and not as a string
        // resource id.
        holder.setText(R.id.wallet_detail_amount, item.amount.toString())
    }
}
