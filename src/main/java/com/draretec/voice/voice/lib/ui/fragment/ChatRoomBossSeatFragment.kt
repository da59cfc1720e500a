/*
 * Shows a voice room's boss-seat panel in one of two states: the current holder with avatar, name
 * and a live countdown, or an empty seat with rules built from stored config values. The holder
 * and the seconds left come from the host activity's intent extras, read in initView and again on
 * refreshView, and refreshView2 renders whichever state applies. startTime runs a per-second Rx
 * countdown that updates remainTime and, when it finishes, clears the holder and shows the empty
 * state. refreshView and onDetach dispose any running countdown before resetting state. Tapping
 * the root hides the panel; the buttons either open the gift panel through an EventBus event or
 * open the holder's profile page.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.ShowGiftFragmentEvent
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DurationFormatter
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.message.center.lib.bean.RoomKingBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.contact.BossSeatContact
import com.draretec.voice.voice.lib.ui.presenter.BossSeatPresenter
import com.draretec.voice.voice.lib.utils.ActionGuard
import com.vanniktech.emoji.EmojiTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * 老板位置
 */
@Route(path = "/voice/ChatRoomBossSeatFragment")
class ChatRoomBossSeatFragment : BaseMVPFragment<BossSeatPresenter>(), BossSeatContact.View {
  /**
   * The views are looked up lazily on first access, so they can only be touched after the layout
   * exists, from initView onward.
   */
  private val mRootLayout: RelativeLayout by lazy {
    findViewById2<RelativeLayout>(R.id.chat_room_boss_seat_layout_root)
  }
  private val emptyBossSeat: RelativeLayout by lazy { findViewById2<RelativeLayout>(R.id.layout_boss_seat_empty) }
  private val iWantBtn: TextView by lazy { findViewById2<TextView>(R.id.chat_room_boss_seat_empty_i_want) }
  private val userAvatarBg: RelativeLayout by lazy { findViewById2<RelativeLayout>(R.id.chat_room_boss_avatar_bg) }
  private val userAvatar: ImageView by lazy { findViewById2<ImageView>(R.id.chat_room_boss_avatar) }
  private val mUserName: EmojiTextView by lazy { findViewById2<EmojiTextView>(R.id.chat_room_boss_seat_name) }
  private val mCountDownTv: TextView by lazy { findViewById2<TextView>(R.id.chat_room_boss_seat_count_down) }
  private val mNeedIntro: TextView by lazy { findViewById2<TextView>(R.id.chat_room_boss_seat_intro) }
  private val mNeedRole: TextView by lazy { findViewById2<TextView>(R.id.chat_room_boss_seat_empty_intro) }

  override fun provideLayout(): Int = R.layout.fragment_chat_room_boss_seat

  private var hasInited = false

  private var roomKingBean: RoomKingBean? = null
  private var subscribe: Disposable? = null
  /**
   * Seconds left for the current holder; each countdown tick overwrites it, and onHiddenChanged
   * reads it to bring the label up to date.
   */
  private var remainTime: Long = 0

  override fun initView(rootView: View) {
    mPresenter?.attachView(this)
    hasInited = true
    readIntentExtras()
    // Tapping the root hides the fragment instead of removing it, so its fields and any running
    // countdown are kept.
    mRootLayout.setOnClickListener {
      fragmentManager?.beginTransaction()?.hide(this)?.commit()
    }
    initListener()
  }

  /**
   * Both fields change only when extras exist, and a missing remainTime reads as 0, which means no
   * countdown is shown; refreshView clears the fields before calling this.
   */
  private fun readIntentExtras() {
    val extras = mActivity.intent.extras
    extras?.let {
      roomKingBean = extras.getParcelable("roomKing")
      remainTime = extras.getLong("remainTime")
      LogUtils2.log("pang", "test:${roomKingBean} ")
    }
    refreshView2()
  }

  private fun initListener() {
    iWantBtn.setOnClickListener {
      showGiftFragment()
    }
    // Does nothing when no holder is set, when ActionGuard.checkAction() returns true, or when
    // there is no network.
    userAvatarBg.setOnClickListener { roomKingBean?.apply {
      if (ActionGuard.checkAction()) return@setOnClickListener
      if (!NetworkUtils2.isNetworkAvailable()) return@setOnClickListener
      val path = "/voice/PersonHomeFragment"
      // The safe cast gives null for any other result, and then no page opens; otherwise the
      // fragment's class name and the holder's userid are passed to the host activity.
      val navigation = ARouter.getInstance().build(path).navigation() as? BaseFragment
      navigation?.let {
        val userId = Bundle().apply {
          putInt(CommonConstants.PERSON_KEY_USER_ID, userinfo.userid)
        }
        val name = it.javaClass.name
        BaseFragmentActivity.startWithArguments(mActivity, name, userId)
      }
    } }
  }

