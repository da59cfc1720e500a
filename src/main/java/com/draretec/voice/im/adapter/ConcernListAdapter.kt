/*
 * Binds a sectioned list of IMSection entries to rows. Header entries use
 * im_concern_list_header_view and show their header text. Other entries use
 * im_concern_list_item_view and show a SyUserBean's name, avatar, ID, gender and age, level and an
 * in-room marker. The base section adapter picks the layout for each entry and calls convertHead
 * or convert, and each of these only forwards to its bind method. Taps on the content area, the
 * right-hand area and the in-room marker are registered as child clicks, so the screen that owns
 * the adapter handles them.
 */
package com.draretec.voice.im.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.im.R
import com.draretec.voice.im.bean.IMSection

class ConcernListAdapter(data: MutableList<IMSection>) : BaseSectionQuickAdapter<IMSection, BaseViewHolder>(R.layout.im_concern_list_item_view, R.layout.im_concern_list_header_view, data) {


    override fun convert(helper: BaseViewHolder?, item: IMSection?) {
        bindItem(helper, item)
    }

    override fun convertHead(helper: BaseViewHolder?, item: IMSection?) {
        bindHeader(helper, item)
    }

    /**
     * Expects a non-null section: the name text is set first, then the !! on isHeader throws if
     * section is null.
     */
    protected fun bindHeader(helper: BaseViewHolder?, section: IMSection?) {
        helper?.setText(R.id.im_item_name, section?.header)
        helper?.setVisible(R.id.im_item_name, section?.isHeader!!)
    }

    protected fun bindItem(helper: BaseViewHolder?, section: IMSection?) {
        // Rows whose payload is not a SyUserBean are left unbound; the is-check also smart-casts
        // section.t for the lines below.
        if (helper == null
                || section == null
                || section.t !is SyUserBean) {
            return
        }
        val bean = section.t
        helper.setText(R.id.im_name, bean.username).addOnClickListener(R.id.im_concern_content).addOnClickListener(R.id.im_concern_right)
        var avatarUrl = bean.avatar_imgurl
        ImageLoader.showCircleImg(avatarUrl, helper.getView(R.id.avatar), R.drawable.sy_drawable_default_head_photo)
        // A bestid of 0 means there is none, so the userid is shown instead; e.g. bestid 0 with
        // userid 12345 shows "12345", while bestid 888 shows "888".
        helper.setText(R.id.im_id_content, (if (bean.bestid == 0) bean.userid else bean.bestid).toString())

        val ageAndGenderLayout = helper.getView<GenderAgeView>(R.id.im_ll_gender_age_layout)
        if (ageAndGenderLayout != null) {
            ageAndGenderLayout.setGenderAge(bean.gender, bean.age)
        }
        val levelLayout = helper.getView<SyVipLevelView>(R.id.im_ll_viplevel_layout)
        if (levelLayout != null) {
            levelLayout.setLevel(bean.level)
        }
        // setGone(id, true) shows the in-room marker, so a streamer with a positive room id gets
        // it and the name is capped at 100dp to leave space for it; everyone else gets 200dp.
        if (bean.is_streamer == 1 && bean.streamer_roomid > 0) {
            helper.setGone(R.id.im_ll_online_in_room, true)
            var nameView: TextView = helper.getView<View>(R.id.im_name) as TextView
            nameView.setMaxWidth(DensityUtils.dp2px(100f))
        } else {
            helper.setGone(R.id.im_ll_online_in_room, false)
            var nameView: TextView = helper.getView<View>(R.id.im_name) as TextView
            nameView.setMaxWidth(DensityUtils.dp2px(200f))
        }
        helper.addOnClickListener(R.id.im_ll_online_in_room)
    }

}
