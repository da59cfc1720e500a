/*
 * Shows one chat-room message as an overlay that slides across its parent and then removes itself.
 * setDanmaku reads the message's action string and picks one of three child layouts: plain
 * danmaku, floating banner (gift, red pack, win) or global danmaku. It fills in text and images
 * and measures realWidth. show then wires the click listeners and adds the view to the parent, and
 * on the first global layout it starts the animation that matches danmakuType. When that animation
 * ends, the view takes itself off the parent, hides, and tells the exit listeners. setDanmaku must
 * run before show, because show reads the danmakuType and realWidth it sets.
 */
package com.draretec.voice.voice.lib.danmaku

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Scroller

import com.le.a.config.AppConfig
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.widget.GradientColorTextViewForGlobalDanmaku
import com.vanniktech.emoji.EmojiTextView

/**
 * 弹幕view.
 */

class DanmakuView : RelativeLayout {
    /**
     * Container for the plain danmaku (TYPE_DANMAKU); showScrollDanmaku gives it realWidth as its
     * width, and startDanmakuAnim moves it horizontally.
     */
    private lateinit var danmakuLayout: RelativeLayout
    /**
     * Shown for the gift, red pack and win kinds; inside it only floatingText is moved by
     * startFloatingAnim, so the header and background stay in place.
     */
    private lateinit var floatingLayout: RelativeLayout//飘屏消息

    /**
     * Container for the global danmaku; unlike danmakuLayout it keeps the width from the layout
     * XML and is animated as a whole.
     */
    private lateinit var danmakuGlobalLayout: RelativeLayout
    private lateinit var floatingBgLayout: RelativeLayout
    private lateinit var danmakuVipLayout: RelativeLayout
    private lateinit var danmakuHeader: ImageView
    private lateinit var floatingHeader: ImageView
    private lateinit var danmakuText: EmojiTextView
    private lateinit var floatingText: EmojiTextView//飘屏消息
    private lateinit var floatingTextLayout: LinearLayout//飘屏消息

    private lateinit var danmakuGlobalPhoto : ImageView
    private lateinit var danmakuGlobalUserName : EmojiTextView
    private lateinit var danmakuGlobalText : GradientColorTextViewForGlobalDanmaku

    private lateinit var mScroller: Scroller

    /**
     * Set by setDanmakuClickListener and cleared by restore; the click lambdas read this field
     * when a click happens, so a listener set after show still receives clicks.
     */
    private var danmakuClickListener: DanmakuManager.DanmakuClickListener? = null

    /**
     * Written by each matching branch of setDanmaku and read by showScrollDanmaku as the width of
     * danmakuLayout or floatingText; the value persists across calls until a branch overwrites it.
     */
    private var realWidth: Int = 0                             //真实弹幕宽度

    /**
     * The message passed back unchanged to the click listener; it stays set after the animation
     * ends.
     */
    var danmaku: MessageBean? = null                     //关联的弹幕
    /**
     * Only initLayout writes this; show, showScrollDanmaku and the layout callback all branch on
     * it to pick click targets, width handling and animation.
     */
    var danmakuType: Int = 0                      //弹幕类型
    /**
     * The five kinds 0 to 4 are stored in danmakuType; FLOATING, WINNING and RED_PACK share the
     * same layout and the same floating animation.
     */
    val TYPE_DANMAKU = 0
    val TYPE_FLOATING = 1
    val TYPE_WINNING = 2
    val TYPE_RED_PACK = 3
    val TYPE_DANMAKU_GLOBAL = 4
    /**
     * Starts at the screen width and is overwritten with the measured width of the moving view
     * when an animation starts; both animations use its negative as the off-screen left end.
     */
    var viewLength = AppConfig.screenWidth //view的测量宽度
        get() = field
        set(viewLength) {
            field = viewLength
        }
    /**
     * Used only to measure text, never to draw it; init copies danmakuText's text size into it so
     * measurements match the shown size.
     */
    private var danmakuPaint: Paint = TextPaint()

