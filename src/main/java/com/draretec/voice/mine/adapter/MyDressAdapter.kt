/*
 * Lists the props of one category and marks each one as worn, owned or neither. It compares each
 * prop with the user's current frame or vehicle and with the user's own props. setMyPropResult
 * redraws every row, while setUserBean does not, so setUserBean should come first.
 */
package com.draretec.voice.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.mine.R
import com.draretec.voice.mine.bean.DressPropBean
import com.draretec.voice.mine.bean.MyPropResult

/**
 * The props of one category (dressType 1 avatar frame, 2 vehicle). Each row's view tag is its
 * state: 1 worn by the user, 2 owned, 3 not owned.
 */
class MyDressAdapter(data: MutableList<DressPropBean>, private val dressType: Int)
    : BaseQuickAdapter<DressPropBean, BaseViewHolder>(R.layout.mine_item_my_dress, data) {

    private var myPropResult: MyPropResult? = null
    private var userBean: SyUserBean? = null

    fun setMyPropResult(result: MyPropResult) {
        myPropResult = result
        notifyDataSetChanged()
    }

    fun setUserBean(userBean: SyUserBean) {
        this.userBean = userBean
    }

    override fun convert(helper: BaseViewHolder, item: DressPropBean) {
        // Chooses the field to compare by dressType: 1 reads avatarbox, and any other value reads
        // vehicle.
        val worn = if (dressType == 1) userBean?.avatarbox else userBean?.vehicle
        val state = when {
            worn == item.propid -> 1
            // Owned ids arrive as strings, so the numeric propid is turned into text before
            // matching; before setMyPropResult, nothing counts as owned.
            myPropResult?.list?.any { it.propid == item.propid.toString() } == true -> 2
            else -> 3
        }
        // The tag lets code outside the adapter read the row's state from its view.
        helper.itemView.tag = state
        helper.itemView.isSelected = item.isSelect
        helper.setText(R.id.mydress_item_name, item.name)
        helper.setText(R.id.mydress_item_state, when (state) {
            1 -> mContext.getString(R.string.mine_my_dress_in_use)
            2 -> mContext.getString(R.string.mine_my_dress_owned)
            else -> ""
        })
        ImageLoader.showImg(item.icon, helper.getView<ImageView>(R.id.mydress_item_icon))
    }
}
