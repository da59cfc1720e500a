/*
 * Shows the current user's dress props in two swipeable tabs, each a fragment fetched by route
 * with a type argument of 1 or 2, and previews the selected item above the tabs. Type 1 items
 * appear as a static image; other items play as a vehicle animation. A gift panel takes a
 * recipient ID, either typed or picked from the follow screen, and the buy button passes it to the
 * current fragment. doGiveSendMesssage then finds the recipient and sends an IM notice. The shared
 * giveUser field links the follow pick, the panel reset and the message step, and initView must
 * run before any of them.
 */
package com.draretec.voice.mine.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.barlibrary.ImmersionBar
import com.opensource.svgaplayer.SVGAImageView
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.IMSendMessageServcie
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.gift.lib.SyVehicleManager
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MyDressPropAdapter
import com.draretec.voice.mine.bean.DressPropBean
import com.draretec.voice.mine.presenter.MyDressPropPresenter
import com.draretec.voice.mine.view.fragment.MyDressPropFragment
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.voice.lib.constant.MineConstant
import com.draretec.voice.voice.lib.ui.contact.MyDressPropContact

import io.reactivex.functions.Consumer

@Route(path = "/mine/MyDressPropActivity")
class MyDressPropActivity : BaseMVPActivity<MyDressPropPresenter>(),MyDressPropContact.View {

  /**
   * These views are looked up lazily on first use, so nothing may touch them before the layout
   * from provideLayout is set, which happens before initView.
   */
  private val backView by lazy { findViewById<ImageView>(R.id.mydress_iv_back) }
  private val iconView by lazy { findViewById<ImageView>(R.id.mydress_iv_icon) }
  private val dressView by lazy { findViewById<ImageView>(R.id.mydress_iv_dress) }
  private val tabLayout by lazy { findViewById<SlidingTabLayout>(R.id.mydress_tab) }
  private val viewPager by lazy { findViewById<ViewPager>(R.id.mydress_viewpager) }
  private val giftShowView by lazy { findViewById<SVGAImageView>(R.id.mydress_gift_show_iv) }
  //给好友购买隐藏布局
  private val giveLayout by lazy { findViewById<RelativeLayout>(R.id.mydress_give_rl) }
  private val giveLinearLayout by lazy { findViewById<LinearLayout>(R.id.mydress_give_ll) }
  private val giveIconView by lazy { findViewById<ImageView>(R.id.mydress_give_iv_icon) }
  private val giveIdEdit by lazy { findViewById<EditText>(R.id.mydress_give_et_id) }
  private val followText by lazy { findViewById<TextView>(R.id.mydress_give_tv_follow) }
  private val buyButton by lazy { findViewById<Button>(R.id.mydress_give_bt_buy) }
  private val giveHideLayout by lazy { findViewById<LinearLayout>(R.id.mydress_give_ll_hide) }

  //私有变量
  private val vehicleManager = SyVehicleManager(this)
  /**
   * Holds exactly two fragments once initFragments runs, and the list index equals the tab
   * position that onPageSelected reads.
   */
  private val fragments = mutableListOf<BaseFragment>()
  private lateinit var adapter : MyDressPropAdapter
  /**
   * Read once in initView; setDressAnim asserts it is non-null with !!, so a missing stored user
   * fails there.
   */
  private var selfUser: SyUserBean? = null
  private var currentFragment : MyDressPropFragment?  = null
  //选择的给好友哪一个购买
  private var giveUser : SyUserBean? = null

  override fun provideLayout() = R.layout.layout_activity_my_dress_prop

