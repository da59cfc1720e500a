/*
 * Shows one category of gifts in a horizontally paged grid of 2 rows by 5 columns, with a radio
 * group of small dots as the page indicator. The host sets the type with setGiftType, fills the
 * list with setGifts and marks a highlighted gift with setSelectGift. The Callback supplies a love
 * team level and receives the gift the user picks. Clicks are checked against a level before the
 * adapter highlight changes and the callback is told. The hasInited flag keeps the visibility
 * hooks from touching the adapter before initView has run.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.pagerlayout.HorizontalPageLayoutManager
import com.draretec.voice.baselib.pagerlayout.PagingScrollHelper
import com.draretec.voice.baselib.util.DensityUtils as DisplayUtils
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.MessageCenter
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.ChatRoomGiftsAdapter
import kotlin.math.ceil

class ChatRoomGiftDetailFragment : BaseFragment() {

    private var callback: Callback? = null

    private var mGiftType = 0

    /**
     * Set in initView; setUserVisibleHint and onHiddenChanged act only once it is true.
     */
    private var hasInited = false

    private val mRadioGroup by lazy {
        findViewById<RadioGroup>(R.id.chat_room_gift_radiogroup)
    }

    private val mReGiftView by lazy {
        findViewById<RecyclerView>(R.id.chat_room_gift_review_gifts)
    }

    private val mNoGiftTextView by lazy {
        findViewById<TextView>(R.id.chat_room_no_gift_in_package_textview)
    }

    private val mFlingHelper by lazy {
        PagingScrollHelper()
    }

    /**
     * Created eagerly so setGifts can fill it before the view exists; it is bound to the
     * RecyclerView in initListView.
     */
    private var mGiftsAdapter = ChatRoomGiftsAdapter(ArrayList<GiftBean>(), 0)

    /**
     * Click positions index into this list, and the adapter is handed the same list by setNewData.
     */
    private val mDataGifts: MutableList<GiftBean> = ArrayList()


    override fun provideLayout() = R.layout.fragment_chat_room_gift_detail

    override fun initView(rootView: View) {
        hasInited = true
        initListView()
        initRadioGroup()
    }

    private fun initListView() {
        val hm = HorizontalPageLayoutManager(2, 5)
        mReGiftView.layoutManager = hm
        mReGiftView.setItemViewCacheSize(0)
        mGiftsAdapter.bindToRecyclerView(mReGiftView)

        mGiftsAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                mDataGifts.getOrNull(position)?.let {
                    // Category 2 gifts need the user's level from MessageCenter to be at least
                    // vip_level; otherwise a toast is shown and nothing is selected.
                    if (it.vip_level > MessageCenter.getInstance().level && it.category_id == 2) {
                        ToastUtils2.showToast("VIP\u7b49\u7ea7\u4e0d\u591f")
                    } else {
                        // Category 5 uses the callback's level, or 0 without a callback, so a gift
                        // with vip_level 1 is then always refused.
                        if (it.vip_level > (callback?.getLoveTeamLevel() ?: 0) && it.category_id == 5) {
                            ToastUtils2.showToast("\u771f\u7231\u56e2\u7b49\u7ea7\u4e0d\u591f")
                        } else {
                            mGiftsAdapter.setSelectGift(it)
                            callback?.selectGift(it)
                        }
                    }
                }
            }

        mFlingHelper.setUpRecyclerView(mReGiftView)

        mFlingHelper.setOnPageChangeListener(object : PagingScrollHelper.OnPageChangeListener {
            override fun onPageChange(index: Int) {
                // Page index equals the dot id, because initRadioGroup gives the dots ids 0 to
                // n-1.
                mRadioGroup.check(index)
            }
        })

        // Gift type 4 shows a hint when there are no gifts
        if (mDataGifts.isEmpty() && mGiftType == 4) {
            mNoGiftTextView.visibility = View.VISIBLE
        } else {
            mNoGiftTextView.visibility = View.GONE
        }
    }

    private fun initRadioGroup() {
        // One indicator dot per page of 10 gifts
        val needCount = ceil(mDataGifts.size / 10.0).toInt()
        // The dots are rebuilt only when the page count changes, or when it is zero, which empties
        // the group.
        if (needCount != mRadioGroup.childCount || needCount == 0) {
            mRadioGroup.removeAllViews()
            for (i in 0 until needCount) {
                val rb = RadioButton(context)
                val lp =
                    RadioGroup.LayoutParams(DisplayUtils.dp2px(4f),
                        DisplayUtils.dp2px(4f))
                // The last dot gets no right margin, so the 6dp gaps fall only between dots.
                lp.rightMargin = if (i == needCount - 1) 0 else DisplayUtils.dp2px(6f)
                rb.layoutParams = lp
                rb.background = context?.resources?.getDrawable(R.drawable.iv_chatroom_rb_bg)
                rb.id = i
                mRadioGroup.addView(rb)
            }
            mRadioGroup.check(0)
            // Reapplies the stored selection after the indicator is rebuilt.
            mGiftsAdapter.setSelectGift(mSelectGift)
        }
    }

    private var mSelectGift: GiftBean? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun getLoveTeamLevel(): Int

        fun selectGift(gift: GiftBean?)
    }

    fun setGifts(data: List<GiftBean>) {
        LogUtils2.debug("GifMaa", this.toString() + " setGifts  .... " + data)
        mDataGifts.clear()
        mDataGifts.addAll(data)
        // The type is copied into the adapter at this point, so setGiftType should come before
        // setGifts.
        mGiftsAdapter.giftType = mGiftType
        mGiftsAdapter.setNewData(mDataGifts)
    }

    fun setGiftType(type: Int) {
        mGiftType = type
    }

    fun getGiftType(): Int {
        return mGiftType
    }

    fun setSelectGift(gift: GiftBean?) {
        mSelectGift = gift
        // Before attach the gift is only stored; setUserVisibleHint or initRadioGroup applies it
        // later.
        if (this.isAdded) {
            mGiftsAdapter.setSelectGift(mSelectGift)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (hasInited)
                mGiftsAdapter.setSelectGift(mSelectGift)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && hasInited) {
            // When the fragment is shown again, the stored gift is reported to the host again.
            mSelectGift?.let { callback?.selectGift(it) }
        }
    }
}
