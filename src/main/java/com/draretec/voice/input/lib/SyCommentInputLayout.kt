/*
 * A comment input bar that lays itself over other content and keeps the input row above the soft
 * keyboard by sizing a spacer view to the keyboard height. Heights come from
 * KeyboardHeightProvider through onKeyboardHeightChanged, are filtered against the bottom bar
 * height, and are saved with SPManager so the next instance can size the spacer on focus before
 * any measurement arrives. show() focuses the field and requests the keyboard; hide(), focus loss
 * and taps outside the input all close it and notify the Callback. The provider is started after a
 * post from initView and released on detach.
 */
package com.draretec.voice.input.lib

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.draretec.voice.baselib.provider.KeyboardHeightObserver
import com.draretec.voice.baselib.provider.KeyboardHeightProvider
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.BaseClickImageView
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider
import kotlin.math.abs

class SyCommentInputLayout : RelativeLayout, KeyboardHeightObserver {
    /**
     * Lazy, so each lookup runs on first access, which comes after the layout is inflated in
     * initView; the result is cached from then on.
     */
    private val mEt by lazy { findViewById<EmojiEditText>(R.id.et_message) }
    private val mBtnSend by lazy { findViewById<BaseClickImageView>(R.id.iv_message) }
    private var mCallback: Callback? = null

    private val mKeyBoardHeightLayout by lazy { findViewById<View>(R.id.key_bordeight_layout) }
    private val mEtLayout by lazy { findViewById<LinearLayout>(R.id.et_layout) }
    /**
     * Baseline height reported while the keyboard is closed; it is subtracted from raw heights to
     * get the spacer height.
     */
    private var initKeyBoardHeight = 0
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    /**
     * Read from SPManager only in initView and never reassigned, so comparisons against it use the
     * startup value.
     */
    private var keyboardHeight = 0
    /**
     * Last raw height that passed every filter in onKeyboardHeightChanged.
     */
    private var lastHeight = 0
    /**
     * True while input is active; it decides whether the spacer may be shown or hidden.
     */
    private var isShowSoftware = false