    /**
     * Fake-bold paint for measuring the floating banner text; its size is copied from floatingText
     * in init.
     */
    private var floatingPaint: Paint = TextPaint(Paint.FAKE_BOLD_TEXT_FLAG)

    /**
     * Each constructor delegates to init, so all child views are found however the view is
     * created.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Inflating with this as root attaches the layout's children to this view, so the
        // findViewById calls below search this view's own subtree.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_widget_danmaku_view, this)

        danmakuLayout = view.findViewById(R.id.danmaku_layout)
        floatingLayout = view.findViewById(R.id.float_layout)
        floatingBgLayout = view.findViewById(R.id.sy_floating_bg)
        danmakuVipLayout = view.findViewById(R.id.voice_drawable_chatroom_danmaku_vip_layout)
        danmakuHeader = view.findViewById(R.id.sy_danmaku_header)
        danmakuText = view.findViewById(R.id.sy_danmaku_text)
        //获取sy_danmaku_text的字体大小
        danmakuPaint.textSize = danmakuText.textSize


        danmakuGlobalLayout=view.findViewById(R.id.danmaku_global_layout)
        danmakuGlobalPhoto=view.findViewById(R.id.danmaku_global_photo)
        danmakuGlobalUserName=view.findViewById(R.id.danmaku_global_username)
        danmakuGlobalText=view.findViewById(R.id.danmaku_global_text)


        floatingText = view.findViewById(R.id.sy_floating_text)
        floatingTextLayout = view.findViewById(R.id.sy_floating_text_layout)
        floatingHeader = view.findViewById(R.id.sy_danmaku_floating_header)
        // Must run after floatingText is found, since the paint takes its size from that view.
        floatingPaint.textSize = floatingText.textSize
    }


    /**
     * 以下为弹幕状态生命周期回调
     */
    //---------------------------------------------
    private var mListenerInfo: ListenerInfo? = null

    /**
     * Creates the holder on first access, so hasOnEnterListener and hasOnExitListener also create
     * it as a side effect.
     */
    private val listenerInfo: ListenerInfo
        get() {
            if (mListenerInfo == null) {
                mListenerInfo = ListenerInfo()
            }
            return mListenerInfo!!
        }

    /**
     * Keeps the enter and exit listeners in insertion order; they are notified in that order.
     */
    private inner class ListenerInfo {
        var mOnEnterListeners: MutableList<OnEnterListener> = ArrayList()
        var mOnExitListener: MutableList<OnExitListener> = ArrayList()
    }