  override fun initView() {
    super.initView()
    ImmersionBar.with(this)
      .fullScreen(true)
      .transparentStatusBar()
      .transparentNavigationBar()
      .init()
    getMPresenter()?.attachView(this)
    selfUser = SPManager.getCurrentUserInfo()
    ImageLoader.showCircleImg(selfUser?.avatar_imgurl,iconView,R.drawable.sy_drawable_default_head_photo)


    initFragments()

    // The adapter is built after initFragments so it gets the filled list; tabLayout is bound only
    // after the pager has its adapter.
    adapter = MyDressPropAdapter(this,fragments,supportFragmentManager)
    viewPager.adapter = adapter
    tabLayout.setViewPager(viewPager)

    viewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{

      override fun onPageScrollStateChanged(state: Int) {


      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

      }

      // Selecting tab 0 stops any running animation first. The preview then follows the fragment's
      // mDressType: 1 shows the static icon, anything else plays the animation. If the fragment
      // has no dressPropBean yet, the preview is left as it was.
      override fun onPageSelected(position: Int) {
        if (position == 0){
          stopDressAnim()
        }
        currentFragment = fragments[position] as MyDressPropFragment
        val bean = currentFragment?.dressPropBean
        bean?.let {
          if (currentFragment != null && currentFragment?.mDressType == 1) {
            setDressIcon(bean)
          } else {
            setDressAnim(bean)
          }

        }
      }

    })