    private lateinit var mInputMethodManager: InputMethodManager

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }


    companion object {
        /**
         * Registers the iOS emoji set with EmojiManager, which the emoji library needs before an
         * EmojiEditText is used.
         */
        fun install() {
            EmojiManager.install(IosEmojiProvider())
        }
    }

    private fun initView() {
        keyboardHeight =  SPManager.getSoftWareHeight()
        mInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        LogUtils2.log("SyCommentRecyclerFragment", "initView contenxt is activity = ${context is Activity}")
        // Without an Activity no provider exists, so only the stored height can size the spacer.
        if (context is Activity) {
            keyboardHeightProvider = KeyboardHeightProvider(context as Activity)
        }
        View.inflate(context, R.layout.layout_comments_input_views, this)
        // Gaining focus opens the spacer at the stored height when one is known; losing focus runs
        // hide().
        mEt.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            LogUtils2.log("setOnFocusChangeListener  hasFocus=$hasFocus")
            // The root is clickable only while editing, so taps outside the input reach the
            // listener below.
            isClickable = hasFocus
            if (hasFocus) {
                isShowSoftware = true
                if (keyboardHeight != 0) {
                    openKeyLayout(keyboardHeight)
                }
            } else {
                hide()
            }
        }
        mBtnSend.isEnabled = false
        mEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                mBtnSend.isEnabled = !mEt.text.isNullOrEmpty()
                // Example: 151 characters are cut to the first 150 with the cursor at the end; the
                // setText call runs this watcher again with 150 characters, which passes.
                if (editable.toString().trim().length > 150) {
                    mEt.setText(editable.toString().substring(0, 150))
                    mEt.setSelection(150)
                    ToastUtils2.show("您最多能输入150个字")
                }
            }

            override fun beforeTextChanged(cs: CharSequence?, srt: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(cs: CharSequence?, srt: Int, before: Int,
                                       count: Int) {
            }
        })

        // Offline taps do nothing; the text is not cleared here, callers use clearDataHide for
        // that.
        mBtnSend.setOnClickListener {
            if (NetworkUtils2.isConnected()) {
                val msg = mEt.text.toString()
                mCallback?.onMessageSend(msg)
            }
        }

        // consumes clicks on the input area so they do not reach the hiding listener below
        mEtLayout.setOnClickListener { }
        setOnClickListener { hide() }

        keyboardHeightProvider?.setKeyboardHeightObserver(this)
        // Posting defers start until the current setup and inflation have finished.
        mEt.post(object : Runnable {
            override fun run() {
                keyboardHeightProvider?.start()
            }
        })

        isClickable = false
    }

    fun setCallback(callback: Callback) {
        this.mCallback = callback
    }

    fun show() {
        LogUtils2.log("SyCommentRecyclerFragment", "show ....")
        isClickable = true
        // isShowSoftware is set before openKeyLayout so the spacer becomes visible.
        mEt.postDelayed({
            mEt.requestFocus()
            isShowSoftware = true
            if (keyboardHeight != 0) {
                openKeyLayout(keyboardHeight)
            }
            mInputMethodManager.showSoftInput(mEt, 0)
        }, 30)
    }

    fun clearDataHide() {
        mEt.setText("")
        hide()
    }

    /**
     * Notifies the callback first, then drops focus and the keyboard.
     */
    fun hide() {
        mCallback?.onHide()
        isClickable = false
        mEt.clearFocus()
        mInputMethodManager.hideSoftInputFromWindow(mEt.windowToken, 0)
        isShowSoftware = false
    }

    /**
     * Release matches onDetachedFromWindow; nulling the field makes a second release a no-op.
     */
    override fun detachAllViewsFromParent() {
        super.detachAllViewsFromParent()
        keyboardHeightProvider?.setKeyboardHeightObserver(null)
        keyboardHeightProvider?.close()
        keyboardHeightProvider = null

    }

    /**
     * Example with bottom bar 120: a report of 80 sets the baseline to 80 and is ignored as a
     * small change; 900 opens the spacer at 820 and becomes lastHeight; 80 again closes it.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        LogUtils2.log("onKeyboardHeightChanged in pixels: " + height + " " + (if (orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape") + "  bottombar =" + AppUtil.getBottomBarHeight())
        if (lastHeight == height) {
            return
        }

        if (height < AppUtil.getBottomBarHeight()) {
            initKeyBoardHeight = height
        }

        if (abs(lastHeight - height) <= AppUtil.getBottomBarHeight()) {
            return
        }

        if (height > initKeyBoardHeight) {
            // Spacer height is the raw height minus the baseline.
            whenKeyboardOpen(height - initKeyBoardHeight)
        } else {
            whenKeyboardClosed(height)
        }
        lastHeight = height
    }


    private fun whenKeyboardOpen(height: Int) {
        LogUtils2.log("whenKeyboardOpen height = $height")
        openKeyLayout(height)
    }

    private fun whenKeyboardClosed(height: Int) {
        LogUtils2.log("whenKeyboardClosed height = $height")
        // The closed height becomes the new baseline.
        initKeyBoardHeight = height
        closeKeyLayout()

    }

    private fun openKeyLayout(height: Int) {
        // Because keyboardHeight is never updated, every open at a height other than the startup
        // value saves again.
        if (keyboardHeight != height) {
            SPManager.saveSoftWareHeight(height)
        }

        val params = mKeyBoardHeightLayout.layoutParams as LayoutParams
        LogUtils2.log("openKeyLayout" + "   height =" + height + "   \n visibility=" + (mKeyBoardHeightLayout.visibility == VISIBLE) +
                "\n  params.height=" + params.height + "  isShowSoftware=" + isShowSoftware + " ")
        // Skips the relayout when the spacer is already visible at the same non-zero height.
        if (mKeyBoardHeightLayout.visibility == VISIBLE && params.height == height && params.height != 0) {
            return
        }

        params.height = height
        mKeyBoardHeightLayout.layoutParams = params
        // The height is always applied, but the spacer becomes visible only while input is active,
        // so a measurement that arrives while hidden only sets the size.
        if (isShowSoftware) {
            mKeyBoardHeightLayout.visibility = VISIBLE
        }
    }

    private fun closeKeyLayout() {
        val params = mKeyBoardHeightLayout.layoutParams as LayoutParams
        params.height = 0
        mKeyBoardHeightLayout.layoutParams = params
        // Clearing focus here triggers the focus listener, which calls hide().
        if (isShowSoftware) {
            mKeyBoardHeightLayout.visibility = GONE
            isShowSoftware = false
            mEt.clearFocus()
        }

    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        keyboardHeightProvider?.setKeyboardHeightObserver(null)
        keyboardHeightProvider?.close()
        keyboardHeightProvider = null
    }


    fun getEditingText(): String {
        return mEt?.text.toString()
    }

    /**
     * Implemented by the host to receive sent text and to react when the bar closes.
     */
    interface Callback {
        //触发发送
        fun onMessageSend(message: String)

        //界面隐藏
        fun onHide()

    }

}