    /**
     * Sets danmakuType through initLayout, fills the matching views and sets realWidth for the
     * action. Gift and win actions need their user, gift or game-name fields present, or they
     * match no branch. If the message is null or no branch matches, danmakuType, realWidth and the
     * views all keep their previous values.
     */
    fun setDanmaku(danmakuTemp: MessageBean?, parent: ViewGroup) {
        danmaku = danmakuTemp
        danmaku?.let {
            LogUtils2.log("DanmakuView", "danmaku.levelType = ${danmaku!!.action}")

            if (danmaku!!.action == "sendMessage") {  // 普通弹幕
                initLayout(TYPE_DANMAKU)

                val userMsg = danmaku!!.msg
                userMsg?.let {
                    // The parent's background is set transparent here and again when an animation
                    // ends.
                    parent.setBackgroundColor(resources.getColor(R.color.color_transparent))
                    /*
                    设置文字和图片（图片在xml中设置了资源）
                    先设置文字，再根据文字的长度去设置view的长度
                     */
                    val text = userMsg.msg ?: ""

                    var content = text
                    // Keeps the first 24 characters and adds an ellipsis. A 30-character message
                    // becomes 27 characters, while a message of exactly 24 is left whole.
                    if (text.length > 24) {
                        content = text.substring(0, 24) + "..."
                    }

                    danmakuText.text = content
                    // Types 11 and 12 get the normal bubble and white text; 13 and 14 get the
                    // colour background, pink text and visible VIP layout.
                    if (userMsg.type == 11 || userMsg.type == 12) {
                        danmakuText.setBackgroundResource(R.drawable.voice_drawable_chatroom_danmaku_normal)
                        danmakuText.setPadding(DensityUtils.dpToPx(18F), 0, DensityUtils.dpToPx(10F), 0)
                        // 设置文字颜色
                        danmakuText.setTextColor(resources.getColor(R.color.color_ffffff))
                        danmakuVipLayout.visibility = View.GONE
                        // The width is the measured text plus 52dp for the avatar and padding.
                        // Text measuring 300px at a density of 3 gives 300 + 156 = 456px.
                        realWidth = danmakuPaint.measureText(danmakuText.text.toString()).toInt() + DensityUtils.dpToPx(52F)

                    } else if (userMsg.type == 13) {
                        danmakuText.setBackgroundResource(R.color.color_60030009)
                        danmakuText.setPadding(DensityUtils.dpToPx(18F), 0, 0, 0)
                        danmakuText.setTextColor(resources.getColor(R.color.color_ff4097))
                        danmakuVipLayout.visibility = View.VISIBLE
                        // The 95dp allowance is larger than the 52dp branches because the VIP
                        // layout is visible beside the text.
                        realWidth = danmakuPaint.measureText(danmakuText.text.toString()).toInt() + DensityUtils.dpToPx(95F)
                    } else if(userMsg.type == 14){
                        danmakuText.setBackgroundResource(R.color.color_60030009)
                        danmakuText.setPadding(DensityUtils.dpToPx(18F), 0, 0, 0)
                        danmakuText.setTextColor(resources.getColor(R.color.color_ff4097))
                        danmakuVipLayout.visibility = View.VISIBLE
                        realWidth = danmakuPaint.measureText(danmakuText.text.toString()).toInt() + DensityUtils.dpToPx(95F)
                    }else{
                        // Same look as types 11 and 12 except that no text colour is set, so the
                        // colour from the previous message stays.
                        danmakuText.setBackgroundResource(R.drawable.voice_drawable_chatroom_danmaku_normal)
                        danmakuText.setPadding(DensityUtils.dpToPx(18F), 0, DensityUtils.dpToPx(10F), 0)
                        danmakuVipLayout.visibility = View.GONE
                        realWidth = danmakuPaint.measureText(danmakuText.text.toString()).toInt() + DensityUtils.dpToPx(52F)

                    }


                }

                val imageUrl = danmaku!!.user?.avatar_imgurl
                // Loads the sender's avatar, or shows the default head image if the URL is missing
                // or fails to load.
                ImageLoader.showImg(imageUrl, danmakuHeader, R.drawable.sy_drawable_default_head_photo)

            } else if (danmaku!!.action == "sendGift" && danmaku!!.user != null && danmaku!!.receiver != null && danmaku!!.gift != null) { // 赠送礼物

                // Needs user, receiver and gift to be present before it will use them with
                // non-null assertions.
                initLayout(TYPE_FLOATING)
                // Lets floatingText draw outside the parent's bounds while it slides in from the
                // offset in startFloatingAnim.
                parent.clipChildren = false
                val senderName = danmaku!!.user!!.username
                val receiverName = danmaku!!.receiver!!.username
                // The suffix depends on the gift price. A price at or above
                // AppUtil.getConfigFloatingSingle() gets the invite-to-watch wording, and any
                // lower price gets the thank-you wording.
                var message = "<font color='#fffc63' >" + senderName + "</font>送给<font color='#fffc63' >" + receiverName + "</font>" + danmaku!!.gift!!.name + if (danmaku!!.gift!!.price >= AppUtil.getConfigFloatingSingle()) "，点击进入房间围观哦～" else "，感谢捧场哟～"

                /* 设置文字和图片（图片在xml中设置了资源）
                先设置文字，再根据文字的长度去设置view的长度 */
                floatingText.setBackgroundColor(resources.getColor(R.color.color_transparent))
                floatingText.setPadding(0, 0, 0, 0)
                // The font tags become coloured spans. The message is built by string
                // concatenation, so any markup in the usernames is parsed as well.
                floatingText.text = Html.fromHtml(message)

                val imageUrl = danmaku!!.gift?.icon
                ImageLoader.showImgOptions(imageUrl, floatingHeader, isCircle = true, isCenterCrop = false)
                // Measures toString() of the parsed text, meaning the plain characters without
                // tags. No padding is added because the padding was set to zero just above.
                realWidth = floatingPaint.measureText(floatingText.text.toString()).toInt()

            } else if (danmaku!!.action == "sendBoon" && danmaku!!.user != null) { // 红包

                initLayout(TYPE_RED_PACK)
                parent.clipChildren = false
                // sendBoon null-checks user in its condition before this non-null assertion, like
                // the gift and win branches.
                val senderName = danmaku!!.user!!.username
                val message = "$senderName" + "发送了大红包哦～快来抢咯～"
                LogUtils2.log("红包 = $message")

                // 设置文字和图片（图片在xml中设置了资源）
                // 先设置文字，再根据文字的长度去设置view的长度
                floatingText.setBackgroundColor(resources.getColor(R.color.color_transparent))
                floatingText.setPadding(0, 0, 0, 0)
                floatingText.text = Html.fromHtml(message)

                // The red pack always uses a fixed header image instead of a loaded one.
                floatingHeader.setImageResource(R.drawable.sy_chatroom_red_pack_bg)
                realWidth = floatingPaint.measureText(floatingText.text.toString()).toInt()

            } else if (danmaku!!.action == "sendWin" && danmaku!!.user != null && danmaku!!.gift != null && !TextUtils.isEmpty(danmaku!!.gameName)) {

                initLayout(TYPE_WINNING)
                parent.clipChildren = false
                val senderName = danmaku!!.user!!.username
                DensityUtils.getTextLength(senderName)
                // The price is shown as its toString() form inside a highlighted span.
                val message = "恭喜<font color='#fffc63' >" + senderName + "</font>在<font color='#fffc63' >" + danmaku!!.gameName + "</font>开出价值<font color='#fffc63' >" + danmaku!!.gift!!.price.toString() + "</font> 蜜豆的礼物！进入房间沾喜气喽～"
                LogUtils2.log("礼物 = $message")

                // 设置文字和图片（图片在xml中设置了资源）
                // 先设置文字，再根据文字的长度去设置view的长度
                floatingText.setBackgroundColor(resources.getColor(R.color.color_transparent))
                floatingText.setPadding(0, 0, 0, 0)
                floatingText.text = Html.fromHtml(message)

                floatingHeader.setImageResource(R.drawable.sy_chatroom_winning_bg)
                realWidth = floatingPaint.measureText(floatingText.text.toString()).toInt()

            } else if (danmaku!!.action == "sendBeeWin" && danmaku!!.user != null && danmaku!!.gift != null && !TextUtils.isEmpty(danmaku!!.gameName)) { //蜜豆中奖

                // Bee wins share TYPE_WINNING, and so use the floating layout and animation; they
                // differ only in wording and header image.
                initLayout(TYPE_WINNING)
                parent.clipChildren = false
                val senderName = danmaku!!.user!!.username
                val message = "恭喜<font color='#fffc63' >" + senderName + "</font>在<font color='#fffc63' >" + danmaku!!.gameName + "</font>中得到<font color='#fffc63' >" + danmaku!!.gift!!.name + "</font>,运气不错哦～"
                LogUtils2.log("礼物 = $message")

                // 设置文字和图片（图片在xml中设置了资源）
                // 先设置文字，再根据文字的长度去设置view的长度
                floatingText.setBackgroundColor(resources.getColor(R.color.color_transparent))
                floatingText.setPadding(0, 0, 0, 0)
                floatingText.text = Html.fromHtml(message)
                floatingHeader.setImageResource(R.drawable.sy_chatroom_honey_bg)
                realWidth = floatingPaint.measureText(floatingText.text.toString()).toInt()

            } else if (danmaku!!.action == "sendTurnWin" && danmaku!!.user != null && danmaku!!.gift != null && !TextUtils.isEmpty(danmaku!!.gameName)) { //转盘中奖

                // Wording is identical to sendBeeWin; only the header image is different.
                initLayout(TYPE_WINNING)
                parent.clipChildren = false
                val senderName = danmaku!!.user!!.username
                val message = "恭喜<font color='#fffc63' >" + senderName + "</font>在<font color='#fffc63' >" + danmaku!!.gameName + "</font>中得到<font color='#fffc63' >" + danmaku!!.gift!!.name + "</font>,运气不错哦～"
                LogUtils2.log("礼物 = $message")

                // 设置文字和图片（图片在xml中设置了资源）
                // 先设置文字，再根据文字的长度去设置view的长度
                floatingText.setBackgroundColor(resources.getColor(R.color.color_transparent))
                floatingText.setPadding(0, 0, 0, 0)
                floatingText.text = Html.fromHtml(message)
                floatingHeader.setImageResource(R.drawable.sy_chatroom_trun_plate_bg)
                realWidth = floatingPaint.measureText(floatingText.text.toString()).toInt()

            }
            else if(danmaku!!.action == "sendGlobalDanmaku") // 全站弹幕
            {
                // Unlike the floating kinds, this branch does not set clipChildren on the parent.
                initLayout(TYPE_DANMAKU_GLOBAL)
                val userMsg = danmaku!!.msg
                userMsg?.let {
                    parent.setBackgroundColor(resources.getColor(R.color.color_transparent))
                    /*
                    设置文字和图片（图片在xml中设置了资源）
                    先设置文字，再根据文字的长度去设置view的长度
                     */
                    var text = userMsg.msg ?: ""

                    var content = text
                    // The global kind allows 20 characters before the ellipsis, compared with 24
                    // for the plain danmaku.
                    if (text.length > 20) {
                        content = text.substring(0, 20) + "..."
                    }

                    danmakuGlobalText.setText(content)

                    var name = danmaku?.user?.username ?: ""
                    val nameLen = danmaku?.user?.username?.length ?: 0
                    // Names longer than 6 characters keep their first 6 plus an ellipsis. For
                    // example, an 8-character name becomes 9 characters.
                    if(nameLen > 6){
                        name = danmaku?.user?.username?.substring(0,6) + "..."
                    }
                    danmakuGlobalUserName.setText(name + ":  ")

                    val imageUrl = danmaku!!.user?.avatar_imgurl
                    ImageLoader.showImg(imageUrl, danmakuGlobalPhoto, R.drawable.sy_drawable_default_head_photo)

                    // realWidth holds only the measured user-name text here; showScrollDanmaku
                    // does not apply realWidth to the global layout.
                    realWidth = danmakuPaint.measureText(danmakuGlobalUserName.text.toString()).toInt()
                    DensityUtils.dpToPx(170F)

                    danmakuPaint.measureText(danmakuGlobalText.text.toString()).toInt()
                }
            }
        }
    }

