/*
 * Feeds friend cards to a stacked swipe layout. Cards are handed out from mData by a moving index.
 * Pages from addData wait in mReadyData until addView swaps them in and resets the index. Each
 * getView builds a new card and asks the callback for more data near the end. The adapter also
 * tracks the current card to start, pause or release its voice playback.
 */
package com.draretec.voice.find.adapter

import android.content.Context
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.find.view.layout.FindFriendCardView
import com.draretec.voice.find.view.layout.TinderStackLayout

class FindCardAdapter constructor(var context: Context, list: List<FindFriendBean>, private var mCallback: Callback) : TinderStackLayout.BaseCardAdapter {


    interface Callback :
            FindFriendCardView.Callback {

        fun onGetData()

    }

    private var mCurrentView: FindFriendCardView? = null

    /**
     * New items stay buffered and are not shown until addView runs.
     */
    fun addData(list: List<FindFriendBean>) {
        mReadyData.addAll(list)
    }

    override fun addView() {
        // Any cards in mData not yet handed out are dropped when the buffer replaces them.
        mData.clear()
        mData.addAll(mReadyData)
        mReadyData.clear()
        index = 0
    }

    /**
     * Position of the next card to build, equal to the number of cards built since the last reset.
     */
    private var index = 0

    private var mData = mutableListOf<FindFriendBean>()
    private var mReadyData = mutableListOf<FindFriendBean>()

    init {
        mData.addAll(list)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getView(): FindFriendCardView? {
        // Returns null once every card in mData has been built.
        if (index > mData.size - 1) {
            return null
        }
        val view = FindFriendCardView(context)
        view.setCallback(mCallback)
        view.setData(mData[index])
        index++

        // ask for more data when fewer than 3 cards are left
        if (mData.size - index < 3) {
            // With 10 cards, building the eighth leaves 2, so this fires, and it fires again on
            // every later call.
            mCallback.onGetData()
        }


        return view
    }

    fun setCallback(mCallback: Callback) {
        this.mCallback = mCallback
    }

    /**
     * These calls act only on the current card and do nothing before setCurrentView has run.
     */
    fun stopPlayVoice() {
        mCurrentView?.pausePlay()
    }

    fun startPlayVoice() {
        mCurrentView?.startPlay()
    }

    fun releasePlayer() {
        mCurrentView?.releasePlayer()
    }

    fun changeConcern(uid: Int, isConcern: Boolean) {
        mCurrentView?.changConcern(uid, isConcern)
    }

    override fun setCurrentView(mCurrentView: FindFriendCardView) {
        // The first card is only stored and does not start playing; each later card releases the
        // previous player and starts its own.
        if (this.mCurrentView == null) {
            this.mCurrentView = mCurrentView
        } else {
            this.mCurrentView?.releasePlayer()
            this.mCurrentView = mCurrentView
            this.mCurrentView?.startPlay()
        }
    }
}
