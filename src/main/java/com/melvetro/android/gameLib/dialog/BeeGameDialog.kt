/*
 * Runs a bucket prize game inside a dialog. The user picks a bucket size of 1, 10 or 30 and one of
 * three spinner tiers, then presses start; the dialog plays a frame animation from files on
 * external storage while a parallel GameModel request fetches the gifts won. Every derived value
 * (gift id, bucket id, idle image, price labels) comes from just two fields, mCurrentBucketType
 * and mCurrentSpinerIndex, and AppConfig.isDebug() switches to a second id set. The animation's
 * completion and the network answer race each other, and isAnimationShowing decides which of the
 * two shows the result dialog. showBeeGameDialog sets the channel, and without it the game request
 * and the prize list are skipped.
 */
package com.melvetro.android.gameLib.dialog

import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.melvetro.android.gameLib.R
import com.melvetro.android.gameLib.model.GameModel
import com.melvetro.android.gameLib.util.GameGuards
import com.le.a.config.AppConfig
import com.opensource.svgaplayer.SVGAImageView
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.bean.HoneyMessageEvent
import com.draretec.voice.baselib.constants.ARouterConstants
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import android.os.Bundle
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.baselib.util.CommonDialog
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.gift.lib.SyGiftLoader
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.MsgBean
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

class BeeGameDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Created on first use; its coin and prize streams are subscribed below without any scheduler
     * set in this class.
     */
    private val mModel by lazy { GameModel() }

    /**
     * Each sub-dialog is built lazily with this dialog's context, so one that is never opened is
     * never created.
     */
    private val mGameInfoDialog: BeeGameInfoDialog by lazy { BeeGameInfoDialog(context) }

    private val mGamePrizeListDialog: BeeGamePrizelistDialog by lazy { BeeGamePrizelistDialog(context) }

    private val mBeeGameShowResultDialog: BeeGameShowResultDialog by lazy { BeeGameShowResultDialog(context) }


    private lateinit var mBeegame_coin_remaincount: TextView
    private lateinit var mBeegame_coin_remaincount_layout: LinearLayout
    private lateinit var mBeegame_info: TextView
    private lateinit var mBeegame_more_img: ImageView

    private lateinit var mBeegame_animation_container: RelativeLayout

    private lateinit var mBeegame_bucket_one: RadioButton
    private lateinit var mBeegame_bucket_two: RadioButton
    private lateinit var mBeegame_bucket_three: RadioButton

    private lateinit var mBeegame_startgame_btn: ImageView

    private lateinit var animationView: SVGAImageView

    /**
     * Holds the subscription of the frame stream started by startAnimation.
     */
    private var mCurrentTask: Disposable? = null

    /**
     * Gifts from the latest game request. It is replaced on each successful answer and cleared
     * once shown, so a non-empty list means a result is still waiting to be displayed.
     */
    private var mGiftResultList = mutableListOf<GiftBean>()

    /**
     * Only set to 0, 1 or 2 by the bucket clicks; the start click maps these to quantities 1, 10
     * and 30.
     */
    private var mCurrentBucketType: Int? = 0

    private lateinit var mChoose_price_spinner: Spinner

    /**
     * Spinner position 0 to 2 for the three tiers; the id and image lookups below branch on it.
     */
    private var mCurrentSpinerIndex: Int? = 0

    /**
     * True from startAnimation until animationFinish. getHoneyGiftList reads it to choose between
     * showing results at once and leaving them for the animation's completion.
     */
    private var isAnimationShowing: Boolean? = false

    private var mChannel: String? = null//房间ID

    /**
     * Per-unit price of the selected tier, 10 until the gift loader supplies one. sendEventMessage
     * multiplies it by choiceNum, e.g. 20 × 10 = 200 spent.
     */
    private var singlePrice = 10
    private var choiceNum = 1

    /**
     * initView must run first because initListener attaches handlers to the lateinit views it
     * assigns.
     */
    init {
        initView()
        initListener()
    }

    /**
     * Refreshes the balance on every show, not only at construction, so it reflects spending since
     * the last open.
     */
    fun showBeeGameDialog(channel: String) {
        this.mChannel = channel
        getCoinCount()
        show()
    }

    private fun initView() {
        // Inflated with no parent; setContentView below attaches it after all views are bound.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_chatroom_beegame, null)
        mBeegame_coin_remaincount = view.findViewById(R.id.beegame_coin_remaincount)
        mBeegame_coin_remaincount_layout = view.findViewById(R.id.beegame_coin_remaincount_layout)
        mBeegame_info = view.findViewById(R.id.beegame_info)
        mBeegame_more_img = view.findViewById(R.id.beegame_more_img)
        mBeegame_animation_container = view.findViewById(R.id.beegame_animation_container)
        mBeegame_bucket_one = view.findViewById(R.id.beegame_bucket_one)
        mBeegame_bucket_two = view.findViewById(R.id.beegame_bucket_two)
        mBeegame_bucket_three = view.findViewById(R.id.beegame_bucket_three)
        mBeegame_startgame_btn = view.findViewById(R.id.beegame_startgame_btn)
        animationView = view.findViewById(R.id.beegame_gift_show_iv)
        mChoose_price_spinner = view.findViewById(R.id.choose_price_spinner)

        // The transparent window background leaves only the layout's own drawing visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)

        initSpinerView()

        resetAnimationDefaultImg()
        // Also runs at construction, before any channel is known; showBeeGameDialog requests it
        // again.
        getCoinCount()
        setContentView(view)
        setCanceledOnTouchOutside(true)
    }

    private fun initSpinerView() {
        // Prices are looked up by the tier's bucket id, so all three buckets of a tier share one
        // unit price; a null bean falls back to 10. With price 15 the labels read 15, 150 and 450.
        val bean = SyGiftLoader.getGiftBean(getCurrentBucketid())
        val singlePrice = bean?.price ?: 10
        val allPriceOne = "1\u6735/$singlePrice\u8c46"
        val allPriceTwo = "10\u6735/${singlePrice * 10}\u8c46"
        val allPriceThree = "30\u6735/${singlePrice * 30}\u8c46"
        mBeegame_bucket_one.text = allPriceOne
        mBeegame_bucket_two.text = allPriceTwo
        mBeegame_bucket_three.text = allPriceThree
        this.singlePrice = singlePrice

        // The array order must match the tier indexes 0, 1, 2 that getCurrentBucketid,
        // getCurrentGiftId and resetAnimationDefaultImg branch on.
        val mItems = arrayOf("\u94dc\u6876", "\u94f6\u6876", "\u91d1\u6876")
        val adapter = ArrayAdapter<String>(context, R.layout.spinner_item_select, mItems)
        adapter.setDropDownViewResource(R.layout.spinner_item_drop)
        mChoose_price_spinner.adapter = adapter
        mChoose_price_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                mCurrentSpinerIndex = position
                // Repeats the label computation of initSpinerView for the new tier; the two copies
                // must change together.
                val giftBean = SyGiftLoader.getGiftBean(getCurrentBucketid())
                val spinnerSingle = giftBean?.price ?: 10
                val allPriceOne = "1\u6735/$spinnerSingle\u8c46"
                val allPriceTwo = "10\u6735/${spinnerSingle * 10}\u8c46"
                val allPriceThree = "30\u6735/${spinnerSingle * 30}\u8c46"
                mBeegame_bucket_one.text = allPriceOne
                mBeegame_bucket_two.text = allPriceTwo
                mBeegame_bucket_three.text = allPriceThree
                this@BeeGameDialog.singlePrice = spinnerSingle
                // The idle image depends on the tier as well as the bucket, so it is redrawn on
                // every selection.
                resetAnimationDefaultImg()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    private fun initListener() {
        mBeegame_info.setOnClickListener {
            mGameInfoDialog.showDialog(context.getString(R.string.beegame_info))
        }
        // Tapping the balance opens the charge screen for the current channel.
        mBeegame_coin_remaincount_layout.setOnClickListener {
            AppUtil.goChargeActivity(context, mChannel, true)
        }
        mBeegame_more_img.setOnClickListener {
            // The click is dropped when GameGuards.checkLogin returns true or no network is
            // connected.
            if (GameGuards.checkLogin(context)) {
                return@setOnClickListener
            }
            if (!NetworkUtils2.isNetworkConnected()) {
                return@setOnClickListener
            }
            // The prize list is keyed by channel, so nothing opens before showBeeGameDialog has
            // set one.
            mChannel?.run {
                mGamePrizeListDialog.showDialog(this)
            }
        }
        // Each bucket click sets all three checked states itself, keeping exactly one checked, and
        // records the index the lookups read.
        mBeegame_bucket_one.setOnClickListener {
            mBeegame_bucket_one.isChecked = true
            mBeegame_bucket_two.isChecked = false
            mBeegame_bucket_three.isChecked = false
            mCurrentBucketType = 0
            resetAnimationDefaultImg()
        }
        mBeegame_bucket_two.setOnClickListener {
            mBeegame_bucket_one.isChecked = false
            mBeegame_bucket_two.isChecked = true
            mBeegame_bucket_three.isChecked = false
            mCurrentBucketType = 1
            resetAnimationDefaultImg()
        }
        mBeegame_bucket_three.setOnClickListener {
            mBeegame_bucket_one.isChecked = false
            mBeegame_bucket_two.isChecked = false
            mBeegame_bucket_three.isChecked = true
            mCurrentBucketType = 2
            resetAnimationDefaultImg()
        }
        // Runs the same login and network guards as the prize-list button before spending
        // anything.
        mBeegame_startgame_btn.setOnClickListener {
            if (GameGuards.checkLogin(context)) {
                return@setOnClickListener
            }
            if (!NetworkUtils2.isNetworkConnected()) {
                return@setOnClickListener
            }
            // The animation starts before the request is sent, so isAnimationShowing is already
            // true by the time the answer is handled.
            startAnimation()
            // This local shadows the field; it is copied into the field so that sendEventMessage
            // later sees the quantity of this run.
            var choiceNum = 1
            if (mCurrentBucketType == 0) {
                choiceNum = 1
            } else if (mCurrentBucketType == 1) {
                choiceNum = 10

            } else if (mCurrentBucketType == 2) {
                choiceNum = 30
            }
            this@BeeGameDialog.choiceNum = choiceNum
            // The bucket id depends only on the tier; the quantity travels separately as num.
            // Silver tier with bucket two sends ("75", "10") outside debug.
            val bucketId = getCurrentBucketid()
            // Without a channel no request is made, but the animation still plays and then
            // finishes with no result.
            mChannel?.run {
                getHoneyGiftList(bucketId.toString(), choiceNum.toString(), this)
            }

        }
    }


    private fun startAnimation() {
        animationView.visibility = View.VISIBLE
        isAnimationShowing = true
        doInAnimationShowing(true)
        // The first emitted path is discarded: map recomputes it with create = true so the folder
        // exists. Only regular files in the folder are kept, and each frame is zipped with a 50 ms
        // tick, so 40 frames play in about 2 seconds. An empty folder completes at once and goes
        // straight to the completion branch.
        mCurrentTask = Flowable.just(getGameAnimationLocalPath())
                .onBackpressureLatest()
                .doOnSubscribe {
                    // Clears the idle image before the first frame replaces it.
                    animationView.setImageBitmap(null)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { url ->
                    return@map getGameAnimationLocalPath(true)
                }
                .flatMap { file ->
                    Flowable.fromArray(*(file.listFiles() ?: emptyArray()))
                }
                .filter { file ->
                    file.isFile
                }
                .observeOn(Schedulers.io())
                .onBackpressureBuffer(500)
                .zipWith(Flowable.interval(50, TimeUnit.MILLISECONDS), { file, _ ->
                    return@zipWith file
                })
                .onBackpressureBuffer(500)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Frames arrive on the main thread because of the last observeOn, so the view
                    // can be set directly.
                    animationView.setImageURI(Uri.fromFile(it))
                }, { e ->
                    animationFinish()
                    // The error path re-enables the controls but does not show results that have
                    // already arrived.
                    LogUtils2.e(e)
                }, {
                    animationFinish()
                    // The result list is filled by a separate network call, so it is shown here only
                    // if that call answered before the animation finished; an answer arriving later
                    // is shown when it arrives.
                    if (mGiftResultList.size > 0) {
                        mBeeGameShowResultDialog.showDialog(mGiftResultList)
                        // Must run before clear, because sendEventMessage reads the same list.
                        sendEventMessage()
                        mGiftResultList.clear()
                    }
                })
    }

    /**
     * The folder is the external files dir plus /animation/<gift id>/, so each bucket and tier
     * combination has its own frame set. Only the call with create = true makes the directories.
     */
    private fun getGameAnimationLocalPath(create: Boolean = false): File {
        val type = getCurrentGiftId()

        val animationPath = BaseApplication.AppContext.getExternalFilesDir(null).path + "/animation/$type/"

        val animationFile = File(animationPath)
        if (!animationFile.exists() && create) {
            animationFile.mkdirs()
        }
        return animationFile
    }

    /**
     * Two-level table: bucket size first, then tier. Bucket 1 with tier 2 gives 81, or 88 in
     * debug. A bucket type outside 0 to 2 keeps 70.
     */
    private fun getCurrentGiftId(): Int {
        var id = 70
        when (mCurrentBucketType) {
            0 -> {
                when (mCurrentSpinerIndex) {
                    0 -> {        //铜桶
                        id = 70
                    }
                    1 -> {         //银桶
                        id = 77
                    }
                    2 -> {           //金桶
                        id = 80
                    }
                }
            }
            1 -> {
                when (mCurrentSpinerIndex) {
                    0 -> {        //铜桶
                        id = 71
                    }
                    1 -> {         //银桶
                        id = 78
                    }
                    2 -> {         //金桶
                        id = 81
                    }
                    else -> {
                        id = 71
                    }
                }
            }
            2 -> {
                when (mCurrentSpinerIndex) {
                    0 -> {        //铜桶
                        id = 72
                    }
                    1 -> {         //银桶
                        id = 79
                    }
                    2 -> {        //金桶
                        id = 82
                    }
                    else -> {
                        id = 72
                    }
                }
            }
        }
        // When debug is on and the bucket type is 0 to 2, this block replaces every id chosen
        // above.
        if (AppConfig.isDebug()) {
            when (mCurrentBucketType) {
                0 -> {
                    when (mCurrentSpinerIndex) {
                        0 -> {     //铜桶
                            id = 74
                        }
                        1 -> {        //银桶
                            id = 84
                        }
                        2 -> {        //金桶
                            id = 87
                        }
                        else -> {
                            id = 74
                        }
                    }
                }
                1 -> {
                    when (mCurrentSpinerIndex) {
                        0 -> {        //铜桶
                            id = 75
                        }
                        1 -> {         //银桶
                            id = 85
                        }
                        2 -> {        //金桶
                            id = 88
                        }
                        else -> {
                            id = 75
                        }
                    }
                }
                2 -> {
                    when (mCurrentSpinerIndex) {
                        0 -> {        //铜桶
                            id = 76
                        }
                        1 -> {         //银桶
                            id = 86
                        }
                        2 -> {         //金桶
                            id = 89
                        }
                        else -> {
                            id = 76
                        }
                    }
                }
            }
        }
        return id
    }

    /**
     * Depends on the tier alone: 0 gives 68, 1 gives 75, 2 gives 76, and debug gives 73, 90, 91.
     * The same id drives both the price lookup and the game request.
     */
    private fun getCurrentBucketid(): Int {
        var bucketId = 68
        when (mCurrentSpinerIndex) {
            1 -> {     //银桶
                bucketId = 75
            }

            2 -> {       //金桶
                bucketId = 76
            }
        }
        if (AppConfig.isDebug()) {
            bucketId = 73
            when (mCurrentSpinerIndex) {
                1 -> {       //银桶
                    bucketId = 90
                }

                2 -> {       //金桶
                    bucketId = 91
                }
            }
        }
        return bucketId
    }

    /**
     * Restores the idle image, clears the flag, re-enables the controls and reloads the balance,
     * which the game has just changed.
     */
    private fun animationFinish() {
        resetAnimationDefaultImg()
        isAnimationShowing = false
        doInAnimationShowing(false)
        getCoinCount()
    }

    /**
     * Picks the one, mid or big image family by bucket type, then the silver or gold variant by
     * tier; tier 0 or any other value keeps the default variant.
     */
    private fun resetAnimationDefaultImg() {
        var defaultImg = R.drawable.beegame_bucketone_animation_default
        when (mCurrentBucketType) {
            0 -> {
                defaultImg = R.drawable.beegame_bucketone_animation_default
                when (mCurrentSpinerIndex) {
                    1 -> {      //银桶
                        defaultImg = R.drawable.beegame_bucketone_animation_silvery
                    }
                    2 -> {      //金桶
                        defaultImg = R.drawable.beegame_bucketone_animation_gold
                    }
                }
            }
            1 -> {
                defaultImg = R.drawable.beegame_bucketmid_animation_default
                when (mCurrentSpinerIndex) {
                    1 -> {      //银桶
                        defaultImg = R.drawable.beegame_bucketmid_animation_silvery
                    }
                    2 -> {      //金桶
                        defaultImg = R.drawable.beegame_bucketmid_animation_gold
                    }
                }
            }
            2 -> {
                defaultImg = R.drawable.beegame_bucketbig_animation_default
                when (mCurrentSpinerIndex) {
                    1 -> {      //银桶
                        defaultImg = R.drawable.beegame_bucketbig_animation_silvery
                    }
                    2 -> {      //金桶
                        defaultImg = R.drawable.beegame_bucketbig_animation_gold
                    }
                }
            }
        }
        animationView.setImageDrawable(ContextCompat.getDrawable(context, defaultImg))
    }

    /**
     * Disables the three buckets and the start button while frames play, so a second run cannot
     * start over the first.
     */
    private fun doInAnimationShowing(isShow: Boolean) {
        mBeegame_bucket_one.isEnabled = !isShow
        mBeegame_bucket_two.isEnabled = !isShow
        mBeegame_bucket_three.isEnabled = !isShow
        mBeegame_startgame_btn.isEnabled = !isShow
    }

    /**
     * On success, the response list replaces mGiftResultList; a null data or list leaves it
     * untouched. If the animation has already finished, results show here; otherwise the
     * completion branch in startAnimation shows them.
     */
    private fun getHoneyGiftList(bucketid: String, num: String, channel: String) {
        mModel.getHoneyGiftList(bucketid, num, channel)
                .subscribe({
                    it.data?.list?.run {
                        mGiftResultList = this.toMutableList()
                        if (isAnimationShowing != true && mGiftResultList.size > 0) {
                            mBeeGameShowResultDialog.showDialog(mGiftResultList)
                            sendEventMessage()
                            mGiftResultList.clear()
                        }
                    }
                }, { t ->
                    if (t is ApiException) {
                        // Only an ApiException reaches the user, as the recharge prompt for this
                        // balance code or as a toast; every error is logged.
                        if (t.code == GiftServiceImpl.ERROR_CODE_BALANCE_INSU) {  //金币不足
                            showRechargeAlert()
                        } else {
                            ToastUtils2.show(t.message)
                        }
                    }
                    LogUtils2.e(t)
                })
    }


    private fun getCoinCount() {
        mModel.getCoinCount()
                .subscribe({ result ->
                    result.data?.let {
                        // A null data field leaves the previous balance text in place.
                        mBeegame_coin_remaincount.text = it.coin_amount.toString()
                    }
                }, { LogUtils2.e(it) })
    }

    private fun showRechargeAlert() {
        // The left button only closes the dialog; the right one opens top-up for the current room.
        CommonDialog(context)
                .setContent("\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5145\u503c?")
                .setLeftText("\u53d6\u6d88")
                .setLeftClick(View.OnClickListener { })
                .setRightText("\u786e\u5b9a")
                .setRightClick(View.OnClickListener {
                    // The routed fragment is used only for its class name and arguments, which
                    // start it inside BaseFragmentActivity; an empty Bundle stands in when it has
                    // no arguments.
                    val fragment = ARouter.getInstance().build("/mine/SyTopUpFragment").withString(ARouterConstants.MineCharge.KEY_ROOM, mChannel).navigation() as? BaseFragment
                    fragment?.let { BaseFragmentActivity.startWithArguments(context, it.javaClass.name, it.arguments ?: Bundle()) }
                })
                .show()
    }

    /**
     * Worked case: spent = 10 × 20 = 200; gifts priced 50, 120 and 80 give won = 250 > 200, so the
     * 120 gift is announced. With won ≤ spent nothing is posted.
     */
    private fun sendEventMessage() {
        mGiftResultList ?: return
        var spentPrice = choiceNum * singlePrice
        var wonPrice = 0
        var maxPrice = 0
        var maxPriceGiftBean: GiftBean? = null
        mGiftResultList.forEach {
            // The strict comparison keeps the first of several equally priced top gifts, and since
            // maxPrice starts at 0, a gift priced 0 is never picked.
            if (it.price > maxPrice) {
                maxPrice = it.price
                maxPriceGiftBean = it
            }
            wonPrice += it.price
        }

        LogUtils2.debug("caimi", "花了 $spentPrice 赚了$wonPrice")
        if (wonPrice <= spentPrice) {
            return
        }
        LogUtils2.debug("caimi", "maxPriceGiftBean  = $maxPriceGiftBean")
        maxPriceGiftBean?.run {
            // Only id, name, icon and price are copied into the announced gift.
            val giftBean = GiftBean(giftid = giftid, name = name, icon = icon, price = price)
            val messageBean = MessageBean("sendBeeWin", MessageCenter.getCurrentUser(), MsgBean("采蜜游戏"), gift = giftBean, roomId = mChannel)
            LogUtils2.debug("caimi", "$messageBean")
            // The message reaches EventBus subscribers as its string form inside a
            // HoneyMessageEvent, not as an object.
            org.greenrobot.eventbus.EventBus.getDefault().post(HoneyMessageEvent(strDesc = messageBean.toString()))


            val map = mutableMapOf<String, String?>()
            map["roomID"] = mChannel
            map["userID"] = MessageCenter.getCurrentUser().userid.toString()
            map["bee"] = "蜜蜂"
            // count is the number of gifts won, while result is the single highest price, not the
            // total.
            map["count"] = mGiftResultList.size.toString()
            map["result"] = price.toString()

            // The analytics event is sent only in this net-gain branch, inside the run block on
            // the top gift.
            UmengUtils.onEvent(context, "honeyBee", map.toMap())
        }

    }

}