    /**
     * 更新UI
     *
     * @param type
     */
    private fun initLayout(type: Int) {
        // Sets danmakuType, makes this view visible, and shows exactly one of the three child
        // layouts; the three floating kinds give the same visibility.
        this.danmakuType = type
        visibility=View.VISIBLE
        if (danmakuType == TYPE_DANMAKU) {
            danmakuLayout.visibility=View.VISIBLE
            floatingLayout.visibility=View.GONE
            danmakuGlobalLayout.visibility=View.GONE
        } else if (danmakuType == TYPE_FLOATING) {
            danmakuLayout.visibility=View.GONE
            floatingLayout.visibility=View.VISIBLE
            danmakuGlobalLayout.visibility=View.GONE
        } else if (danmakuType == TYPE_WINNING) {
            danmakuLayout.visibility=View.GONE
            floatingLayout.visibility=View.VISIBLE
            danmakuGlobalLayout.visibility=View.GONE
        } else if (danmakuType == TYPE_RED_PACK) {
            danmakuLayout.visibility=View.GONE
            floatingLayout.visibility=View.VISIBLE
            danmakuGlobalLayout.visibility=View.GONE
        }
        else if(danmakuType == TYPE_DANMAKU_GLOBAL){
            danmakuLayout.visibility=View.GONE
            floatingLayout.visibility=View.GONE
            danmakuGlobalLayout.visibility=View.VISIBLE
        }
    }

