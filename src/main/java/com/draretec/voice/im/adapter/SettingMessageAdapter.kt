/*
 * Binds system messages into list rows: each row shows the message text, a time label built by
 * getTime, and a click-to-show icon whose visibility depends on jump_type.
 */
package com.draretec.voice.im.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SystemMessage
import com.draretec.voice.im.R

import java.text.SimpleDateFormat
import java.util.Date

class SettingMessageAdapter constructor(data: List<SystemMessage>) :
    BaseQuickAdapter<SystemMessage, BaseViewHolder>(R.layout.im_setting_message_itme_view, data) {



    /**
     * 绑定系统消息
     * @param helper
     * @param item
     */
    override fun convert(helper: BaseViewHolder?, item: SystemMessage?) {
        // A jump_type of 0 hides the icon; any other value shows it.
        if (item?.jump_type == 0)  helper?.setGone(R.id.im_iv_system_click_to_show, false)
        else helper?.setGone(R.id.im_iv_system_click_to_show, true)

        helper?.setText(R.id.im_system_notice_text, item?.message)
        helper?.setText(R.id.im_setting_message_time, getTime(item?.create_time ?: null))
        // Taps on the icon go to the adapter's item child click listener rather than the row
        // click.
        helper?.addOnClickListener(R.id.im_iv_system_click_to_show)
    }




    /**
     * 格式化消息时间：今天、昨天、今年或更早
     */
    private fun getTime(time: String?): String{
        if (time.isNullOrEmpty()) {
            return ""
        }
        try {
            val today: Date = Date()
            // Yesterday is now minus 24 hours, matched only by calendar day, month and year.
            val yesterday: Date = Date(today.getTime() - 60 * 60 * 24 * 1000)
            val createDate: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)

            if (createDate.date == today.date && createDate.year == today.year && createDate.month == today.month) {
                return "${createDate.getHours()}:${createDate.getMinutes()}"
            }
            if (createDate.date == yesterday.date && createDate.year == yesterday.year && createDate.month == yesterday.month) {
                return "昨天 ${createDate.getHours()}:${createDate.getMinutes()}"
            }
            // Date months are zero-based, hence the + 1 when printing.
            if (createDate.getYear() == today.getYear()) {
                return "${createDate.getMonth() + 1}-${createDate.getDate()}"
            }

            // For older years, the year comes from the first four characters of the string, and
            // the month and day come from the parsed Date.
            return "${time.substring(0, 4)}-${createDate.month + 1}-${createDate.date}"

        }catch (e: Exception) {
            // An unparseable string gives an empty label instead of failing the bind.
            return ""
        }
    }
}
