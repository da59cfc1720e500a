/*
 * Lets the user enter a whole number of 蜜豆 to give to another user, shows the fee, and sends the
 * transfer after confirmation. initView binds the views, reads the fee ratio and the upper limit
 * from SPManager, takes the recipient from the fragment arguments, and wires the listeners. The
 * text watcher keeps amount and ratio current. The send button opens ConfirmRedPacketDialog,
 * onConfirm asks the presenter to send, and onTransferResult either logs an analytics event and
 * returns the amount to the calling activity or shows the error. Only the watcher writes amount
 * and ratio; the dialog, onConfirm and the result handler read them.
 */
package com.draretec.voice.im.ui.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.InputFilterMinMax
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.ConfirmRedPacketDialog
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.im.R
import com.draretec.voice.im.ui.contact.IMRedPacketContact
import com.draretec.voice.im.ui.presenter.IMRedPacketPresenter
import kotlinx.android.synthetic.main.im_layout_im_red_packet_fragment.*
import java.math.BigDecimal

/**
 * Implements the presenter's view contract and the dialog's callback, so confirming in the dialog
 * comes back into onConfirm.
 */
@Route(path = "/im/IMRedPacketFragment")
class IMRedPacketFragment: BaseMVPFragment<IMRedPacketPresenter>(), IMRedPacketContact.View, ConfirmRedPacketDialog.ConfirmCallBack {

    private lateinit var redBtn: TextView
    private lateinit var inputEt: EditText
    private lateinit var inputDisplay: TextView
    private lateinit var userHeaderIv: ImageView
    private lateinit var userNameTv: TextView
    private lateinit var titleBar: TitleLayout
    private lateinit var textConfirm: TextView
    private lateinit var textRatio: TextView

    /**
     * Recipient, read from the arguments under "syUserBean"; if it is absent, the activity is
     * finished.
     */
    private var sendUser: SyUserBean? = null
    /**
     * The typed amount, or 0 when the field is empty; 0 blocks the send button.
     */
    private var amount: Int = 0
    /**
     * Fee in whole units, rounded up from amount times transferRatio.
     */
    private var ratio: Int = 0
    private var transferRatio: BigDecimal = BigDecimal.ZERO //手续费比例
    /**
     * Fallback upper bound; initView replaces it with the boot config value.
     */
    private var maxValue: Int = 10000

    override fun provideLayout(): Int = R.layout.im_layout_im_red_packet_fragment