    /**
     * Call after setDanmaku. It chooses click targets by danmakuType, with every target sending
     * the same danmaku to the click listener. It then adds the view to the parent and calls the
     * enter listeners.
     */
    fun show(parent: ViewGroup, duration: Long) {
        if (danmakuType == TYPE_DANMAKU) {
            danmakuLayout.setOnClickListener {
                danmakuClickListener?.onClick(danmaku)
            }
        } else if (danmakuType == TYPE_FLOATING || danmakuType == TYPE_WINNING || danmakuType == TYPE_RED_PACK) {
            floatingBgLayout.isClickable = true
            floatingTextLayout.isClickable = true
            floatingBgLayout.setOnClickListener {
                danmakuClickListener?.onClick(danmaku)
            }
            floatingTextLayout.setOnClickListener {
                danmakuClickListener?.onClick(danmaku)
            }
            floatingText.setOnClickListener {
                danmakuClickListener?.onClick(danmaku)
            }
        } else if (danmakuType == TYPE_DANMAKU_GLOBAL) {
            danmakuGlobalLayout.setOnClickListener {
                danmakuClickListener?.onClick(danmaku)
            }
        }

        // This adds the view to the parent, but the animation only starts on a later layout pass.
        // The enter listeners below therefore run before any movement begins.
        showScrollDanmaku(parent, duration)

        if (hasOnEnterListener()){
            listenerInfo.mOnEnterListeners.forEach {
                it.onEnter(this)
            }
        }
    }

