/*
 * Shows a voice card for one user and loops that user's voice clip while the screen is visible.
 * initView picks the user id from the arguments or from the logged-in user, and each onResume asks
 * the presenter for that user's sound tone data. The presenter answers through the View callbacks.
 * showPersonInfo fills the card and starts playback, showNoSoundInfo reports a missing card, and
 * the loading and error methods drive stateLayout. One MediaPlayer is kept in a field:
 * releasePlayer frees it before each new clip and on onPause, and isShowGift records whether the
 * play indicator has been shown.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.SoundtoneUtil
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.contact.PersonVoiceCardContact
import com.draretec.voice.voice.lib.ui.presenter.PersonVoiceCardPresenter

/**
 * @description 个人音色名片
 */
@Route(path = "/voice/PersonVoiceCardFragment ")
class PersonVoiceCardFragment : BaseMVPFragment<PersonVoiceCardPresenter>(), PersonVoiceCardContact.View {

    private val TAG = PersonVoiceCardFragment::class.java.simpleName

    /**
     * Id of the user whose card is shown. It stays 0 until initView assigns it and is sent to the
     * presenter on every onResume.
     */
    private var mUid: Int = 0
    /**
     * Each view is looked up on first access, not when the fragment is constructed.
     */
    private val voiceCardTitleBar by lazy { findView(R.id.person_voice_card_header) as TitleLayout }
    private val analyseResultBtRecord by lazy { findView(R.id.analyse_result_bt_record) as TextView }
    private val itemFindFriendCardImage by lazy { findView(R.id.item_find_friend_card_image) as ImageView }
    private val itemFindCardLable1 by lazy { findView(R.id.item_find_card_lable_1) as TextView }
    private val itemFindCardLable2 by lazy { findView(R.id.item_find_card_lable_2) as TextView }
    private val itemFindCardyric by lazy { findView(R.id.item_find_card_lyric) as TextView }
    private val itemFindCardUserImage by lazy { findView(R.id.item_find_card_user_image) as ImageView }
    private val itemFindCardUserName by lazy { findView(R.id.item_find_card_user_name) as TextView }
    private val itemFindCardConcern by lazy { findView(R.id.item_find_card_concern) as ImageView }
    private val itemFindCardSayHi by lazy { findView(R.id.item_find_card_say_hi) as ImageView }
    private val itemFindCardPlayVoice by lazy { findView(R.id.item_find_card_play_voice) as ImageView }
    private val itemFindCardUserLayout by lazy { findView(R.id.item_find_card_user_layout) as RelativeLayout }

    /**
     * setPlayGift compares against this flag, so repeated calls with the same value do nothing.
     */
    var isShowGift: Boolean = false

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Lets showNoSoundInfo open the record screen only once per fragment instance, even though
     * every resume reloads the data and may report a missing card again.
     */
    private var isGoToRecord = false

    override fun provideLayout(): Int {
        return R.layout.fragment_person_voice_card
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the card reloads after the user returns from the record screen.
        mPresenter?.getPersonSoundtone(mUid)
    }

