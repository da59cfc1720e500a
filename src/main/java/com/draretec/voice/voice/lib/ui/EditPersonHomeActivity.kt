/*
 * Shows and edits the signed-in user's own profile page: a photo banner, name, signature, gender
 * and age, levels, follow and fan counts, three photo slots plus an add slot, and a voice card
 * player. initView loads the cached user and renders it through showUserInfo, which the presenter
 * can call again after checkUserInfo. A picked photo goes from onActivityResult to the presenter's
 * imgCheck, and the result returns in onImageChecked, which submits the update. pendingPhotoId and
 * pendingTargetId carry the chosen slot across these callbacks. Voice playback uses one
 * MediaPlayer made by prepareVoice, with a background thread that posts ticks to ProgressHandler,
 * which updates a countdown label on the main thread.
 */
package com.draretec.voice.voice.lib.ui

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.RouterHelper as Router
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.GenderAgeView
import com.draretec.voice.baselib.widget.IconSelectBottomSheet
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.input.lib.SyEmojiTextView
import com.draretec.voice.permission.LePermissionUtilsSimple as PermissionUtilsSimple
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.EditPersonBannerAdapter
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import com.draretec.voice.voice.lib.dialog.EditPersonHomePhotoDialog
import com.draretec.voice.voice.lib.ui.contact.EditPersonHomeContact
import com.draretec.voice.voice.lib.ui.presenter.EditPersonHomePresenter
import com.draretec.voice.voice.lib.utils.ApiErrorUtils

import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Registered under this path so other modules can open the screen through ARouter without a
 * compile-time dependency on the class.
 */
@Route(path = "/voice/EditPersonHomeActivity")
class EditPersonHomeActivity : BaseMVPActivity<EditPersonHomePresenter>(), EditPersonHomeContact.View, View.OnClickListener {
    override fun provideLayout(): Int = R.layout.activity_edit_person_home

    /**
     * Each view is looked up on first access and then cached, so these are only usable once the
     * layout from provideLayout is in place.
     */
    private val editPersonVpBanner by lazy { findViewById<ViewPager>(R.id.edit_person_vp_banner) }
    private val editPersonHeaderLlDots by lazy { findViewById<LinearLayout>(R.id.edit_person_header_ll_dots) }
    private val editPersonIvBack by lazy { findViewById<ImageView>(R.id.edit_person_iv_back) }
    private val editPersonTvName by lazy { findViewById<SyEmojiTextView>(R.id.edit_person_tv_name) }
    private val editPersonTvModelLevel by lazy { findViewById<SyModelLevelView>(R.id.edit_person_tv_model) }
    private val editPersonTvVip by lazy { findViewById<SyVipLevelView>(R.id.edit_person_tv_vip) }
    private val editPersonTvFollowNum by lazy { findViewById<TextView>(R.id.edit_person_tv_follow_num) }
    private val editPersonTvFansNum by lazy { findViewById<TextView>(R.id.edit_person_tv_fans_num) }
    private val editPersonPhoto1 by lazy { findViewById<ImageView>(R.id.edit_person_photo1) }
    private val editPersonPhoto2 by lazy { findViewById<ImageView>(R.id.edit_person_photo2) }
    private val editPersonPhoto3 by lazy { findViewById<ImageView>(R.id.edit_person_photo3) }
    private val editPersonRecordingTv by lazy { findViewById<TextView>(R.id.edit_person_recording_tv) }
    private val editPersonIvMore by lazy { findViewById<ImageView>(R.id.edit_person_iv_more) }
    private val editPersonIvSexLy by lazy { findViewById<GenderAgeView>(R.id.edit_person_iv_sex_ly) }
    private val editPersonInfo by lazy { findViewById<TextView>(R.id.edit_person_info) }
    private val editPersonPhotoAdd by lazy { findViewById<LinearLayout>(R.id.edit_person_photo_add) }
    private val editPersonTvSign by lazy { findViewById<SyEmojiTextView>(R.id.edit_person_tv_sign) }
    private val personVoiceIvGocard by lazy { findViewById<ImageView>(R.id.person_voice_iv_gocard) }
    private val personVoiceLyplay by lazy { findViewById<LinearLayout>(R.id.person_voice_lyplay) }
    private val personVoiceIvplay by lazy { findViewById<ImageView>(R.id.person_voice_ivplay) }
    private val personVoiceTvTime by lazy { findViewById<TextView>(R.id.person_voice_tv_time) }

