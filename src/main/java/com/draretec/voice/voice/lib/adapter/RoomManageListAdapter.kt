/*
 * Binds each SyUserBean of a room manager list into an item_room_manage row showing name, age, a
 * display id, a circular avatar, gender styling and a delete control. BaseQuickAdapter calls
 * convert for every row it shows, and convert passes the holder and item to bindManageItem. The
 * delete view is registered as a child click, so the hosting screen receives taps on it through
 * the adapter's item-child click listener, along with the row position.
 */
package com.draretec.voice.voice.lib.adapter

import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R

/**
 * 房间管理员列表数据适配器
 */
class RoomManageListAdapter constructor(data: List<SyUserBean>) : BaseQuickAdapter<SyUserBean, BaseViewHolder>(R.layout.item_room_manage, data) {
    private val TAG = RoomManageListAdapter::class.java.simpleName

    override fun convert(helper: BaseViewHolder, item: SyUserBean) {
        bindManageItem(helper, item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return super.onCreateDefViewHolder(parent, viewType)
    }

    /**
     * 绑定条目数据
     */
    protected fun bindManageItem(helper: BaseViewHolder, item: SyUserBean) {
        Log.e(TAG, item.toString())
        val name = item.username

        helper.getView<TextView>(R.id.manager_tv_name).text = name
        helper.getView<TextView>(R.id.manager_tv_age).text = item.age.toString()
        // The shown id prefers bestid and falls back to userid only when bestid is 0; for example,
        // bestid 0 with userid 1234 shows "1234", while bestid 888 shows "888".
        helper.getView<TextView>(R.id.manager_tv_id).text = (if (item.bestid == 0) item.userid else item.bestid).toString()
        ImageLoader.showCircleImg(item.avatar_imgurl, helper.getView(R.id.manager_iv_icon), R.drawable.sy_drawable_default_head_photo)

        // Only gender 2 (female) gets the female styling; any other value falls to the male branch.
        if (item.gender == 2) {
            helper.getView<LinearLayout>(R.id.manager_ly_sex).setBackgroundResource(R.drawable.iv_roominfo_sex_female)
            helper.getView<ImageView>(R.id.manager_iv_sex).setBackgroundResource(R.drawable.sy_drawable_sex_female)
        } else {
            helper.getView<LinearLayout>(R.id.manager_ly_sex).setBackgroundResource(R.drawable.iv_roominfo_sex_male)
            helper.getView<ImageView>(R.id.manager_iv_sex).setBackgroundResource(R.drawable.sy_drawable_sex_male)
        }

        // This runs on every bind because holders are recycled, and it keeps the delete tap routed
        // to the item-child listener for whichever user the row now holds.
        helper.addOnClickListener(R.id.manager_tv_delete)
    }


}
