/*
 * Shows the room's boss seat: it inflates one of two layouts chosen by the seat_from attribute,
 * then setData decides whether an incoming RoomKingBean takes the seat. A bean is accepted only
 * while it is still inside the configured cooldown window. It can also be rejected if it would
 * displace a current boss within that boss's window with a lower gift price. Accepting a bean
 * starts a one-second countdown of the window's remaining seconds. When the countdown ends, the
 * avatar reverts to the default icon and the stored boss is cleared; onDestroy disposes the
 * countdown early.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.voice.lib.R
import com.vanniktech.emoji.EmojiTextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 房间老板位
 */
class RoomBossSeatLayout : RelativeLayout {

    private val mBossAvatar by lazy {
        findViewById<ImageView>(R.id.chat_room_boss_seat_avatar)
    }

    private val mBossName by lazy {
        findViewById<EmojiTextView>(R.id.chat_room_boss_seat_name)
    }

    private val mBossNameLayout by lazy {
        findViewById<RelativeLayout>(R.id.chat_room_boss_seat_name_layout)
    }

    private val mBossAvatarOutSide by lazy {
        findViewById<ImageView>(R.id.chat_room_boss_seat_avatar_outside)
    }

    private var mBossBean: RoomKingBean? = null

    private var subscribe: Disposable? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private var stillRemainTime = 0L

    private var from = 0

    /**
     * Inflation must happen before any lazy view field is read, since each lazy field calls
     * findViewById on the inflated children. The name row is hidden in both layouts.
     */
    private fun initView(attrs: AttributeSet? = null) {
        attrs?.apply {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RoomBossSeatLayout)
            from = array.getInt(R.styleable.RoomBossSeatLayout_seat_from, 0)
            array.recycle()
        }
        if (from == 0) {
            LayoutInflater.from(context).inflate(R.layout.layout_boss_seat, this)
            mBossNameLayout.visibility = View.GONE
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_video_room_boss_seat, this)
            mBossNameLayout.visibility = View.GONE
        }
    }

    fun setData(boss: RoomKingBean?) {
        boss ?: return
        // The setting is stored in minutes and converted to seconds, so the default "120" gives
        // 7200.
        val configCDTime = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_BOSS_CD,
            "120").toLong() * 60

        LogUtils2.dTag("pang", "配置的冷却时间  configCDTime = $configCDTime")

        //如果当前正有老板，则替换老板的逻辑为： 距离当前上老板时间不到冷却时间的话，就比较礼物价格，否则直接替换
        mBossBean?.apply {
            var current_timestamp = boss.current_timestamp
            // Timestamp differences are compared with the cooldown in seconds. A lower-priced gift
            // is dropped only while the current boss's window is still open; an equal or higher
            // price falls through and can replace the boss.
            if (current_timestamp - send_timestamp < configCDTime && boss.gift_price < gift_price) {
                return@setData
            }

        }

        // Example: current 10000 and send 9000 give 1000 elapsed, which is within 7200, so the
        // countdown starts at 6200.
        if (boss.current_timestamp - boss.send_timestamp <= configCDTime) {   //如果传送的数据 距离上老板时间小于冷却时间，则表示这个人才是真正的老板 ，如果大于则判定为不是老板

            mBossBean = boss

            LogUtils2.dTag("getRoomBossKing", " == $boss ")

            mBossAvatar.visibility = View.VISIBLE

            if (from == 1) {
                mBossAvatarOutSide.visibility = View.VISIBLE
            }



            ImageLoader.showCircleImg(boss.userinfo.avatar_imgurl, mBossAvatar)

            mBossName.text = boss.userinfo.username


            // Cancelling the previous countdown first stops its completion from clearing the new
            // boss.
            if (subscribe != null && !subscribe!!.isDisposed) {
                subscribe?.dispose()
                subscribe = null
            }
            startTime(configCDTime - boss.current_timestamp + boss.send_timestamp)
        }
    }

    fun getData():RoomKingBean?{
        return mBossBean
    }

    fun getRemainTime(): Long = stillRemainTime

    fun onDestroy() {
        if (subscribe != null && !subscribe!!.isDisposed) {
            subscribe?.dispose()
            subscribe = null
        }
    }

    private fun startTime(remainTime: Long) {

        LogUtils2.dTag("pang", "还剩  remainTime = $remainTime")

        stillRemainTime = remainTime

        // Emits 0 through remainTime-1, the first immediately and then once per second. A
        // remaining time of zero completes at once.
        subscribe = Flowable.intervalRange(0, remainTime, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                stillRemainTime = remainTime - it
            }
            .doOnComplete {
                LogUtils2.dTag("pang", "倒计时结束")
                stillRemainTime = 0L
                // Resets only the avatar image; the name text and the outer avatar's visibility
                // are left as they are.
                mBossAvatar.setImageResource(R.drawable.iv_chatroom_boss_icon)
                mBossBean = null
            }
            .subscribe()
    }
}
