/*
 * A chat input overlay that inflates its own layout, opens and closes the soft keyboard, and
 * reports sent text through Callback. When the danmaku switch is on, the selected danmaku type
 * goes along with the text, but only after a child-mode check passes. Otherwise the text is sent
 * with a null type. Every send click ends in hide(), which notifies onHide. A one-time global
 * danmaku reminder stays visible until the first interaction, and SPManager records that it was
 * seen.
 */
package com.draretec.voice.input.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ChildModeUtils
import com.draretec.voice.baselib.widget.BaseClickTextView
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider

class SyInputLayout : FrameLayout, EmptyViewClickListener {
    private val mEt by lazy {
        this.findViewById<EmojiEditText>(R.id.input_layout_et)
    }
    private val mBtnSend by lazy {
        this.findViewById<BaseClickTextView>(R.id.input_layout_btn_send)
    }

    private val mSwitchView by lazy {
        this.findViewById<SySwitchView>(R.id.input_toggle_btn)
    }

    private val mDanmakuListLayout by lazy {
        this.findViewById<SyDanmakuListLayout>(R.id.danmaku_list)
    }

    private val mGlobalDanmakuRemind by lazy {
        this.findViewById<RelativeLayout>(R.id.input_layout_global_danmaku_remind)
    }

    /**
     * Replaced in initView by the stored preference; false means the reminder has not yet been
     * dismissed.
     */
    private var hasShowGlobalDanmakuRemind = true

    private lateinit var mInputMethodManager: InputMethodManager

    private var softOpened: Boolean = false
    internal var mCallback: Callback? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }

    override fun onEmptyClick() {
        mCallback?.onDanmakuEmptyClick()
    }

    private fun initView() {
        mInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Must run before any lazy view is read, since each lazy caches its findViewById result
        // and would keep a null one.
        View.inflate(context, R.layout.layout_input_views, this)
        //初始化弹幕开关
        val isOpen = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_DANMU)
        // Only the exact value "1" shows the switch; any other stored value, including a missing
        // one, hides it.
        if ("1" == isOpen) {
            mSwitchView.visibility = View.VISIBLE
        } else {
            mSwitchView.visibility = View.GONE
        }
        hasShowGlobalDanmakuRemind = SPManager.getIsShowGlobalDanmakuRemind()
        if (!hasShowGlobalDanmakuRemind) {
            mGlobalDanmakuRemind.visibility = View.VISIBLE
        } else {
            mGlobalDanmakuRemind.visibility = View.GONE
        }
        mBtnSend.setOnClickListener {
            dismissGlobalDanmakuRemind()
            val s = mEt.text.toString()
            // With the switch closed, the list's current type is ignored and the message is sent
            // as plain text.
            val danmakuBean = if (mSwitchView.isSwitchOpen()) {
                mDanmakuListLayout?.getCurrentDanmakuType()
            } else null
            // A danmaku send goes through the child-mode check: the text is sent and cleared only
            // in onSuccess, and if the check is dismissed, nothing is sent and the text stays.
            if (danmakuBean != null) {
                ChildModeUtils.checkChildMode(context, SPManager.getCurrentUserInfo(),
                        object : ChildModeUtils.CheckCallBack {
                            override fun onSuccess() {
                                mCallback?.onMessageSend(s, danmakuBean)
                                mEt.setText("")
                            }

                            override fun onDismiss() {}
                        }, true)
            } else {
                // No emptiness check here, so an empty input is still passed to onMessageSend.
                mCallback?.onMessageSend(s, danmakuBean)
                mEt.setText("")
            }
            hide()
        }

        // Keeps the danmaku list's visibility in step with the switch state.
        mSwitchView.setOnClickListener {
            dismissGlobalDanmakuRemind()
            if (mSwitchView.isSwitchOpen()) {
                mSwitchView.closeSwitch()
                mDanmakuListLayout.visibility = View.GONE
            } else {
                mSwitchView.openSwitch()
                mDanmakuListLayout.visibility = View.VISIBLE
            }
        }

        mDanmakuListLayout.setEmptyClickListener(this)

        // Taps on the overlay outside its children close it.
        setOnClickListener {
            dismissGlobalDanmakuRemind()
            hide()
        }
    }

    fun setDanmakuListData(datas: List<DanmakuBean>) {
        mDanmakuListLayout.setData(datas)
    }

    fun getCurrentDanmaku(): DanmakuBean? = mDanmakuListLayout.getCurrentDanmakuType()

    fun show() {
        visibility = View.VISIBLE
        // Focus must be on the field before showSoftInput, or the keyboard has no target.
        mEt.requestFocus()
        mInputMethodManager.showSoftInput(mEt, 0)
    }

    fun hide() {
        // INVISIBLE rather than GONE, so the overlay keeps its layout space.
        visibility = View.INVISIBLE
        mEt.clearFocus()
        mInputMethodManager.hideSoftInputFromWindow(mEt.windowToken, 0)
        softOpened = false
        mCallback?.onHide()
    }

    fun dismissGlobalDanmakuRemind() {
        if (!hasShowGlobalDanmakuRemind) {
            mGlobalDanmakuRemind.visibility = View.GONE
            // Persisting true keeps the reminder hidden for later instances.
            SPManager.setIsShowGlobalDanmakuRemind(true)
        }
    }

    fun getEditingText() = mEt?.text.toString()

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    interface Callback {
        fun onHide()
        fun onMessageSend(message: String, danmakuBean: DanmakuBean?)
        fun onDanmakuEmptyClick()
    }

    companion object {
        /**
         * Registers the iOS emoji set with EmojiManager; EmojiEditText needs an installed
         * provider, so call this before the layout is inflated.
         */
        fun install() {
            EmojiManager.install(IosEmojiProvider())
        }
    }
}
