/*
 * A card view for one friend entry. setData fills the background, avatar, name, follow icon, lyric
 * text and up to two tag labels from the bean, and the say-hi, follow and avatar clicks report the
 * bean's userid to a Callback set by the host. Voice playback is driven from outside: the first
 * startPlay creates and prepares a MediaPlayer, later calls resume it, pausePlay pauses it, and
 * releasePlayer frees it so the next startPlay builds a new one. changConcern lets the host update
 * the follow icon after a follow change.
 */
package com.draretec.voice.find.view.layout

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.SoundtoneUtil
import com.draretec.voice.find.R
import com.draretec.voice.find.bean.FindFriendBean

class FindFriendCardView : RelativeLayout {

    private val mRootView by lazy { findViewById<RelativeLayout>(R.id.rootView) }
    private val mImageBg by lazy { findViewById<ImageView>(R.id.iv_background) }
    private val mLable1 by lazy { findViewById<TextView>(R.id.tv_tag_1) }
    private val mLable2 by lazy { findViewById<TextView>(R.id.tv_tag_2) }
    private val mLayric by lazy { findViewById<TextView>(R.id.tv_layric) }
    private val mPlayView by lazy { findViewById<ImageView>(R.id.iv_voice) }
    private val mUserImg by lazy { findViewById<ImageView>(R.id.iv_user) }
    private val mUserName by lazy { findViewById<TextView>(R.id.tv_username) }
    private val mConcernImg by lazy { findViewById<ImageView>(R.id.iv_concern) }
    private val mSayHi by lazy { findViewById<ImageView>(R.id.iv_hi) }

    private var mediaPlayer: MediaPlayer? = null
    private lateinit var mContext: Context
    private var findFriendBean: FindFriendBean? = null

    private var mCallback: Callback? = null

    /**
     * Order matters: initView must inflate the layout before initSize, because the lazy fields
     * call findViewById and fail on views that are not there yet.
     */
    constructor(context: Context): super(context){
        initView()
        initListener()
        initSize()
        this.mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs){
        initView()
        initListener()
        initSize()
        this.mContext = context
    }

    private fun initSize(){
        // Scale the card from its design size (335x465 on a 375x670 screen) to the actual screen
        val lp = mRootView.layoutParams
        // Multiplying before dividing keeps integer precision. Example at density 2 on a
        // 1600px-tall screen: 930 * 1600 / 1340 truncates to 1110px.
        lp.height = DensityUtils.dp2px(465f) * DensityUtils.getScreenHeight(context) / DensityUtils.dp2px(670f)
        lp.width = DensityUtils.dp2px(335f) * DensityUtils.getScreenWidth(context) / DensityUtils.dp2px(375f)
        mRootView.layoutParams = lp
    }

    private fun initView(){
        // Passing this as root attaches the inflated layout as a child, so the lazy findViewById
        // lookups on this view find its ids.
        LayoutInflater.from(context).inflate(R.layout.item_find_friend_card,this)
    }

    private fun initListener(){
        mSayHi.setOnClickListener {
            // With no bean set, the host receives userid 0.
            mCallback?.onSayHi(findFriendBean?.userid ?: 0)
        }
        mConcernImg.setOnClickListener {
            // Clicks before setData are ignored. The current follow state is sent to the host, and
            // the icon changes only when the host later calls changConcern.
            findFriendBean?.also {data->
                mCallback?.onConcern(data.userid, data.is_concern)
            }
        }
        mUserImg.setOnClickListener {
            mCallback?.onClickUserImage(findFriendBean?.userid ?: 0)
        }
    }

    fun setCallback(callback: Callback?){
        this.mCallback = callback
    }