    override fun initView(rootView: View) {
        // Attached first so presenter callbacks have a view to reach.
        mPresenter?.attachView(this)

        redBtn = rootView.findViewById(R.id.im_red_transfer)
        inputEt = rootView.findViewById(R.id.im_red_input_money)
        inputDisplay = rootView.findViewById(R.id.im_red_display_money)
        userHeaderIv = rootView.findViewById(R.id.im_red_user_header)
        userNameTv = rootView.findViewById(R.id.im_red_user_name)
        titleBar = rootView.findViewById(R.id.title_view)
        textConfirm = rootView.findViewById(R.id.im_red_text_confirm)
        textRatio = rootView.findViewById(R.id.im_red_text_ratio)

        LogUtils2.debug("arguments =$arguments  intent=${mActivity.intent}")
        transferRatio = BigDecimal(SPManager.getRedPacketRatio())

        context?.run {
            titleBar.setLeftTextSize(16f).setLeftTextColor(resources.getColor(R.color.color_0b0b0b)).setTitleTextType(Typeface.BOLD)
        }
        titleBar.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyBoard()
                mActivity.finish()
            }
        })

        // toInt throws if the stored config value is not an integer string.
        maxValue = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_RED_PACKET_MAX, "10000").toInt()
        // Three line breaks and the highlighted max fill the format placeholders. The fee clause
        // is added only for a nonzero ratio and shows ratio times 100 truncated to an int, e.g.
        // 0.05 gives 5%.
        textConfirm.text = Html.fromHtml(String.format(getString(R.string.im_red_packet_confirm),
                "<br/>", "<br/>", "<br/>",
                "<font color='#4A90E2'> ${maxValue} </font >",
                if (transferRatio.compareTo(BigDecimal.ZERO) == 0) {
                    ""
                } else {
                    "<br/>3.本次转账手续费为实际转账金额的${transferRatio.multiply(BigDecimal("100")).toInt()}%，手续费出现小数，会向上取整"
                }
        ))
        textRatio.visibility = if (transferRatio.compareTo(BigDecimal.ZERO) == 0) View.GONE else View.VISIBLE

        // Missing arguments or a missing bean both finish the activity, but the rest of initView
        // still runs; showUserInfo ignores null.
        arguments?.let {
            sendUser = it.getParcelable("syUserBean") as SyUserBean?
            if (sendUser == null) mActivity.finish()
        } ?: let { mActivity.finish() }

        redBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Zero here means nothing usable was entered, so the dialog is not opened.
                if (amount == 0) {
                    ToastUtils2.show("请输入您要赠送的金额")
                    return
                }
                showConfirmDialog()
            }

        })

        inputEt.apply {
            // The filter is built with bounds 1 and maxValue; the watcher still treats an empty
            // field as 0.
            filters = arrayOf<InputFilter>(InputFilterMinMax(1, maxValue))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    LogUtils2.debug("afterTextChanged =$s")
                    val text: String = s.toString()
                    // Example: text "150" with ratio 0.05 gives 7.5, rounded up to a fee of 8,
                    // amount 150 and a total of 158. Empty text gives 0 and 0. BigDecimal throws
                    // on text that is not numeric.
                    ratio = BigDecimal(if (text.isEmpty()) "0" else text)
                            .multiply(transferRatio).setScale(0, BigDecimal.ROUND_UP).toInt()
                    amount = BigDecimal(if (text.isEmpty()) "0" else text).toInt()
                    textRatio.text = "本次手续费 $ratio" + "蜜豆 ，共消耗 ${amount + ratio}蜜豆 "
                    inputDisplay.text = amount.toString()
                    // The background changes to show whether a nonzero amount is ready to send.
                    redBtn.setBackgroundResource(if (amount != 0) R.drawable.im_drawable_btn_bg_6dp_7138ef_bg else R.drawable.im_drawable_btn_bg_6dp_a98aee_bg)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    LogUtils2.debug("onTextChanged =$s  start=$start  before=$before  count=$count")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
            })
        }

        // Tapping outside the input dismisses the keyboard.
        chat_room_history_container.setOnClickListener {
            hideKeyBoard()
        }


        showUserInfo(sendUser)
    }

    private fun showConfirmDialog() {
        // Passes the amount and fee for display, with this fragment as callback; cancel leads to
        // onCancel, which does nothing.
        ConfirmRedPacketDialog(mActivity)
                .show(amount, ratio, this)
    }


    override fun onCancel() {

    }

    private fun hideKeyBoard() {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when a focused view has a window token, since
        // hideSoftInputFromWindow needs that token.
        if (imm.isActive && mActivity.currentFocus != null) {
            if (mActivity.currentFocus?.windowToken != null) {
                imm.hideSoftInputFromWindow(mActivity.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    override fun showUserInfo(bean: SyUserBean?) {
        bean?.let {
            ImageLoader.showRoundedCornerImg(it.avatar_imgurl, userHeaderIv, 5)
            userNameTv.text = it.username
        }
    }

    /**
     * Called by the presenter after sendRedPacket completes.
     */
    override fun onTransferResult(success: Boolean, errorString: String?) {
        LogUtils2.debug("onTransferResult success=$success  errorString=$errorString ")
        if (success) {
            val user = sendUser
            user?.let {
                // Sender comes from the current user info; the template yields "null" if that info
                // is missing.
                val map = mapOf<String, String>(
                        "sender" to "${SPManager.getCurrentUserInfo()?.userid}",
                        "receiver" to "${it.userid}",
                        "count" to "$amount"
                )
                UmengUtils.onEvent(context, "red_package", map)
            }

            val intent = Intent()
            intent.putExtra("amount", amount.toString())
            // Result code 6, with the amount as a String extra "amount", lets the caller read back
            // what was sent.
            mActivity.setResult(6, intent)

            mActivity.finish()
        } else {
            ToastUtils2.show(errorString)
        }
    }

    override fun onConfirm() {
        sendUser?.let {
            // Sends only the amount; the fee in ratio is not passed from here.
            mPresenter?.sendRedPacket(it.userid, amount)
        }
    }
}
