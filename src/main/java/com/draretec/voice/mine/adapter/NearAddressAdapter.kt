/*
 * Lists nearby points of interest from an AMap search; each row shows the place's title and its
 * snippet, which holds the address.
 */
package com.draretec.voice.mine.adapter

import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.mine.R

/**
 * The places near the user (SelectAddressFragment): name and address.
 */
class NearAddressAdapter(data: List<PoiItem>) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.mine_item_near_address, data) {

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        helper.setText(R.id.address_title, item.title)
                .setText(R.id.address_snippet, item.snippet)
    }
}