    /**
     * Sets the width, attaches to the parent, and defers the animation until layout has given the
     * views their measured widths.
     */
    private fun showScrollDanmaku(parent: ViewGroup, duration: Long) {
        LogUtils2.log("DanmakuView", "realWidth   = $realWidth    screenWidth =${AppConfig.screenWidth}  danmakuType ")
        // The height matches the parent, and the width is the realWidth measured in setDanmaku.
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(realWidth, RelativeLayout.LayoutParams.MATCH_PARENT)
        if (danmakuType == TYPE_DANMAKU) {
            danmakuLayout.layoutParams = params
        }
        else if(danmakuType == TYPE_DANMAKU_GLOBAL){

        } else {
            // For the floating kinds the width goes on floatingText itself, inside a LinearLayout.
            // clipChildren false lets the text draw past its container while it is translated.
            val layoutParams = LinearLayout.LayoutParams(realWidth, LinearLayout.LayoutParams.MATCH_PARENT)
            floatingTextLayout.clipChildren = false
            floatingText.layoutParams = layoutParams
        }
        // Calling this twice without the earlier removal would make addView fail, because the view
        // would already have a parent.
        parent.addView(this)

        val observer = viewTreeObserver
        // measuredWidth is zero before the first layout, so the animation start waits for this
        // callback.
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (danmakuType == TYPE_DANMAKU) {
                    startDanmakuAnim(parent, duration)
                } else if (danmakuType == TYPE_FLOATING) {
                    startFloatingAnim(parent, duration)
                }
                else if(danmakuType == TYPE_DANMAKU_GLOBAL){
                    startDanmakuAnim(parent,duration,true)
                }
                else {
                    startFloatingAnim(parent, duration)
                }

                // The listener is removed after its first call so that later layout passes do not
                // start the animation again. The method was renamed at API 16, which is why there
                // are two branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this)
                } else {
                    observer.removeGlobalOnLayoutListener(this)
                }

            }

        })
    }

    private fun startWinningAnim(parent: ViewGroup, duration: Long) {

    }

    /**
     * Slides floatingText in from the right, holds it, and slides it out to the left. If the text
     * is wider than 264dp minus a 10dp margin, it also scrolls the hidden part into view before
     * leaving. Must run after layout so measuredWidth is known.
     */
    private fun startFloatingAnim(parent: ViewGroup, duration: Long) {
        val screenWidth = AppConfig.screenWidth
        viewLength = floatingText.measuredWidth

        val set = AnimatorSet()
        // Start offset: half the screen plus 124dp. At 1080px wide and density 3, this is 540 +
        // 372 = 912px.
        val first: Float = screenWidth.toFloat() / 2 + DensityUtils.DisplayUtils.dp2px(124f)
        /*
         * 宽度需等布局完成后才能获取，此方法在onGlobalLayout回调中调用
         */
        val s1: Float = - viewLength.toFloat()
        // An alpha change from 1 to 1 changes nothing visible; it acts as a pause of its duration
        // inside the sequence.
        val animator2 = ObjectAnimator.ofFloat(floatingText, "alpha", 1f, 1f)

        // At density 3, text measuring 1000px gives 1030 > 792, so it takes the scrolling path;
        // text measuring 600px gives 630 ≤ 792, so it is shown whole.
        if (viewLength + DensityUtils.DisplayUtils.dp2px(10f) > DensityUtils.DisplayUtils.dp2px(264f)) {
            LogUtils2.log("DanmakuView", "文字长度不完全展示 ")
            val s2 =  DensityUtils.DisplayUtils.dp2px(264f) - viewLength - DensityUtils.DisplayUtils.dp2px(10f)
            val animator1 = ObjectAnimator.ofFloat(floatingText, "translationX", first, 0f)

            val animator3 = ObjectAnimator.ofFloat(floatingText, "translationX", 0f, s2)
            val animator4 = ObjectAnimator.ofFloat(floatingText, "alpha", 1f, 1f)
            val animator5 = ObjectAnimator.ofFloat(floatingText, "translationX", s2, s1)

            animator1.duration = 500
            animator5.duration = 500

            animator2.duration = 5000
            animator4.duration = 5000

            val s3 = viewLength + DensityUtils.DisplayUtils.dp2px(10f) - DensityUtils.dpToPx(264f)
            // Scroll time is the overflow divided by 0.05 px per ms. With 1000px text, the
            // overflow is 1000 + 30 − 792 = 238px, giving 4760ms. In the same case s2 is −238, so
            // the text's right end lines up with the 264dp box.
            val time1 = Math.abs(s3.toDouble() / 0.05).toLong()
            animator3.duration=time1
            LogUtils2.log("DanmakuView", "中间动画时长 =$time1")
            // Order: slide in for 500ms, pause 5000ms, scroll to s2, pause 5000ms, then slide from
            // s2 to −viewLength in 500ms.
            set.playSequentially(animator1, animator2, animator3, animator4, animator5)

        } else {

            LogUtils2.log("DanmakuView", "文字长度完全展示 ")
            val animator1 = ObjectAnimator.ofFloat(floatingText, "translationX", first, 0f)

            animator1.duration = 500
            val animatorLast = ObjectAnimator.ofFloat(floatingText, "translationX", 0f, s1)

            // Text that fits is held for a single 10-second pause between the 500ms entry and the
            // 500ms exit.
            animator2.duration = 10000

            animatorLast.duration = 500
            set.playSequentially(animator1, animator2, animatorLast)
        }

        // The end handler matches the one in startDanmakuAnim: it makes the parent transparent,
        // removes and hides this view, and calls the exit listeners.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The view is removed before the exit listeners run, so a listener can add it to a
                // parent again.
                parent.setBackgroundColor(resources.getColor(R.color.color_transparent))
                parent.removeView(this@DanmakuView)
                this@DanmakuView.visibility = View.GONE
                if (hasOnExitListener()){
                    listenerInfo.mOnExitListener.forEach {
                        LogUtils2.log("DanmakuView", "timerTask  onExit ")
                        it.onExit(this@DanmakuView)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        set.start()
    }


    /**
     * Moves the whole plain or global container from the right screen edge to fully off the left
     * edge over the given duration.
     */
    private fun startDanmakuAnim(parent: ViewGroup, duration: Long, isGlobal: Boolean = false) {
        val screenWidth = AppConfig.screenWidth
        var view = if(isGlobal) danmakuGlobalLayout else danmakuLayout
        viewLength = view.measuredWidth

        // Distance is screenWidth plus the view's width. For example, 1080 + 400 = 1480px over
        // 8000ms is about 0.185 px per ms, so wider views move faster within the same duration.
        val animator = ObjectAnimator.ofFloat(view, "translationX", screenWidth.toFloat(), - viewLength.toFloat())
        animator.duration = duration
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                parent.setBackgroundColor(resources.getColor(R.color.color_transparent))
                parent.removeView(this@DanmakuView)
                this@DanmakuView.visibility = View.GONE
                if (hasOnExitListener()){
                    listenerInfo.mOnExitListener.forEach {
                        LogUtils2.log("DanmakuView", "timerTask  onExit ")
                        it.onExit(this@DanmakuView)
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        animator.start()
    }

    /**
     * 添加弹幕进入的状态监听
     * @param l
     */
    fun addOnEnterListener(l: OnEnterListener) {
        // Uses contains, and therefore equals, to skip duplicates, so the same listener is never
        // called twice per show.
        val listenerInfo = listenerInfo
        if (!listenerInfo.mOnEnterListeners.contains(l)) {
            listenerInfo.mOnEnterListeners.add(l)
        }
    }

    /**
     * Returns early on an empty list; otherwise it drops all enter listeners.
     */
    private fun clearOnEnterListeners() {
        val listenerInfo = listenerInfo
        if (listenerInfo.mOnEnterListeners.isEmpty()) {
            return
        }
        listenerInfo.mOnEnterListeners.clear()
    }

    /**
     * 弹幕进入回调
     */
    interface OnEnterListener {
        /**
         * Called from show on the main thread, right after the view is added to its parent.
         */
        fun onEnter(view: DanmakuView)
    }

    /**
     * 添加弹幕退出的状态监听
     * @param l
     */
    fun addOnExitListener(l: OnExitListener) {
        val listenerInfo = listenerInfo
        if (!listenerInfo.mOnExitListener.contains(l)) {
            listenerInfo.mOnExitListener.add(l)
        }
    }

    private fun clearOnExitListeners() {
        val listenerInfo = listenerInfo
        if (listenerInfo.mOnExitListener.isEmpty()) {
            return
        }
        listenerInfo.mOnExitListener.clear()
    }

    /**
     * 弹幕退出回调
     */
    interface OnExitListener {
        /**
         * Called from the animation end handler, after the view has been removed from its parent
         * and set to GONE.
         */
        fun onExit(view: DanmakuView)
    }

    /**
     * Reading listenerInfo creates the holder if needed, so this never meets a null holder.
     */
    private fun hasOnEnterListener(): Boolean {
        val listenerInfo = listenerInfo
        return listenerInfo.mOnEnterListeners.isNotEmpty()
    }

    private fun hasOnExitListener(): Boolean {
        val listenerInfo = listenerInfo
        return listenerInfo.mOnExitListener.isNotEmpty()
    }

    /**
     * Hides the view and drops the click listener. The enter and exit listeners stay registered,
     * and danmaku, danmakuType and realWidth are left as they were.
     */
    fun restore() {
        visibility = View.GONE
        danmakuClickListener = null
    }

    /**
     * Replaces any earlier listener; only one click listener is held at a time.
     */
    fun setDanmakuClickListener(listener: DanmakuManager.DanmakuClickListener) {
        this.danmakuClickListener = listener
    }

}
