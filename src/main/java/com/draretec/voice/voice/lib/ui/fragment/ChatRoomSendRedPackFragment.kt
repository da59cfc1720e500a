/*
 * Collects a total amount and a packet count for a group red packet, shows the fee and the total
 * cost as the user types, and sends the packet after a confirmation dialog. Text watchers on the
 * two inputs keep amount, ratio and packNum current and switch the send button's background. The
 * send button checks those fields and opens ConfirmRedPacketDialog, whose onConfirm passes them to
 * the presenter's sendGroupRedPacket. The presenter's answer comes back through onTransferResult,
 * which on success adds a message to the channel, may post a SendBigRedPackEvent, clears the
 * inputs and hides this fragment. Call setChannel and setFragment before use, or the channel stays
 * "0" and hiding is skipped.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.content.Context
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SendBigRedPackEvent
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.InputFilterMinMax
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.ConfirmRedPacketDialog
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.contact.ChatRoomSendRedPackContact
import com.draretec.voice.voice.lib.ui.presenter.ChatRoomSendRedPackPresenter
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

class ChatRoomSendRedPackFragment : BaseMVPFragment<ChatRoomSendRedPackPresenter>(), ConfirmRedPacketDialog.ConfirmCallBack, ChatRoomSendRedPackContact.View {
    /**入账总金额*/
    private var amount = 0
    /**手续费*/
    private var ratio = 0
    /**红包数量*/
    private var packNum = 0
    /**
     * Channel id handed to both MessageCenter.addMessage and sendGroupRedPacket; it stays "0"
     * until setChannel is called.
     */
    private var mChannel = "0"
    /**handLingFee*/
    private var transferRatio = BigDecimal.ZERO

    /**
     * Parent fragment whose childFragmentManager hides this one; while it is null, the back button
     * and a successful send do not hide anything.
     */
    private var mFragment: Fragment? = null

    /**
     * Views are looked up lazily on first access, so they must not be touched before the layout
     * has been inflated.
     */
    private val redBtn: TextView by lazy { findViewById(R.id.chat_room_send_red_transfer) as TextView }
    private val inputEt: EditText by lazy { findViewById(R.id.chat_room_send_red_input_money) as EditText }
    private val inputNum: EditText by lazy { findViewById(R.id.chat_room_send_red_input_packet) as EditText }
    private val inputDisplay: TextView by lazy { findViewById(R.id.chat_room_send_red_display_money) as TextView }
    private val titleBar: TitleLayout by lazy { findViewById(R.id.title_view) as TitleLayout }
    private val textConfirm: TextView by lazy { findViewById(R.id.chat_room_send_red_config) as TextView }
    private val textRatio: TextView by lazy { findViewById(R.id.chat_room_send_red_text_ratio) as TextView }


    override fun provideLayout() = R.layout.activity_chat_room_send_red_packet

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        // The stored ratio is a fraction of the amount; the fee is the amount times this value,
        // rounded up.
        transferRatio = BigDecimal(SPManager.getGroupRedPacketRatio())
        if (transferRatio == BigDecimal.ZERO) {
            textRatio.visibility = View.GONE
        }

        textRatio.text = "本次手续费 0蜜豆 ，共消耗 0蜜豆"
        titleBar.setOnLeftClickListener(View.OnClickListener {
            hideKeyBoard()
            mFragment?.childFragmentManager?.beginTransaction()?.hide(this@ChatRoomSendRedPackFragment)?.commit()
        })
        // The extra fee rule is added only for a nonzero ratio; a ratio of 0.05 times 100 gives 5,
        // shown as 5%.
        textConfirm.text = Html.fromHtml(String.format(getString(R.string.chat_room_send_red_config), "<br/>", "<br/>", "<br/>", "<br/>", "<br/>", "<br/>") + "${if (transferRatio != BigDecimal.ZERO) "5.本次转账手续费为实际转账金额的${transferRatio.multiply(BigDecimal("100")).toInt()}%，手续费出现小数，会向上取整<br/>" else ""}")

        inputEt.filters = arrayOf<InputFilter>(InputFilterMinMax(1, 9999))
        inputNum.filters = arrayOf<InputFilter>(InputFilterMinMax(1, 50))
        initListener()
    }

    fun setChannel(channel: String) {
        this.mChannel = channel
    }

    fun setFragment(fragment: Fragment) {
        this.mFragment = fragment
    }

    private fun initListener() {
        // Checks run in order: amount, then count, then the count may not exceed the amount, so 3
        // packets with a total of 2 are rejected.
        redBtn.setOnClickListener {
            when {
                amount == 0 -> ToastUtils2.show("请输入您要装入的金额")
                packNum == 0 -> ToastUtils2.show("请输入您要分发的红包数")
                packNum > amount -> ToastUtils2.show("总金额数需大于红包数")
                else -> showConfirmDialog()
            }
        }

        inputEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                LogUtils2.log("afterTextChanged =" + editable)
                // Empty text is parsed as "0", so clearing the field resets amount and fee to zero
                // instead of failing to parse.
                val input = editable.toString().let { if (it.isEmpty()) "0" else it }
                val amountBean = input.toBigDecimal()
                // Rounding up means an amount of 15 with a ratio of 0.05 gives 0.75, so the fee is
                // 1 and the total is 16.
                ratio = amountBean.multiply(transferRatio).setScale(0, BigDecimal.ROUND_UP).toInt()
                amount = amountBean.toInt()
                textRatio.text = "本次手续费 $ratio" + "蜜豆 ，共消耗 ${amount + ratio}蜜豆"
                inputDisplay.text = amount.toString()
                when {
                    // The ready background appears only when both amount and count are nonzero;
                    // both watchers repeat this check because either field may change last.
                    amount == 0 || packNum == 0 -> redBtn.setBackgroundResource(R.drawable.iv_chatroom_red_send_btn)
                    else -> redBtn.setBackgroundResource(R.drawable.iv_chatroom_red_can_send_btn)
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils2.log("onTextChanged =$sequence  start=$start  before=$before  count=$count")
            }
        })

        inputNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The count uses the same empty-as-zero parsing as the amount.
                packNum = editable.toString().let { if (it.isEmpty()) "0" else it }.toInt()
                when {
                    amount == 0 || packNum == 0 -> redBtn.setBackgroundResource(R.drawable.iv_chatroom_red_send_btn)
                    else -> redBtn.setBackgroundResource(R.drawable.iv_chatroom_red_can_send_btn)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onTransferResult(success: Boolean, amount: Int, errorString: String?) {
        when (success) {
            true -> {
                //新增红包消息到消息列表
                val message = MessageBean("sendBoon", MessageCenter.getCurrentUser())
                MessageCenter.addMessage(mChannel, message)

                // Amounts at or above the threshold from SPManager.getGroupRedPacketScreen are
                // also posted on the default EventBus.
                if (amount >= SPManager.getGroupRedPacketScreen()) {
                    EventBus.getDefault().post(SendBigRedPackEvent(amount))
                }
                // Clearing the fields fires both watchers, which reset amount, ratio and packNum
                // to zero for the next packet.
                this.inputEt.setText("")
                this.inputNum.setText("")
                mFragment?.childFragmentManager?.beginTransaction()?.hide(this)?.commit()
            }
            false -> ToastUtils2.show(errorString)
        }
    }

    private fun showConfirmDialog() {
        // The dialog shows the amount and the fee and reports back through onConfirm or onCancel
        // on this fragment.
        ConfirmRedPacketDialog(context).show(amount, ratio, this)
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyBoard() {
        // The keyboard is hidden only if the input method is active and the focused view has a
        // window token.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            if (activity?.currentFocus != null && activity?.currentFocus?.windowToken != null) {
                imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    override fun onConfirm() {
        // Sends the field values as they stand when confirmed; the presenter's reply arrives in
        // onTransferResult.
        mPresenter?.sendGroupRedPacket(packNum, amount, ratio, mChannel)
    }

    override fun onCancel() {
        // Cancelling only logs, and the entered values are kept.
        LogUtils2.log("用户取消")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