    backView.setOnClickListener {
      finish()
    }
    //隐藏布局点击事件
    giveHideLayout.setOnClickListener {
      hideGiveLayout()
    }
    giveLinearLayout.setOnClickListener {

    }
    followText.setOnClickListener {
      val build = ARouter.getInstance().build("/mine/MyFollowActivity")
      // The picked user comes back through onActivityResult under the same request code.
      build.navigation(this,MineConstant.MY_FOLLOW_USER_CODE)
    }
    buyButton.setOnClickListener {
      val giveID = giveIdEdit.text.toString()
      // An empty field, non-digit text or a value beyond Int range shows a toast instead.
      val giveIdInt = giveID.toIntOrNull()
      if (giveIdInt != null){
        currentFragment?.doGivePropBuy(giveIdInt)
      }else{
        ToastUtils2.show("请填写用户ID")
      }
    }
    // The first tab counts as current from the start, because onPageSelected does not fire for the
    // page shown at launch.
    currentFragment = fragments[0] as MyDressPropFragment
  }

  private fun initFragments(){
    //两个tab
    fragments.add(0,createFragment(1))
    // Tab types 1 and 2 reach each fragment as the MY_DRESS_PROP_ID argument.
    fragments.add(1,createFragment(2))
  }

  private fun createFragment(i : Int): BaseFragment{
    val build = ARouter.getInstance().build("/mine/MyDressPropFragment")
    build.withInt(MineConstant.MY_DRESS_PROP_ID,i)
    return build.navigation() as BaseFragment
  }

  //显示给好友购买界面
  fun showGiveLayout() {
    // Clearing giveUser here means a user picked during an earlier opening of the panel is not
    // reused for a new gift.
    giveLayout.visibility = View.VISIBLE
    giveIdEdit.setText("")
    giveUser = null
  }

  //隐藏给好友隐藏界面
  fun hideGiveLayout() {
    hideKeyboard()
    giveLayout.visibility = View.GONE
  }

  fun getGiveID(): String {
    return giveIdEdit.text.toString()
  }

  //发送消息
  fun doGiveSendMesssage(receiveUid : Int) {
    Log.e("MyDressPropActivity","doGiveSendMesssage----${giveUser?.em_username}")
    // A user picked from the follow list is reused only when the gift went to that user's ID; any
    // other typed ID needs a lookup first.
    if (giveUser != null && receiveUid == (if (giveUser?.bestid == 0) giveUser?.userid else giveUser?.bestid)){
      // Uses the same ID rule as onActivityResult, bestid when nonzero and otherwise userid. For
      // example, with bestid 0 and userid 5021, receiveUid 5021 matches; with bestid 888, only 888
      // matches.
      sendGiveMessage(giveUser)
    }else{
      // A zero or negative ID sends nothing. The lookup runs asynchronously, so hideGiveLayout
      // below runs before the message goes out. The empty error consumer means a failed lookup
      // sends nothing and leaves giveUser unchanged.
      if (receiveUid > 0){
        BaseHttpLoader.observeSync(
          ApiEndpoints.UserApi.getUserInfo(receiveUid.toString())
        )
          .`as`(bindAutoDispose())
          .subscribe(Consumer<HttpResponse<SyUserBean>> {
            if (it != null){
              if (it.data != null){
                // Storing the looked-up user means a repeat gift to the same ID skips the lookup.
                giveUser = it.data
                sendGiveMessage(it.data)
              }
            }
          },Consumer {

          })
      }
    }
    //点击完成按钮后隐藏
    hideGiveLayout()
  }

  //发送消息
  private fun sendGiveMessage(bean: SyUserBean?){
    bean?.let {
      var titleString = "坐骑"
      // The title follows the current tab: type 1 uses the avatar-frame title, and every other
      // type keeps the mount title.
      if (currentFragment != null && currentFragment?.mDressType == 1){
        titleString = "头像框"
      }
      val emUsername = bean.em_username ?: ""
      val sMessage = "我赠送了你一个【${titleString}】哦，到装扮商场去看看吧~"
      // Because of the safe cast, the message is skipped if the route does not give an
      // IMSendMessageServcie; the profile below is still stored.
      val servcie = ARouter.getInstance().build("/im/SendMessageStatic").navigation() as? IMSendMessageServcie
      servcie?.apply {
        sendMessage(sMessage,emUsername)
      }
      // Stores the recipient's profile under the IM name only when none is saved yet, so an
      // existing entry is never overwritten.
      if (SPManager.getUserInfo(emUsername) == null) {
        SPManager.setUserInfo(emUsername,bean)
      }
    }
  }

  fun setDressIcon(dress : DressPropBean) {
    val icon = dress.icon
    ImageLoader.showImg(icon,dressView,0)
  }

  fun setDressAnim(dress : DressPropBean) {
    // Plays once. The previous animation is stopped and cleared before the new one loads, so two
    // never overlap.
    giftShowView.loops = 1
    vehicleManager.stopAnimation()
    vehicleManager.clear()
    val propid = dress.propid
    vehicleManager.showVehicle(propid,selfUser!!,giftShowView)

  }

  fun stopDressAnim(){
    vehicleManager.stopAnimation()
    vehicleManager.clear()
  }

  fun clearDressIcon() {
    // Resource 0 clears the preview image.
    dressView.setImageResource(0)
  }

  override fun onResume() {
    UmengUtils.statisticsOnPageStart("sy_p_mine_disguised")
    super.onResume()
  }

  override fun onPause() {
    UmengUtils.statisticsOnPageEnd("sy_p_mine_disguised")
    super.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The vehicle manager is released only after the base class finishes its own teardown.
    vehicleManager.release()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Log.e("MyDressPropActivity","${requestCode}")
    Log.e("MyDressPropActivity","${resultCode}")
    // Only a successful return from the follow screen counts. If no user parcel came back, the
    // field is refilled from the previous giveUser.
    if (resultCode == Activity.RESULT_OK && requestCode == MineConstant.MY_FOLLOW_USER_CODE){
      val extras = data?.extras
      val parcelable = extras?.getParcelable<SyUserBean>(MineConstant.MY_FOLLOW_USER_ID)
      if (parcelable != null){
        giveUser = parcelable
      }
      giveIdEdit.setText("${if (giveUser?.bestid == 0) giveUser?.userid else giveUser?.bestid}")
      Log.e("MyDressPropActivity","MY_FOLLOW_USER_ID----${giveUser}")
    }
  }


  //隐藏键盘
  private fun hideKeyboard(){
    val service = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the soft keyboard through the decor view's window token, so it works whichever field
    // has focus.
    service.hideSoftInputFromWindow(window.decorView.windowToken,0)
  }

  /**
   * Returns false so the status bar keeps light icons over the full-screen transparent bar.
   */
  override fun isDarkStatusBar() = false
}
