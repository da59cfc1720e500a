/*
 * Builds an AlertDialog from the amount and fee and reports the user's choice through
 * ConfirmCallBack.
 */
package com.draretec.voice.baselib.widget

import android.app.AlertDialog
import android.content.Context

/**
 * Asks to confirm a red packet: the amount, the fee and the coins it costs in all.
 */
class ConfirmRedPacketDialog(private val context: Context?) {

    interface ConfirmCallBack {
        fun onConfirm()
        fun onCancel()
    }

    fun show(amount: Int, fee: Int, callBack: ConfirmCallBack) {
        // The fee part appears only when fee is above 0: amount 100 with fee 5 reads as 105 in
        // all.
        val message = if (fee > 0) "红包 $amount 蜜豆，手续费 $fee 蜜豆，共消耗 ${amount + fee} 蜜豆" else "红包 $amount 蜜豆"
        // A null context shows nothing and calls neither callback; cancelling the dialog, for
        // example with back, also reports onCancel.
        AlertDialog.Builder(context ?: return)
                .setTitle("确认发送红包")
                .setMessage(message)
                .setNegativeButton("取消") { _, _ -> callBack.onCancel() }
                .setPositiveButton("确认") { _, _ -> callBack.onConfirm() }
                .setOnCancelListener { callBack.onCancel() }
                .show()
    }
}
