/*
 * Implements a chat input bar that switches between typing text, hold-to-talk voice recording and
 * a grid of extra actions, and reports each user action to one IMInputLayoutEventListener.
 * initView inflates the layout and wires every child view, so the lazy child lookups work only
 * after it has run. The soft keyboard and the bottom grid are kept apart: focus changes, hiding
 * the keyboard and showing it each hide the grid. A layout-change listener records the first
 * position of the bar and then reports how far the bar has been pushed up, so the host can adjust
 * its own content.
 */
package com.draretec.voice.im.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.draretec.voice.baselib.constants.EventCodes
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.im.R
import com.draretec.voice.im.view.IMVoiceRecorderView
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class IMInputLayout : FrameLayout {


    /**
     * Each child view is looked up on first use; reading any of them before the layout is inflated
     * returns null.
     */
    private val mInputEditText by lazy { findViewById<EmojiEditText>(R.id.im_et_input_edit_view) }
    private val mSoundImageView by lazy { findViewById<ImageView>(R.id.im_iv_sound_keyboard_view) }
    private val mInputSoundButton by lazy { findViewById<TextView>(R.id.im_btn_input_sound) }
    private val mExpandImageView by lazy { findViewById<ImageView>(R.id.im_iv_input_expand_view) }
    private val bottomGridView by lazy { findViewById<IMBottomGridView>(R.id.im_bottom_grid_view) }
    private val mSendButton by lazy { findViewById<TextView>(R.id.im_tv_input_send)  }

    /**
     * Supplied by the host; while it is null the talk button's touches are consumed without
     * recording.
     */
    private var voiceRecorderView: IMVoiceRecorderView ? = null

    /**
     * Only cleared in the code here, so isShowing in effect follows the grid's visibility.
     */
    private var softOpened = false

    //键盘上顶的初始高度
    private var initBottom = 0
    /**
     * Holds the bottom edge from the first layout pass and is compared with later bottoms to tell
     * height changes from plain moves.
     */
    private var initHeight = 0

    //构造器
    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr){
        initView()
    }


    private var eventListener : IMInputLayoutEventListener ? = null

    /**
     * Returns this so that it can be chained with setSoundRecorderView.
     */
    fun setIMInputLayoutClickListener(listener: IMInputLayoutEventListener) : IMInputLayout{
        this.eventListener = listener
        return this
    }

    fun setSoundRecorderView(soundRecorderView: IMVoiceRecorderView) : IMInputLayout{
        voiceRecorderView = soundRecorderView
        return this
    }


    private lateinit var mInputMethodManager: InputMethodManager;

    /**
     * Property initializers and init blocks run before a secondary constructor's body, so the
     * manager is set before initView can use it.
     */
    init {
        mInputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }


    private fun initView(){
        View.inflate(context, R.layout.im_layout_input_view, this)

        //监听输入框焦点变化
        mInputEditText.onFocusChangeListener = object : View.OnFocusChangeListener{
            // Any gain or loss of focus hides the grid, so the keyboard and the grid are not shown
            // together.
            override fun onFocusChange(p0: View?, p1: Boolean) {
                hideGridBottomView()
            }
        }

        //监听输入框内容发生变化事件
        mInputEditText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                LogUtils2.log("$p0  ")
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                LogUtils2.log("$p0  $p1  $p2")
            }

            // An empty field swaps the send button for the expand icon, and any text swaps them
            // back; the expand icon becomes INVISIBLE rather than GONE.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                LogUtils2.log("$p0  $p1 $p2 $p3")
                if(TextUtils.isEmpty(p0)){
                    mSendButton.visibility = View.GONE
                    mExpandImageView.visibility = View.VISIBLE
                }else{
                    mSendButton.visibility = View.VISIBLE
                    mExpandImageView.visibility = View.INVISIBLE
                }
            }
        })



        //用户点击发送文本消息事件
        mSendButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                var text = mInputEditText.text.toString()
                //发送文本消息
                eventListener?.sendTextMessage(text)
                // Clearing the field runs the text watcher again, which brings the expand icon
                // back.
                mInputEditText.setText("")
            }
        })

        //点击声音图片的事件
        mSoundImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Only asks the host for a permission check; the switch to voice mode is left to
                // the host calling changeLayoutOfSoundView.
                eventListener?.showPermissionCheck()
            }
        })


        bottomGridView.setBottomItemClick(object : IMBottomGridView.OnBottomItemClickListener {
            override fun onItemClick(position: Int, type: String) {
                 // Positions 2 and 3 both report onSelectRedPacketClick, and any other position
                 // does nothing.
                 if(position == 0){
                    eventListener?.onSelectPicFromCameraClick()
                } else if(position == 1){
                    eventListener?.onSelectPicFromLocalClick()
                }else if(position == 2){
                    eventListener?.onSelectRedPacketClick()
                }else if(position == 3){
                    eventListener?.onSelectRedPacketClick()
                }
            }
        })


        mInputSoundButton.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Recording is delegated to the recorder view, and its return value decides
                // whether the touch is consumed; the callback forwards the finished file path and
                // length to the listener.
                return voiceRecorderView?.onPressToSpeakBtnTouch(v, event, object : IMVoiceRecorderView.IMVoiceRecorderCallback{
                    override fun onVoiceRecordComplete(voiceFilePath: String, voiceTimeLength: Int) {

                        LogUtils2.log("onVoiceRecordComplete  "+voiceFilePath + " " +voiceTimeLength)
                        eventListener?.sendVoiceMessage(voiceFilePath, voiceTimeLength)
                    }

                }) ?: true
            }
        })


        mExpandImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                //切换底部网格视图的显示
                if(bottomGridView.visibility == View.GONE){
                    showGridBottomView()
                }else{
                    hideGridBottomView()
                }
            }
        })


        addOnLayoutChangeListener(object : OnLayoutChangeListener{

            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The first pass with a non-zero top sets the baseline; if the bar starts at top 0
                // the baseline stays 0 and is taken again on the next pass.
                if(initBottom == 0){
                    initBottom = top
                    initHeight = bottom
                    return
                }

                //高度变化且底部网格视图显示时不回调
                if(bottom != initHeight){
                    if(bottomGridView.visibility == View.VISIBLE){
                        return
                    }
                }

                // Reports the upward shift from the baseline, e.g. a bar first laid out at top
                // 1800 and then at 1100 yields 700.
                eventListener?.onLayoutPopChange(initBottom - top)
            }

        })


    }

    private fun hideKeyboardView(){
        // Clearing focus then fires the focus listener, which also hides the grid.
        mInputMethodManager.hideSoftInputFromWindow(mInputEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        // 清除焦点
        mInputEditText.clearFocus()
    }

    private fun showGridBottomView(){
        hideKeyboardView()
        // The grid is made visible 50 ms later on the main thread, after the keyboard hide has
        // been requested and after the focus listener has already hidden the grid.
        Observable.timer(50, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(p0: Long) {
                bottomGridView.visibility = View.VISIBLE
            }
        })
    }

    private fun hideGridBottomView(){
        bottomGridView.visibility = View.GONE
    }

    /**
     * 改变声音视图和键盘视图
     */
    fun changeLayoutOfSoundView() {
        // Leaving voice mode shows the edit field and the voice icon; entering it also closes the
        // grid and the keyboard.
        if (mInputSoundButton.visibility == View.VISIBLE) {
            mInputSoundButton.visibility = View.GONE
            mInputEditText.visibility = View.VISIBLE
            mSoundImageView.setImageResource(R.drawable.im_drawable_input_voice)
        } else {
            mInputSoundButton.visibility = View.VISIBLE
            mInputEditText.visibility = View.GONE
            mSoundImageView.setImageResource(R.drawable.im_drawable_input_keyboard)
            hideGridBottomView()
            hideKeyboardView()
        }
    }

    fun show(){
        mInputEditText.requestFocus()
        mInputMethodManager.showSoftInput(mInputEditText, 0)
    }

    fun isShowing() : Boolean {
        // True while the grid is visible, or while softOpened is set.
        return softOpened || bottomGridView.visibility == View.VISIBLE
    }

    fun hide(){
        // Resets the flag first, then closes both the grid and the keyboard.
        softOpened = false
        hideGridBottomView()
        hideKeyboardView()
    }

    fun setSoundStateText(type: Int) {
        // Each event code sets the talk button's matching label; any other code leaves the text
        // unchanged.
        if (type == EventCodes.EventCode.releaseToCancel()) {
            mInputSoundButton.setText("松开 取消");
        } else if (type == EventCodes.EventCode.releaseToEnd()) {
            mInputSoundButton.setText("松开 结束")
        } else if (type == EventCodes.EventCode.pressToSpeak()) {
            mInputSoundButton.setText("按住 说话")
        }
    }

    //获取用户编辑的文本消息
    fun getEditingText() : String{
        return mInputEditText?.text.toString()
    }

    /**
     * Every callback is optional, since all calls are made through a nullable listener.
     */
    interface IMInputLayoutEventListener{

        //布局高度发生变化
        fun onLayoutPopChange(layoutHeight: Int)

        //从照相机得到照片
        fun onSelectPicFromCameraClick()

        //从本地相册得到照片
        fun onSelectPicFromLocalClick()

        //显示声音权限检测弹窗
        fun showPermissionCheck()


        //点击红包
        fun onSelectRedPacketClick()


        //发送文本消息
        fun sendTextMessage(message : String)

        //发送声音消息
        fun sendVoiceMessage(voiceFilePath: String, voiceTimeLength: Int)

    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        //可见且非首次进入时显示输入法
        if (visibility == View.VISIBLE && !isFirstEnter) {
            showKeyboardView()
        }
    }

    private fun showKeyboardView(){
        mInputEditText.requestFocus()
        // Requesting focus fires the focus listener, so the grid is already hidden before the
        // explicit call below.
        mInputMethodManager.showSoftInput(mInputEditText, 0)
        hideGridBottomView()
    }

    private fun showFaceView(){
        mInputSoundButton.visibility = View.GONE
        mInputEditText.visibility = View.VISIBLE
        hideGridBottomView()
    }

    private var isFirstEnter = true

    /**
     * 安装表情
     */
    companion object {
        /**
         * The emoji library expects a provider to be installed before any EmojiEditText is
         * created, so this should run before this layout is inflated.
         */
        fun install() {
            EmojiManager.install(IosEmojiProvider())
        }
    }

}
