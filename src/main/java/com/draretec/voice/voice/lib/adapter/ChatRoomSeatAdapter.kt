/*
 * Binds chat-room seats to item views and overlays a PK score contest on them. convert draws each
 * seat from its SeatBean plus adapter state: the latest accepted PKListBean, a userid-to-score
 * map, and the ids of the last top and bottom scorers. setPKData is the entry point for PK
 * updates. It stores the bean, rebuilds the score map, and either patches on-screen views through
 * getViewByPosition or, when there are no sales details, calls notifyDataSetChanged so convert
 * redraws everything. Scores and marks survive scrolling because convert reads the same state that
 * setPKData writes, and the last list position is always treated as the owner's seat.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.SeatBean

class ChatRoomSeatAdapter(data: List<SeatBean>)
    : BaseQuickAdapter<SeatBean, BaseViewHolder>(R.layout.item_chatroom_seat, data) {

    /**
     * Latest PK state accepted by setPKData. While it is null, convert hides the score badge and
     * both finder methods return -1.
     */
    private var mPKListBean: PKListBean? = null
    /**
     * Score per user id, filled from giftPrice in salesDetails; a user without an entry counts as
     * 0 wherever the map is read.
     */
    private val mPKData = mutableMapOf<Int, Int>()
    /**
     * Top scorer id as last computed, read by convert so the mark comes back after a rebind; -1
     * means no mark.
     */
    private var mLastBesterID = -1
    /**
     * Same for the lowest scorer; convert never shows it on a seat that also carries the top mark.
     */
    private var mLastWorsterID = -1

    override fun convert(helper: BaseViewHolder?, item: SeatBean) {
        helper?.apply {
            addOnClickListener(R.id.item_chatroom_seat_iv)
            // setGone shows the mic icon only when status is 1 and hides it otherwise.
            setGone(R.id.item_chatroom_seat_iv_mic, item.status == 1)
            val user = item.user
            if (user != null) {
                setText(R.id.item_chatroom_seat_tv, user.username.toString())
                setBackgroundRes(R.id.item_chatroom_seat_iv, R.drawable.iv_seat_user_circle_bg)
                // 如果是房主位
                if (item.position == getData().size - 1) {
                    setTextColor(R.id.item_chatroom_seat_tv, Color.parseColor("#ffffb94b"))
                } else {
                    setTextColor(R.id.item_chatroom_seat_tv, Color.parseColor("#ffffffff"))
                }
                if (!user.avatar_imgurl.isNullOrEmpty()) {
                    ImageLoader.showCircleImg(user.avatar_imgurl, getView(R.id.item_chatroom_seat_iv), R.drawable.sy_drawable_default_head_photo)
                } else {
                    setImageResource(R.id.item_chatroom_seat_iv, R.drawable.sy_drawable_default_head_photo)
                }

                val avatarBoxBean = SyAvatarBoxLoader.getAvatarBoxByID(user.avatarbox)
                // A box id with no known box falls back to an empty URL, with the transparent
                // drawable as placeholder.
                val avatarBoxUrl = avatarBoxBean?.icon ?: ""
                ImageLoader.showImg(avatarBoxUrl, getView(R.id.item_chatroom_seat_iv_avatarbox), R.drawable.iv_transparent)

                // The score badge shows only while the stored PK status is 1 and is hidden for any
                // other status.
                setGone(R.id.item_chatroom_seat_tv_pk_layout, mPKListBean != null && mPKListBean!!.status == 1)
                val pkScore = mPKData[user.userid] ?: 0
                setText(R.id.item_chatroom_seat_tv_pk, pkScore.toString())
                // Zero and positive scores get the red style and negative ones the blue; a seated
                // user with no entry shows 0 in red.
                if (pkScore >= 0) {
                    // 红队
                    setBackgroundRes(R.id.item_chatroom_seat_tv_pk_image, R.drawable.iv_chatroom_pk_num_icon)
                    setBackgroundRes(R.id.item_chatroom_seat_tv_pk_layout, R.drawable.iv_chatroom_pk_red_bg)
                } else {
                    setBackgroundRes(R.id.item_chatroom_seat_tv_pk_image, R.drawable.iv_chatroom_pk_num_blue_icon)
                    setBackgroundRes(R.id.item_chatroom_seat_tv_pk_layout, R.drawable.iv_chatroom_pk_blue_bg)
                }

                // bester
                LogUtils2.log("${mLastBesterID}, ${item.user?.userid}")
                // A stored -1 never matches, so no seat is marked before a top scorer has been
                // computed.
                val isBester = mLastBesterID == item.user?.userid && mLastBesterID != -1
                setGone(R.id.item_chatroom_seat_iv_pk_bester, isBester)

                // worster
                val isWorster = mLastWorsterID == item?.user?.userid && mLastWorsterID != -1 && !isBester
                setGone(R.id.item_chatroom_seat_iv_pk_worster, isWorster)
            } else {
                // Empty seat: clears the background and avatar box and hides every PK view,
                // because the recycled holder may still show a previous occupant's badge and
                // marks.
                setBackgroundRes(R.id.item_chatroom_seat_iv, R.drawable.iv_transparent)
                if (item.position == getData().size - 1) {
                    setImageResource(R.id.item_chatroom_seat_iv, R.drawable.iv_chatroom_seat_boos)
                    setTextColor(R.id.item_chatroom_seat_tv, Color.parseColor("#ffffb94b"))
                    setText(R.id.item_chatroom_seat_tv, "点击上麦")
                } else {
                    setImageResource(R.id.item_chatroom_seat_iv, R.drawable.iv_chatroom_seat_blank)
                    setTextColor(R.id.item_chatroom_seat_tv, Color.parseColor("#ffffffff"))
                    setText(R.id.item_chatroom_seat_tv, item.name)
                }
                setImageDrawable(R.id.item_chatroom_seat_iv_avatarbox, null)
                setGone(R.id.item_chatroom_seat_tv_pk_layout, false)
                setGone(R.id.item_chatroom_seat_iv_pk_bester, false)
                setGone(R.id.item_chatroom_seat_iv_pk_worster, false)
            }
        }
    }

    /**
     * Reapplies the stored PK state with force set, so the unixMsno check cannot drop it, for
     * example to recompute marks for another director. Does nothing before the first setPKData.
     */
    fun updatePKData(director: SyUserBean?) {
        if (mPKListBean != null) {
            setPKData(mPKListBean!!, director, true)
        }
    }

    /**
     * Skips an update whose unixMsno is older than the stored one unless force is true, and
     * accepts an equal stamp. Example: stored 200 and incoming 150 returns at once; with no stored
     * bean, any stamp from 0 up passes.
     */
    fun setPKData(pkListBean: PKListBean, director: SyUserBean?, force: Boolean = false) {
        if ((mPKListBean?.unixMsno ?: 0L) > pkListBean.unixMsno && !force) return
        this.mPKListBean = pkListBean

        // 初始化
        for (i in 0 until itemCount) {
            (getViewByPosition(i, R.id.item_chatroom_seat_iv_pk_bester) as ImageView?)?.apply {
                this.visibility = View.GONE
            }
            (getViewByPosition(i, R.id.item_chatroom_seat_iv_pk_worster) as ImageView?)?.apply {
                this.visibility = View.GONE
            }
        }

        val pkDetails = pkListBean.salesDetails


        if (pkDetails != null) {
            // The map is rebuilt from scratch, so users missing from this update drop back to 0;
            // for a repeated toUserId the last entry wins.
            mPKData.clear()
            pkDetails.forEach {
                if (mPKData[it.toUserId] == null || mPKData[it.toUserId]!! != it.giftPrice) {
                    mPKData[it.toUserId] = it.giftPrice
                }
            }

            val bester = getBesterID(director)
            val worster = getWorsterID(director)

            var besterPostion = -1
            var worsterPostion = -1
            // Patches visible rows in place and records the positions of the top and bottom users;
            // these stay -1 when that user holds no seat, for example an unseated director.
            for ((index, datum) in getData().withIndex()) {
                val user = datum.user
                if (user != null) {
                    val score = mPKData[user.userid] ?: 0
                    val scoreView = getViewByPosition(index, R.id.item_chatroom_seat_tv_pk) as TextView?
                    scoreView?.apply {
                        (getViewByPosition(index, R.id.item_chatroom_seat_tv_pk_layout) as LinearLayout?)?.apply {
                            this.visibility = if (pkListBean.status == 1) View.VISIBLE else View.GONE
                        }

                        this.text = score.toString()
                        if (score >= 0) {
                            (getViewByPosition(index, R.id.item_chatroom_seat_tv_pk_image) as ImageView?)?.apply {
                                this.setBackgroundResource(R.drawable.iv_chatroom_pk_num_icon)
                            }
                            (getViewByPosition(index, R.id.item_chatroom_seat_tv_pk_layout) as LinearLayout?)?.apply {
                                this.setBackgroundResource(R.drawable.iv_chatroom_pk_red_bg)
                            }
                        } else {
                            (getViewByPosition(index, R.id.item_chatroom_seat_tv_pk_image) as ImageView?)?.apply {
                                this.setBackgroundResource(R.drawable.iv_chatroom_pk_num_blue_icon)
                            }
                            (getViewByPosition(index, R.id.item_chatroom_seat_tv_pk_layout) as LinearLayout?)?.apply {
                                this.setBackgroundResource(R.drawable.iv_chatroom_pk_blue_bg)
                            }
                        }
                    }

                    if (user.userid == bester) {
                        besterPostion = index
                    }
                    if (user.userid == worster) {
                        worsterPostion = index
                    }
                }
            }
            // checkBester must run first, because checkWorster reads the top mark's visibility to
            // avoid marking one seat twice.
            checkBester(bester, besterPostion)
            checkWorster(worster, worsterPostion)
        } else {
            // Without sales details, all scores reset and the views are refreshed by a full rebind
            // instead of being patched.
            mPKData.clear()
            mLastBesterID = getBesterID(director)
            mLastWorsterID = getWorsterID(director)
            notifyDataSetChanged()
        }
    }

    private fun checkBester(bestID: Int, bestPostion: Int) {
        LogUtils2.log("checkBester: $bestID, $bestPostion")
        // mLastBesterID is recorded even when no seat holds the top user, so a later rebind
        // does not show the mark on an earlier holder.
        mLastBesterID = bestID
        if (bestPostion == -1) return
        (getViewByPosition(bestPostion, R.id.item_chatroom_seat_iv_pk_bester) as ImageView?)?.apply {
            this.visibility = View.VISIBLE
        }
        mLastBesterID = bestID
    }

    private fun checkWorster(worstID: Int, worstPosition: Int) {
        LogUtils2.log("checkWorster: $worstID, $worstPosition")
        mLastWorsterID = worstID
        if (worstPosition == -1) return
        (getViewByPosition(worstPosition, R.id.item_chatroom_seat_iv_pk_bester) as ImageView?)?.apply {
            if (this.visibility == View.VISIBLE) {
                mLastWorsterID = worstID
                return
            }
        }
        (getViewByPosition(worstPosition, R.id.item_chatroom_seat_iv_pk_worster) as ImageView?)?.apply {
            this.visibility = View.VISIBLE
        }
        mLastWorsterID = worstID
    }

    /**
     * Returns the highest scorer among the director and the seated users, or -1 when there is no
     * PK state or the status is 2. Only a strictly higher score replaces the candidate, so a tie
     * keeps the director or the earlier seat. Example: director 5 with 10, then seats 7 and 9 with
     * 20 each, gives 7.
     */
    fun getBesterID(director: SyUserBean?): Int {
        if (mPKListBean == null) return -1

        if (mPKListBean!!.status == 2) return -1 // 此时已结束

        var bestID = director?.userid ?: -1
        val seats = getData()
        for (seat in seats) {
            val user = seat.user
            if (user != null) {
                // With no director, the candidate's score counts as Int.MIN_VALUE, so the first
                // occupied seat always takes over; a known id without an entry counts as 0.
                val bestScore = mPKData[bestID] ?: if (bestID == -1) Int.MIN_VALUE else 0
                val curScore = mPKData[user.userid] ?: 0
                if (curScore > bestScore) {
                    bestID = user.userid
                }
            }
        }
        return bestID
    }

    /**
     * Mirror of getBesterID for the lowest score, and scores can be negative. Example: director
     * unscored (0), then seats 7 with -3 and 9 with 4, gives 7; if every score is 0, the director
     * is kept.
     */
    fun getWorsterID(director: SyUserBean?): Int {
        if (mPKListBean == null) return -1

        if (mPKListBean!!.status == 2) return -1 // 此时已结束

        var worstID = director?.userid ?: -1
        val seats = getData()
        for (seat in seats) {
            val user = seat.user
            if (user != null) {
                // Int.MAX_VALUE for a missing director lets the first occupied seat become the
                // candidate.
                val worstScore = mPKData[worstID] ?: if (worstID == -1) Int.MAX_VALUE else 0
                val curScore = mPKData[user.userid] ?: 0
                if (curScore < worstScore) {
                    worstID = user.userid
                }
            }
        }
        return worstID
    }

}
