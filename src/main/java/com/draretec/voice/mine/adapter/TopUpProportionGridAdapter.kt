/*
 * Binds recharge options into grid cells that show coins, price, an optional bonus tag and a
 * selected state. The selected state comes from each TopUpProportion's isSelected flag, so the
 * caller must update the flags and rebind for the highlight to move.
 */
package com.draretec.voice.mine.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.TopUpProportion

class TopUpProportionGridAdapter(dataList:List<TopUpProportion>) : BaseQuickAdapter<TopUpProportion, BaseViewHolder>(R.layout.mine_layout_top_up_gird_item,dataList) {
    override fun convert(holder: BaseViewHolder?, proportion: TopUpProportion?) {
        if (holder==null || proportion==null){
            return
        }
        val giveCoinView = holder.getView<TextView>(R.id.recharge_give_coin)
        if(proportion.first_give_coin <= 0 && proportion.normal_give_coin <= 0) {
            //如果首充赠送和普通充值赠送都无, 则该充值选项不显示充值赠送
            giveCoinView.visibility = View.GONE
        } else {
            giveCoinView.visibility = View.VISIBLE
            // The first-recharge bonus wins over the normal one. First 10 and normal 5 gives
            // "首充送10", while first 0 and normal 5 gives "充值送5".
            if (proportion.first_give_coin > 0) {
                giveCoinView.setBackgroundResource(R.drawable.recharge_give_coin_bg_first)
                giveCoinView.text = "首充送" + proportion.first_give_coin
            } else {
                giveCoinView.setBackgroundResource(R.drawable.recharge_give_coin_bg)
                giveCoinView.text = "充值送" + proportion.normal_give_coin
            }
        }

        holder.setText(R.id.mine_recharge_tv_shining,proportion.coin.toString())
        holder.setText(R.id.mine_recharge_tv_rmb,"￥"+proportion.price)

        val proportionContainer = holder.getView<RelativeLayout>(R.id.mine_top_up_container)
        // Sets the container's selected state so that a state-based background can follow it. The
        // check icon below is shown only for the selected item.
        proportionContainer.isSelected = proportion.isSelected

        holder.setGone(R.id.mine_recharge_iv_item_selected, proportion.isSelected)
    }
}