    override fun initView(rootView: View) {
        Log.e(TAG, "initView")
        // The view must be attached before onResume triggers the first presenter request.
        mPresenter?.attachView(this)
        //状态栏沉浸式
        ImmersionBar.with(this).fullScreen(true).transparentStatusBar().init()
        voiceCardTitleBar.setRightLayoutVisibility(View.INVISIBLE)
        voiceCardTitleBar.setBackgroundColor(Color.TRANSPARENT)
        voiceCardTitleBar.setLineVisibility(View.GONE)
        voiceCardTitleBar.setOnLeftClickListener { mActivity.finish() }

        voiceCardTitleBar.setTitle(mActivity.getString(R.string.my_voice_card_title))

        // Resolves MyVoiceCardFragment through its route only to get its class name, then hosts it
        // in BaseFragmentActivity with an empty bundle.
        analyseResultBtRecord.setOnClickListener {
            val bundle = Bundle()
            val voiceCardFragment = ARouter.getInstance().build("/voice/MyVoiceCardFragment").navigation() as BaseFragment
            BaseFragmentActivity.startWithArguments(mActivity, voiceCardFragment.javaClass.name, bundle)
        }

        // If PERSON_KEY_USER_ID is present, that user's card is shown; otherwise the card belongs
        // to the logged-in user. The !! operators throw when arguments or the current user info
        // are null.
        mUid = if (arguments!!.containsKey(CommonConstants.PERSON_KEY_USER_ID)) {//判断是查看个人音色名片 还是设置音色名片
            arguments!!.getInt(CommonConstants.PERSON_KEY_USER_ID)//用户id
        } else {
            // 如果当前是我自己
            SPManager.getCurrentUserInfo()!!.userid
        }
        // The record button appears only on the user's own card, and showNoSoundInfo reads this
        // visibility to tell the two cases apart.
        if (mUid == SPManager.getCurrentUserInfo()!!.userid)
            analyseResultBtRecord.visibility = View.VISIBLE
        else
            analyseResultBtRecord.visibility = View.GONE

        //没有操作
        itemFindCardConcern.visibility = View.GONE
        itemFindCardSayHi.visibility = View.GONE

    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun errorNoNet() {
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    /**
     * DATA_ERROR shows a retry button. Every other error value is shown as DATA_NULL with no
     * retry.
     */
    override fun errorNoData(error: StateLayout.Error) {
        if (error == StateLayout.Error.DATA_ERROR) {
            stateLayout.showError(getString(R.string.room_list_data_error), StateLayout.Error.DATA_ERROR)
            stateLayout.setRetryBtnVisibly(true)
        } else {
            stateLayout.showError(getString(R.string.room_list_data_null), StateLayout.Error.DATA_NULL)
            stateLayout.setRetryBtnVisibly(false)
        }
    }

    /**
     * 显示个人音色信息
     */
    override fun showPersonInfo(findFriendBean: FindFriendBean) {

        ImageLoader.showCircleOrRoundedImg(findFriendBean.background_imgurl, itemFindFriendCardImage, 18
                , com.draretec.voice.find.R.drawable.find_friend_card_bg)
        ImageLoader.showCircleImg(findFriendBean.avatar_imgurl, itemFindCardUserImage
                , com.draretec.voice.find.R.drawable.sy_drawable_default_head_photo)
        itemFindCardUserName.text = findFriendBean.username
        itemFindCardConcern.visibility = View.GONE
        // Fixes the user block at 118dp, converted to pixels for the layout params.
        itemFindCardUserLayout.layoutParams.width = DensityUtils.dp2px(118F)

        // Turns literal backslash-n pairs from the data into real line breaks, so "a\\nb" is shown
        // on two lines.
        itemFindCardyric.text = findFriendBean.soundtone_word.replace("\\n", "\n")

        //处理找朋友标签
        val list = SoundtoneUtil.getTags(findFriendBean.soundtone_list)
        // No tags hides both labels, one tag fills only the first, and two fill both. A list
        // longer than two matches no branch, so the labels keep their earlier state.
        if (list.isEmpty()) {
            itemFindCardLable1.visibility = View.GONE
            itemFindCardLable2.visibility = View.GONE
        } else if (list.size == 1) {
            itemFindCardLable1.visibility = View.VISIBLE
            itemFindCardLable2.visibility = View.GONE
            itemFindCardLable1.text = list[0]
        } else if (list.size == 2) {
            itemFindCardLable1.visibility = View.VISIBLE
            itemFindCardLable2.visibility = View.VISIBLE
            itemFindCardLable1.text = list[0]
            itemFindCardLable2.text = list[1]
        }
        //开始播放声音
        if (findFriendBean.voice_url.isNotEmpty()) {
            // Frees the previous player first so only one instance ever exists.
            releasePlayer()
            playVoice(findFriendBean.voice_url)
        }
    }

    /**
     * 没有设置个人名片，提醒跳转至录制页
     */
    override fun showNoSoundInfo() {
        // The record button is visible only on the user's own card, so this branch handles the
        // own-card case.
        if (analyseResultBtRecord.visibility == View.VISIBLE) {
            // Navigates once, but the toast is still shown on every call.
            if (!isGoToRecord) {
                isGoToRecord = true
                val bundle = Bundle()
                val voiceCardFragment = ARouter.getInstance().build("/voice/MyVoiceCardFragment").navigation() as BaseFragment
                BaseFragmentActivity.startWithArguments(mActivity, voiceCardFragment.javaClass.name, bundle)
            }
            ToastUtils2.showToast("\u6682\u65e0\u58f0\u9274\u540d\u7247,\u8bf7\u5f55\u5236")
        } else {
            ToastUtils2.showToast("\u8be5\u7528\u6237\u6682\u65e0\u58f0\u9274\u540d\u7247")
        }
    }


    /**
     * prepareAsync returns immediately, and playback starts later in the prepared listener with
     * looping on. If setDataSource throws, the error is logged and the new player stays in the
     * field until the next release.
     */
    private fun playVoice(url: String) {
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnPreparedListener {
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
                setPlayGift(true)
            }
            // Clears the indicator flag without hiding the view, then switches looping back on and
            // restarts the clip.
            mediaPlayer?.setOnCompletionListener {
                setPlayGift(isShow = false, isNotify = true)
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            LogUtils2.e("play error $e url: $url")
        }
    }

    /**
     * Does nothing when there is no player. Otherwise it stops the clip if playing, releases the
     * player, resets the flag without touching the view, and clears the field.
     */
    private fun releasePlayer() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release();
            setPlayGift(isShow = false, isNotify = false)
            mediaPlayer = null
        }
    }

    /**
     * Returns early when the state is unchanged.
     */
    private fun setPlayGift(isShow: Boolean, isNotify: Boolean = true) {
        if (isShow == this.isShowGift) {
            return
        } else {
            this.isShowGift = isShow
        }
        // The view changes only for a true value with notify set. A false value just clears the
        // flag, so the indicator stays visible.
        if (this.isShowGift && isNotify) {
            itemFindCardPlayVoice.visibility = View.VISIBLE
            // The same drawable is passed as both the image and its fallback.
            ImageLoader.showLocalImg(com.draretec.voice.find.R.drawable.voice_play_bg, itemFindCardPlayVoice, drawableId = com.draretec.voice.find.R.drawable.voice_play_bg)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the audio while the screen is hidden. The next onResume reloads the data and
        // starts a fresh player.
        releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