    fun setData(bean: FindFriendBean){
        this.findFriendBean = bean
        ImageLoader.showRoundedCornerImg(bean.background_imgurl,mImageBg,18,R.drawable.find_friend_card_bg)
        ImageLoader.showCircleImg(bean.avatar_imgurl,mUserImg,R.drawable.sy_drawable_default_head_photo)
        mUserName.text = bean.username
        if(bean.is_concern){
            mConcernImg.setBackgroundResource(R.drawable.find_friend_card_corcerned)
        }else{
            mConcernImg.setBackgroundResource(R.drawable.find_friend_card_corcern)
        }

        // Turns literal backslash-n sequences in the text into real line breaks.
        mLayric.text = bean.soundtone_word.replace("\\n","\n")
        val tagList = SoundtoneUtil.getTags(bean.soundtone_list)
        // Each handled case sets the visibility of both labels.
        if(tagList.isEmpty()){
            mLable1.visibility = View.GONE
            mLable2.visibility = View.GONE
        }else if(tagList.size == 1){
            mLable2.visibility = View.GONE
            mLable1.visibility = View.VISIBLE
            mLable1.text = tagList[0]
        }else if(tagList.size == 2){
            mLable2.visibility = View.VISIBLE
            mLable1.visibility = View.VISIBLE
            mLable1.text = tagList[0]
            mLable2.text = tagList[1]
        }
        ImageLoader.showLocalImg(R.drawable.voice_play_bg,mPlayView,drawableId = R.drawable.voice_play_bg)
        // The indicator stays hidden until startPlay shows it.
        mPlayView.visibility = View.GONE
    }

    private fun readyVoice(url: String) {
        // Keeps a single player, so a repeated call never replaces one that is already preparing
        // or playing.
        if (mediaPlayer != null) {
            return
        }
        try {
            mediaPlayer = MediaPlayer()
            // Playback starts once async preparation finishes, and the play indicator shows then.
            mediaPlayer?.setOnPreparedListener { it.start(); mPlayView.visibility = View.VISIBLE }
            // Replay the voice when it has finished
            mediaPlayer?.setOnCompletionListener {
                // A completed MediaPlayer that is started again plays from the beginning, so the
                // voice loops until paused or released.
                startPlay()
            }
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
        } catch (exception: Exception) {
            // Errors are only logged, and mediaPlayer keeps the instance created above.
            LogUtils2.e("play error $exception url: $url")
        }
    }

    fun releasePlayer() {
        mediaPlayer?.also {
            // The player is stopped only while playing, then it is released in any state.
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
            mPlayView.visibility = View.GONE
            // Clearing the field makes the next startPlay create and prepare a new player.
            mediaPlayer = null
        }
    }

    fun startPlay() {
        // The url is read at call time, so a player created here uses the bean that was set most
        // recently.
        val url = findFriendBean?.voice_url ?: ""
        if (mediaPlayer == null) {
            readyVoice(url)
            // The indicator shows at once; playback itself starts when preparation finishes.
            mPlayView.visibility = View.VISIBLE
            return
        }
        mediaPlayer?.also {
            try {
                // On an existing player this resumes after pausePlay, or restarts after
                // completion.
                it.start()
                mPlayView.visibility = View.VISIBLE
            } catch (ex: Exception) {
                LogUtils2.e(ex.toString())
            }
        }
    }

    fun pausePlay() {
        mediaPlayer?.also {
            // A player that is not playing is left as it is, and the indicator keeps its current
            // visibility.
            if (it.isPlaying) {
                try {
                    it.pause()
                    mPlayView.visibility = View.GONE
                } catch (ex: Exception) {
                    LogUtils2.e(ex.toString())
                }
            }
        }
    }

    fun changConcern(uid: Int,isConcern: Boolean){
        // Updates for any other userid are ignored, so the host can send the same change to every
        // card.
        if(findFriendBean != null && uid == findFriendBean!!.userid){
            findFriendBean!!.is_concern = isConcern
            if(findFriendBean!!.is_concern){
                mConcernImg.setBackgroundResource(R.drawable.find_friend_card_corcerned)
            }else{
                mConcernImg.setBackgroundResource(R.drawable.find_friend_card_corcern)
            }
        }
    }

    interface Callback{
        fun onSayHi(id: Int)
        fun onConcern(id: Int,isConcern: Boolean)
        fun onClickUserImage(id: Int)
    }

}