    private val logTag = this@EditPersonHomeActivity::class.java.simpleName
    /**
     * Made only in prepareVoice, which runs only when the user has a non-empty voice_url. It is
     * replaced on every prepare and released in onDestroy. The click handler, ProgressHandler and
     * the progress thread all read it.
     */
    lateinit var mediaPlayer: MediaPlayer
    private var isRecording = false
    /**
     * A fresh dialog is assigned on every showPhotoDialog call, so its delete callback always
     * reads the current pendingPhotoId.
     */
    private lateinit var photoDialog: EditPersonHomePhotoDialog

    /**
     * Runs on the looper of the thread that builds it, the main thread here, so it can touch views
     * that the progress thread cannot. It keeps the activity only weakly, so queued messages do
     * not hold a finished screen in memory.
     */
    class ProgressHandler(fragment: EditPersonHomeActivity) : Handler() {
        private val activityRef: WeakReference<EditPersonHomeActivity> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = activityRef.get() as EditPersonHomeActivity
            //记得判断mediaPlayer是否null
            if (msg.what == 100 && activity.mediaPlayer != null) {
                // All times here are in units of 100 ms. When the server's voice_duration in
                // seconds is known, it overrides the player's length and gets 400 ms of padding;
                // for example, voice_duration 5 gives total = 5400 ms.
                var total = activity.mediaPlayer.duration
                if (activity.userBean!!.voice_duration > 0) {
                    total = activity.userBean!!.voice_duration * 1000 + 400
                }
                // Remaining time in tenths of a second; with total 5400 and currentPosition 1200,
                // tickTime = 4200 / 100 = 42.
                val tickTime = (total - activity.mediaPlayer.currentPosition) / 100
                LogUtils2.e("handleMessage100", "$tickTime---${total / 100}---${activity.mediaPlayer.duration / 100}")
                // Negative values, seen when playback runs past the padded total, are shown as 0.
                activity.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(if (tickTime < 0) 0 else tickTime)
                // Once playback has stopped, the label goes back to the full length and the icon
                // back to play. Clearing isPlaying also ends the loop in startProgressThread at
                // its next check.
                if (!activity.mediaPlayer.isPlaying) {
                    if (activity.userBean!!.voice_duration > 0) {
                        activity.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(activity.userBean!!.voice_duration * 10)
                    } else {
                        activity.personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(activity.mediaPlayer.duration / 100)
                    }
                    activity.personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
                    activity.isPlaying = false
                }
            }
        }
    }

    /**
     * Set by startVoice and cleared by pause, by the handler when playback ends, and in onDestroy;
     * the progress thread runs only while it is true.
     */
    private var isPlaying = false
    /**
     * False from the start of each prepareVoice until the player's prepared callback fires; the
     * play button refuses to start before then.
     */
    private var isPrepared = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The image picker is set up before any photo selection can be started from this screen.
        PhotoUtils.initImagePicker(true)
        PhotoUtils.initPhotoError()
    }

    override fun initView() {
        super.initView()
        ImmersionBar.with(this).fullScreen(true).transparentStatusBar().init()
        // Attached before showUserInfo, which already calls the presenter for follow and fan
        // totals.
        getMPresenter()?.attachView(this)

        // Uses the locally stored user so the page draws at once. If none is stored, nothing is
        // rendered and userBean stays null.
        userBean = SPManager.getCurrentUserInfo()
        userBean?.apply { showUserInfo(this) }
        editPersonIvBack.setOnClickListener(this)
        editPersonIvMore.setOnClickListener(this)
        editPersonInfo.setOnClickListener(this)
        editPersonPhoto1.setOnClickListener(this)
        editPersonPhoto2.setOnClickListener(this)
        editPersonPhoto3.setOnClickListener(this)
        editPersonPhotoAdd.setOnClickListener(this)
        editPersonRecordingTv.setOnClickListener(this)
        personVoiceLyplay.setOnClickListener(this)
        personVoiceIvGocard.setOnClickListener(this)
    }

    /**
     * Re-renders the whole page and also requests fresh follow and fan totals, which come back
     * through showConcernTotal.
     */
    override fun showUserInfo(userBean: SyUserBean) {
        this.userBean = userBean
        getMPresenter()?.getConcernTotal(userBean.userid)
        editPersonTvName.setText(userBean.username)
        // An empty or null signature hides the line entirely instead of showing a blank row.
        if (userBean.signature.orEmpty().isNotEmpty()) {
            editPersonTvSign.visibility = View.VISIBLE
            editPersonTvSign.setText(userBean.signature.orEmpty())
        } else {
            editPersonTvSign.visibility = View.GONE
            editPersonTvSign.setText("")
        }
        editPersonIvSexLy.setGenderAge(userBean.gender, userBean.age)
        // A non-streamer gets level -1, so the model level view receives only the privilege value.
        editPersonTvModelLevel.setLevel(if (userBean.is_streamer == 1) userBean.streamer_level else -1, userBean.privilege)
        editPersonTvVip.setLevel(userBean.level)
        // Rebuilt from the non-empty photo slots in slot order; for example, slot 1 empty and
        // slots 2 and 3 set give [url2, url3]. The slots are only made visible here; deletion and
        // failed checks hide them.
        photoUrls.clear()
        if (userBean.photo_imgurl1.orEmpty().isNotEmpty()) {
            photoUrls.add(userBean.photo_imgurl1.orEmpty())
            editPersonPhoto1.visibility = View.VISIBLE
            ImageLoader.showCircleOrRoundedImg(userBean.photo_imgurl1.orEmpty(), editPersonPhoto1, 4)
        }
        if (userBean.photo_imgurl2.orEmpty().isNotEmpty()) {
            photoUrls.add(userBean.photo_imgurl2.orEmpty())
            editPersonPhoto2.visibility = View.VISIBLE
            ImageLoader.showCircleOrRoundedImg(userBean.photo_imgurl2.orEmpty(), editPersonPhoto2, 4)
        }
        if (userBean.photo_imgurl3.orEmpty().isNotEmpty()) {
            photoUrls.add(userBean.photo_imgurl3.orEmpty())
            editPersonPhoto3.visibility = View.VISIBLE
            ImageLoader.showCircleOrRoundedImg(userBean.photo_imgurl3.orEmpty(), editPersonPhoto3, 4)
        }
        // The add slot is hidden only when all three photo slots are shown.
        if (editPersonPhoto1.visibility == View.VISIBLE && editPersonPhoto2.visibility == View.VISIBLE && editPersonPhoto3.visibility == View.VISIBLE) {
            editPersonPhotoAdd.visibility = View.GONE
        }

        // With no photos, the avatar becomes the single banner page, so the banner is never empty.
        if (photoUrls.size == 0) {
            photoUrls.add(userBean.avatar_imgurl.orEmpty())
        }

        // A new adapter is built on every render, so the banner always reflects the current
        // photoUrls.
        val myAdapter = EditPersonBannerAdapter(photoUrls)
        editPersonVpBanner.adapter = myAdapter

        // A voice URL starts async preparation and replaces the "record" entry with the player.
        // Without one, the player row and the card button are hidden.
        if (userBean.voice_url.orEmpty().isNotEmpty()) {
            prepareVoice()
            editPersonRecordingTv.visibility = View.GONE
        } else {
            editPersonRecordingTv.visibility = View.VISIBLE
            personVoiceLyplay.visibility = View.GONE
            personVoiceIvGocard.visibility = View.GONE
        }

        // With more than one photo the banner starts at size * 100 so it can be swiped both ways,
        // and the page index modulo size picks the dot. With 3 photos it starts at 300, and 300 %
        // 3 = 0 highlights the first dot.
        if (photoUrls.isNotEmpty() && photoUrls.size > 1) {
            editPersonVpBanner.currentItem = photoUrls.size * 100
            editPersonHeaderLlDots.visibility = View.VISIBLE
            initDots(photoUrls)
            editPersonVpBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Highlights only the dot for the page index modulo the photo count; page 302
                    // with 3 photos selects dot 2.
                    if (dotsList.isNotEmpty()) for (i in 0..(dotsList.size - 1)) {
                        if (i == position % photoUrls.size) {
                            dotsList[i].setBackgroundResource(R.drawable.iv_person_home_select_dot_bg)
                        } else {
                            dotsList[i].setBackgroundResource(R.drawable.iv_person_home_unselect_dot_bg)
                        }
                    }
                }
            })
        } else {
            editPersonHeaderLlDots.visibility = View.GONE
        }
    }

    private fun prepareVoice() {
        // A new MediaPlayer is made on every call; the previous one is released first.
        if (userBean?.voice_url.orEmpty()!!.isNotEmpty()) {
            try {
                // Cleared before the new player exists, so a play click during preparation gets
                // the loading toast instead of calling start on an unprepared player.
                isPrepared = false
                if (::mediaPlayer.isInitialized) {
                    mediaPlayer.release()
                }
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(userBean!!.voice_url.orEmpty())
                mediaPlayer.setOnErrorListener { _, _, _ -> false }
                mediaPlayer.setOnCompletionListener { }
                mediaPlayer.setOnBufferingUpdateListener { _, _ -> }
                // Runs when async preparation ends. It shows the player row with the length in
                // tenths of a second: player.duration / 100, or voice_duration * 10 when the
                // server gives seconds, so 8 s shows 80.
                mediaPlayer.setOnPreparedListener { player ->
                    isPrepared = true
                    var duration = player.duration / 100
                    if (userBean!!.voice_duration > 0) {
                        duration = userBean!!.voice_duration * 10
                    }
                    personVoiceLyplay.visibility = View.VISIBLE
                    personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(duration)
                }
                mediaPlayer.prepareAsync()
                // When the server duration is known, the row and the card button appear at once,
                // without waiting for preparation. Otherwise the row appears only after
                // preparation, and this method never shows the card button.
                if (userBean!!.voice_duration > 0) {
                    personVoiceLyplay.visibility = View.VISIBLE
                    personVoiceIvGocard.visibility = View.VISIBLE
                    personVoiceTvTime.text = ApiErrorUtils.formatVoiceTime(userBean!!.voice_duration * 10)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * One dot per banner photo, indexed the same as photoUrls, so onPageSelected can address them
     * by page % size.
     */
    private val dotsList: ArrayList<ImageView> = arrayListOf()
    /**
     * Clears the old dots and views first so that repeated renders do not stack extra dots. The
     * first dot starts selected to match the banner's starting page, which is a multiple of the
     * photo count. Each dot is 5 dp square with a 5 dp left margin.
     */
    private fun initDots(dots: List<String>) {
        dotsList.clear()
        editPersonHeaderLlDots.removeAllViews()
        for (i in 0..(dots.size - 1)) {
            val imageView = ImageView(this)
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.iv_person_home_select_dot_bg)
            } else {
                imageView.setBackgroundResource(R.drawable.iv_person_home_unselect_dot_bg)
            }
            val lp = LinearLayout.LayoutParams(DensityUtils.dp2px(5f), DensityUtils.dp2px(5f))
            lp.setMargins(DensityUtils.dp2px(5f), 0, 0, 0)
            editPersonHeaderLlDots.addView(imageView, lp)
            dotsList.add(imageView)
        }
    }

    override fun onPause() {
        // Ends the page-view analytics record that onResume starts, under the same page key.
        UmengUtils.statisticsOnPageEnd("sy_p_homepageedit")
        super.onPause()
        // Playback stops when the screen leaves the foreground.
        pauseVoice()
    }

    /**
     * Only pauses a player that exists and is playing. Clearing isPlaying ends the progress
     * thread, and the icon goes back to play.
     */
    private fun pauseVoice() {
        // 压后台暂停
        if (::mediaPlayer.isInitialized && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            isPlaying = false
            personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
        }
    }

    /**
     * The first onResume follows initView, which has just rendered the cached user, so only later
     * resumes ask the presenter to check user info again, for example after returning from the
     * edit-info screen.
     */
    private var isFirstLoad = true

    override fun onResume() {
        UmengUtils.statisticsOnPageStart("sy_p_homepageedit")
        super.onResume()
        if (!isFirstLoad) {
            getMPresenter()?.checkUserInfo()
        }
        isFirstLoad = false
    }

    override fun showLoading() {
        mStateLayout.showLoading()
    }

    override fun hideLoading() {
        mStateLayout.showContent()
    }

    /**
     * Set in initView and again in every showUserInfo. Many later paths dereference it with !!, so
     * they assume a user was found.
     */
    private var userBean: SyUserBean? = null
    /**
     * Built on first use and then reused, so its callback is registered only once.
     */
    private var iconDialog: IconSelectBottomSheet? = null
    /**
     * Id of the photo or add slot last clicked. onActivityResult, the photo dialog's delete
     * callback and onImageChecked read it to know which slot they act on.
     */
    private var pendingPhotoId = 0
    /**
     * Only meaningful when pendingPhotoId is the add slot: the id of the hidden slot chosen to
     * receive the new image in onActivityResult.
     */
    private var pendingTargetId = 0

    /**
     * The first four presenter arguments repeat the stored photo URLs and voice URL, and the
     * remaining ones carry the new values. Callers put the freshly checked local path in its
     * slot's position and leave the rest blank.
     */
    private fun submitEditInfoFull(photo1: String, photo2: String, photo3: String, signature: String, nickname: String) {
        getMPresenter()?.userInfoUpdateExt(userBean!!.photo_imgurl1.orEmpty(), userBean!!.photo_imgurl2.orEmpty(), userBean!!.photo_imgurl3.orEmpty(), userBean!!.voice_url.orEmpty(), photo1, photo2, photo3, signature, nickname)
    }

    /**
     * Sends a complete replacement of the three photo URLs and the voice URL, with the later
     * arguments blank. Delete uses it with "" for the removed slot, so deleting photo 2 sends
     * (url1, "", url3, voice).
     */
    private fun submitEditInfo(photo1: String, photo2: String, photo3: String, voiceUrl: String) {
        getMPresenter()?.userInfoUpdateExt(photo1, photo2, photo3, voiceUrl, "", "", "", "", "")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.edit_person_iv_back -> {
                finish()
            }
            R.id.edit_person_info -> {
                Router.navigate("/mine/EditInfoActivity")
            }
            // Existing photo slots open a view-and-delete dialog, while the add slot opens the
            // picker sheet. Both record the slot first so later callbacks know where to apply the
            // result.
            R.id.edit_person_photo1 -> {
                pendingPhotoId = view!!.id
                showPhotoDialog()
            }
            R.id.edit_person_photo2 -> {
                pendingPhotoId = view!!.id
                showPhotoDialog()
            }
            R.id.edit_person_photo3 -> {
                pendingPhotoId = view!!.id
                showPhotoDialog()
            }
            R.id.edit_person_photo_add -> {
                pendingPhotoId = view!!.id
                showIconDialog()
            }
            R.id.edit_person_recording_tv -> {
                // The fragment is built through ARouter only to get its class name, which
                // BaseFragmentActivity then uses to host a new instance with an empty bundle.
                var fragment: BaseFragment = ARouter.getInstance().build("/voice/MyVoiceCardFragment").navigation() as BaseFragment
                val bundle = Bundle()
                BaseFragmentActivity.startWithArguments(this, fragment.javaClass.name, bundle)
            }
            R.id.person_voice_iv_gocard -> {
                val fragment = ARouter.getInstance().build("/voice/PersonVoiceCardFragment ").navigation() as BaseFragment
                val bundle = Bundle()
                BaseFragmentActivity.startWithArguments(this, fragment.javaClass.name, bundle)
            }
            // Toggles playback only once the player is prepared. Pausing keeps the position, so
            // the next click resumes from there.
            R.id.person_voice_lyplay -> {
                if (mediaPlayer != null && isPrepared) {
                    if (mediaPlayer.isPlaying) {
                        mediaPlayer.pause()
                        isPlaying = false
                        personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_play)
                    } else {
                        startVoice()
                        personVoiceIvplay.setBackgroundResource(R.drawable.iv_personhome_voice_stop)
                    }
                } else {
                    ToastUtils2.showToast("音频正在加载中")
                }
            }
        }
    }

    private fun showIconDialog() {
        if (iconDialog == null) {
            iconDialog = IconSelectBottomSheet(this)
            // Both options ask for the camera permission first and differ only in the flag passed
            // to PhotoUtils.selectPhotoFromCamera. The sheet closes after any click.
            iconDialog?.setCallback(object : IconSelectBottomSheet.Callback {
                override fun onTVClick(view: View) {
                    when (view.id) {
                        R.id.icon_select_camera -> {
                            PermissionUtilsSimple.checkCameraPermission(this@EditPersonHomeActivity) {
                                PhotoUtils.selectPhotoFromCamera(this@EditPersonHomeActivity, true)
                            }
                        }
                        R.id.icon_select_photo -> {
                            PermissionUtilsSimple.checkCameraPermission(this@EditPersonHomeActivity) {
                                PhotoUtils.selectPhotoFromCamera(this@EditPersonHomeActivity, false)
                            }
                        }
                    }
                    iconDialog?.cancel()
                }
            })
        }
        iconDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", "${data?.data}")
        // Handles only a picker result with items under the picker's request code. Only the first
        // returned image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == PhotoUtils.IMAGEPICKER_REQUEST_CODE) {
            val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            if (images.isNotEmpty() && images.size >= 1) {
                // For a direct slot, the new local path goes to that slot. The image is not shown
                // until the check result comes back in onImageChecked.
                when (pendingPhotoId) {
                    R.id.edit_person_photo1 -> {
                        photoPath1 = images[0].path
                        getMPresenter()?.imgCheck(photoPath1)
                    }
                    R.id.edit_person_photo2 -> {
                        photoPath2 = images[0].path
                        getMPresenter()?.imgCheck(photoPath2)
                    }
                    R.id.edit_person_photo3 -> {
                        photoPath3 = images[0].path
                        getMPresenter()?.imgCheck(photoPath3)
                    }
                    R.id.edit_person_photo_add -> {
                        // The add slot fills the first hidden slot in order 1, 2, 3. With slot 1
                        // visible and slot 2 hidden, slot 2 is chosen. If none is hidden, the
                        // image is dropped.
                        when {
                            editPersonPhoto1.visibility == View.GONE -> {
                                pendingTargetId = editPersonPhoto1.id
                                photoPath1 = images[0].path
                                getMPresenter()?.imgCheck(photoPath1)
                            }
                            editPersonPhoto2.visibility == View.GONE -> {
                                pendingTargetId = editPersonPhoto2.id
                                photoPath2 = images[0].path
                                getMPresenter()?.imgCheck(photoPath2)
                            }
                            editPersonPhoto3.visibility == View.GONE -> {
                                pendingTargetId = editPersonPhoto3.id
                                photoPath3 = images[0].path
                                getMPresenter()?.imgCheck(photoPath3)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Local paths of images picked for each slot. A non-empty path takes priority over the stored
     * URL in the photo dialog preview. Delete and a failed check clear it.
     */
    private var photoPath1 = ""
    private var photoPath2 = ""
    private var photoPath3 = ""

    private fun showPhotoDialog() {
        photoDialog = EditPersonHomePhotoDialog(this)
        photoDialog.setCallback(object : EditPersonHomePhotoDialog.Callback {
            // Hides the slot, submits the full set with that slot blank and shows the add slot
            // again, since at least one slot is now free.
            override fun onDeleteClick(view: View) {
                when (pendingPhotoId) {
                    R.id.edit_person_photo1 -> {
                        photoPath1 = ""
                        editPersonPhoto1.visibility = View.GONE
                        submitEditInfo("", userBean!!.photo_imgurl2.orEmpty(), userBean!!.photo_imgurl3.orEmpty(), userBean!!.voice_url.orEmpty())
                    }
                    R.id.edit_person_photo2 -> {
                        photoPath2 = ""
                        editPersonPhoto2.visibility = View.GONE
                        submitEditInfo(userBean!!.photo_imgurl1.orEmpty(), "", userBean!!.photo_imgurl3.orEmpty(), userBean!!.voice_url.orEmpty())
                    }
                    R.id.edit_person_photo3 -> {
                        photoPath3 = ""
                        editPersonPhoto3.visibility = View.GONE
                        submitEditInfo(userBean!!.photo_imgurl1.orEmpty(), userBean!!.photo_imgurl2.orEmpty(), "", userBean!!.voice_url.orEmpty())
                    }
                }
                editPersonPhotoAdd.visibility = View.VISIBLE
                photoDialog.dismiss()
            }
        })
        // The preview shows the local pick if there is one, otherwise the URL stored on the user.
        when (pendingPhotoId) {
            R.id.edit_person_photo1 -> {
                if (photoPath1.isEmpty()) {
                    photoDialog.setPhotoImage(userBean!!.photo_imgurl1.orEmpty())
                } else {
                    photoDialog.setPhotoImage(photoPath1)
                }
            }
            R.id.edit_person_photo2 -> {
                if (photoPath2.isEmpty()) {
                    photoDialog.setPhotoImage(userBean!!.photo_imgurl2.orEmpty())
                } else {
                    photoDialog.setPhotoImage(photoPath2)
                }
            }
            R.id.edit_person_photo3 -> {
                if (photoPath3.isEmpty()) {
                    photoDialog.setPhotoImage(userBean!!.photo_imgurl3.orEmpty())
                } else {
                    photoDialog.setPhotoImage(photoPath3)
                }
            }
        }
        photoDialog.show()
    }


    /**
     * Presenter callback for the getConcernTotal request made in showUserInfo.
     */
    override fun showConcernTotal(concernTotalResult: ConcernTotalResult) {
        editPersonTvFollowNum.text = concernTotalResult.concern_total.toString()
        editPersonTvFansNum.text = concernTotalResult.fans_total.toString()
    }


    /**
     * Built while the activity is being constructed on the main thread, so its messages are
     * handled there.
     */
    private var myHandler: ProgressHandler = ProgressHandler(this)
    /**
     * Releases the player and stops the tick loop. Interrupting the thread breaks its sleep, and
     * the resulting exception is caught inside the thread. Removing pending messages keeps queued
     * ticks from touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::mediaPlayer.isInitialized) {
            if (mediaPlayer.isPlaying) mediaPlayer.pause()
            mediaPlayer.release()
        }
        isPlaying = false
        if (::timeThread.isInitialized) timeThread.interrupt()
        myHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 回调图片审核结果
     */
    override fun onImageChecked(checked: Boolean) {
        // A check belongs to a slot either when that slot was clicked directly, or when the add
        // slot was used and it picked that slot. For example, add with target photo 2 makes
        // photo2Opr true. A pass submits the local path in that slot's position; a failure clears
        // the path and image, hides the slot and shows a toast.
        val photo1Opr = (pendingPhotoId == R.id.edit_person_photo1 || (pendingPhotoId == R.id.edit_person_photo_add && pendingTargetId == R.id.edit_person_photo1))
        val photo2Opr = (pendingPhotoId == R.id.edit_person_photo2 || (pendingPhotoId == R.id.edit_person_photo_add && pendingTargetId == R.id.edit_person_photo2))
        val photo3Opr = (pendingPhotoId == R.id.edit_person_photo3 || (pendingPhotoId == R.id.edit_person_photo_add && pendingTargetId == R.id.edit_person_photo3))

        when {
            photo1Opr -> {
                if (checked)
                    submitEditInfoFull(photoPath1, "", "", "", "")
                else {
                    photoPath1 = ""
                    editPersonPhoto1.setImageResource(0)
                    editPersonPhoto1.visibility = View.GONE
                    ToastUtils2.showToast("封面图包含敏感信息，请重试~")
                }
            }
            photo2Opr -> {
                if (checked)
                    submitEditInfoFull("", photoPath2, "", "", "")
                else {
                    photoPath2 = ""
                    editPersonPhoto2.setImageResource(0)
                    editPersonPhoto2.visibility = View.GONE
                    ToastUtils2.showToast("封面图包含敏感信息，请重试~")
                }
            }
            photo3Opr -> {
                if (checked)
                    submitEditInfoFull("", "", photoPath3, "", "")
                else {
                    photoPath3 = ""
                    editPersonPhoto3.setImageResource(0)
                    editPersonPhoto3.visibility = View.GONE
                    ToastUtils2.showToast("封面图包含敏感信息，请重试~")
                }
            }
        }

        // After either outcome, the add slot is shown again unless all three slots are visible.
        if (editPersonPhoto1.visibility == View.VISIBLE && editPersonPhoto2.visibility == View.VISIBLE && editPersonPhoto3.visibility == View.VISIBLE) {
            editPersonPhotoAdd.visibility = View.GONE
        } else {
            editPersonPhotoAdd.visibility = View.VISIBLE
        }
    }

    /**
     * Gives the presenter a Context without holding the activity type.
     */
    override fun getActivityContext(): Context {
        return this
    }

    /**
     * Image sources for the banner, rebuilt in each showUserInfo. It is never empty after a
     * render, because the avatar fills in when there are no photos.
     */
    private var photoUrls: ArrayList<String> = arrayListOf()
    /**
     * Reassigned on every startVoice. The lateinit check in onDestroy covers screens where
     * playback never started.
     */
    private lateinit var timeThread: Thread

    private fun startVoice() {
        try {
            mediaPlayer.start()
            // Set before the thread starts, so the loop's first check sees it as true.
            isPlaying = true
            startProgressThread()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts message 100 about every 100 ms while isPlaying holds. The loop ends when a pause, the
     * handler noticing the end of playback or onDestroy clears the flag, or when an interrupt
     * breaks the sleep.
     */
    private fun startProgressThread() {
        timeThread = Thread {
            try {
                while (mediaPlayer != null && isPlaying) {
                    myHandler.sendEmptyMessage(100)
                    Thread.sleep(100)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        timeThread.start()
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

}