  private fun refreshView2() {
    roomKingBean?.let {
      userAvatar.visibility = View.VISIBLE
      ImageLoader.showCircleImg(it.userinfo.avatar_imgurl, userAvatar)
      mUserName.visibility = View.VISIBLE
      mUserName.text = it.userinfo.username
      startTime()
      // The viewer already holds the seat, so the prompt to take it over is hidden.
      if(it.userinfo.userid == SPManager.getCurrentUserInfo()?.userid) {
        mNeedIntro.visibility = View.GONE
        iWantBtn.visibility = View.GONE
      }else {
        mNeedIntro.visibility = View.VISIBLE
        mNeedIntro.text = "消费单个礼物价值>${it.gift_price}蜜豆即可抢占老板位哦～"
        iWantBtn.visibility = View.VISIBLE
        iWantBtn.text = "我要上位"
      }
      mNeedRole.visibility = View.GONE
    } ?: run {
      iWantBtn.visibility = View.VISIBLE
      iWantBtn.text = "上老板位"
      // The cooldown is in seconds and defaults to 120. Whole minutes use integer division, so 120
      // becomes 2; any other value is shown with one decimal rounded half up, so 90 becomes 1.5.
      val cooldown = SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_BOSS_CD, "120").toLong()
      val needTime = if (cooldown % 60 == 0L) {
        // The arguments are the coloured threshold markup, the minutes, two line breaks and the
        // minutes again; the result is parsed as HTML below.
        getString(R.string.chat_room_boss_seat_role).format(
          "<font color='#FF40A5'> >=${SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_BOSS_LINE, "520")}蜜豆且消费最高者 </font >",
          cooldown / 60, "<br/>", "<br/>", cooldown / 60
        )
      } else {
        val bigDecimal = BigDecimal(cooldown / 60.0).setScale(1, BigDecimal.ROUND_HALF_UP)
        getString(R.string.chat_room_boss_seat_role).format(
          "<font color='#FF40A5'> >=${SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_BOSS_LINE, "520")}蜜豆且消费最高者 </font >",
          bigDecimal, "<br/>", "<br/>", bigDecimal
        )
      }
      mUserName.visibility = View.GONE
      mNeedIntro.visibility = View.GONE
      mCountDownTv.visibility = View.GONE
      mNeedRole.visibility = View.VISIBLE
      mNeedRole.text = Html.fromHtml(needTime)
      userAvatar.setImageResource(R.drawable.iv_chatroom_boss_icon)
    }
  }

  private fun showGiftFragment() {
    if (!NetworkUtils2.isNetworkAvailable()) return
    if (ActionGuard.checkAction()) return
    // The panel is hidden before the event is posted, so the gift panel opens with this one out of
    // the way.
    fragmentManager?.beginTransaction()?.hide(this)?.commit()
    EventBus.getDefault().post(ShowGiftFragmentEvent(0, null, false))
  }

  override fun getActivityContext(): Context = mActivity

  private fun startTime() {
    LogUtils2.log("pang", "还剩  remainTime = $remainTime  subscribe=$subscribe")
    // With no time left the label is set to INVISIBLE, which keeps its space, and no subscription
    // is started.
    if (remainTime <= 0) {
      mCountDownTv.visibility = View.INVISIBLE
        return
    }
    mCountDownTv.visibility = View.VISIBLE
    val count = remainTime
    // intervalRange emits 0 to count-1, one per second, starting at once. With count 5 the label
    // shows 5, 4, 3, 2, 1, then the stream completes. The label is only written while the panel is
    // visible.
    subscribe = Observable.intervalRange(0, count, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).doOnNext {
        remainTime = count - it
        if(!isHidden) {
          mCountDownTv.text = "剩余时间: ${DurationFormatter.formatDuration((count - it) * 1000)}"
        }

      }.doOnComplete {
        // When the countdown ends the seat counts as vacant, so the holder is cleared and the
        // empty state is drawn.
        remainTime = 0
        roomKingBean = null
        refreshView2()
        LogUtils2.log("pang", "倒计时结束")
      }.subscribe()
  }

  /**
   * The countdown is stopped first so its completion cannot wipe the holder that readIntentExtras
   * is about to load.
   */
  override fun refreshView() {
    super.refreshView()
    roomKingBean = null
    remainTime = 0
    subscribe?.apply {
      if (!isDisposed) {
        subscribe?.dispose()
        subscribe = null
      }
    }
    readIntentExtras()
  }

  /**
   * Disposing stops the tick and completion callbacks from touching views or fields after the
   * fragment is detached.
   */
  override fun onDetach() {
    super.onDetach()
    roomKingBean = null
    remainTime = 0
    subscribe?.apply {
      if (!isDisposed) {
        subscribe?.dispose()
        subscribe = null
      }
    }
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (!isHidden) {
      // remainTime keeps counting down while the panel is hidden, so this brings the label up to
      // date as soon as it is shown again.
      mCountDownTv.text = "剩余时间: ${DurationFormatter.formatDuration(remainTime * 1000)}"
    }
  }
}
