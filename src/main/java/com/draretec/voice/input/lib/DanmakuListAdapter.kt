/*
 * Binds each danmaku option into a list cell a third of the screen wide, showing its name and
 * price. The cell is styled as selected or unselected from its isCheck flag. When the stored
 * user's level is below the option's vip_level, the cell is repainted as locked and shows the
 * required VIP level instead.
 */
package com.draretec.voice.input.lib

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.BaseClickLinearLayout

class DanmakuListAdapter(
        datas: List<DanmakuBean>) :
        BaseQuickAdapter<DanmakuBean, BaseViewHolder>(R.layout.input_layout_item_danmaku_view, datas) {
    override fun convert(holder: BaseViewHolder?, item: DanmakuBean?) {
        LogUtils2.log("convert data=$data")
        if (holder == null || item == null) {
            return
        }
        val rootLayout = holder.getView<BaseClickLinearLayout>(R.id.danmaku_item_root)
        val danmakuText = holder.getView<TextView>(R.id.danmaku_text)
        //set item layout width
        val layoutParams = rootLayout.layoutParams
        // A third of the screen width, so about three cells fit across the horizontal list; a
        // 1080-pixel screen gives 360-pixel cells.
        val widthDef = AppConfig.screenWidth / 3
        layoutParams.width = widthDef
        rootLayout.layoutParams = layoutParams

        // Without stored user info, the method returns here after sizing the cell but before
        // binding any text or styling.
        val userInfo = SPManager.getCurrentUserInfo() ?: return
        danmakuText?.let { danmakuText.text = item.name }

        val desc = holder.getView<TextView>(R.id.danmaku_desc)
        desc?.let {
            desc.text = "${item.price}个蜜豆/1条"
        }

        if (item.isCheck) {
            danmakuText.setBackgroundResource(R.drawable.input_drawable_danmaku_check)
            danmakuText.setTextColor(danmakuText.resources.getColor(R.color.color_ffffff))
        } else {
            danmakuText.setBackgroundResource(R.drawable.input_drawable_danmaku_uncheck)
            danmakuText.setTextColor(danmakuText.resources.getColor(R.color.color_7b40ff))
        }
        //VIP用户等级是否达到
        if (userInfo.level >= item.vip_level) {
            return
        }
        // Reached only when the user's level is below vip_level, such as level 2 against 3. These
        // lines override the styling set above, so a locked cell looks the same whether or not it
        // is checked.
        danmakuText.setTextColor(danmakuText.getContext().resources.getColor(R.color.color_ffffff))
        danmakuText.setBackgroundResource(R.drawable.input_drawable_danmaku_disable)
        danmakuText.setText("VIP${item.vip_level}专享")
        val lockedDesc = holder.getView<TextView>(R.id.danmaku_desc)
        lockedDesc?.let {
            lockedDesc.text = "等待开启"
        }
    }
}
