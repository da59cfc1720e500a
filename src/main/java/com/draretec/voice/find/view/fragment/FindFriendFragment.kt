/*
 * Shows the cards of the find tab and forwards the card adapter's callbacks to
 * FindFriendPresenter. initView attaches the view and asks for the first cards. The first
 * showMatch creates FindCardAdapter and hands it to TinderStackLayout, which shows a card at once;
 * later results are appended with addData, and the stack takes them in when it has handed out the
 * rest. The empty view appears whenever the stack shows no card, with either the empty or the
 * error text. Voice playback follows visibility: it starts when the tab becomes visible, stops on
 * pause and is released on destroy.
 */
package com.draretec.voice.find.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.find.R
import com.draretec.voice.find.adapter.FindCardAdapter
import com.draretec.voice.find.bean.FindFriendBean
import com.draretec.voice.find.contact.FindFriendContact
import com.draretec.voice.find.presenter.FindFriendPresenter
import com.draretec.voice.find.view.layout.TinderStackLayout

/**
 * Tab 1 of the main screen: other users' voice cards from the server, one at a time; follow, say
 * hi, next card. The adapter is made with the first cards; later ones are queued into it.
 */
class FindFriendFragment : BaseMVPFragment<FindFriendPresenter>(), FindFriendContact.View, FindCardAdapter.Callback {

    /**
     * Created only by the first showMatch, so every other use checks isInitialized first.
     */
    lateinit var mAdapter: FindCardAdapter

    /**
     * Lazy, so the view is looked up only on first use, after the layout exists.
     */
    private val mStackLayout by lazy { findViewById2<TinderStackLayout>(R.id.find_friend_stack) }
    private val mEmptyView by lazy { findViewById2<TextView>(R.id.find_friend_empty) }

    override fun provideLayout(): Int = R.layout.find_fragment_find_friend

    override fun initView(rootView: View) {
        // Attached before getMatch, so the presenter has a view to answer to.
        mPresenter?.attachView(this)
        // next returns whether a card is shown, and that result drives the empty view.
        findViewById2<View>(R.id.find_friend_next).setOnClickListener { showCard(mStackLayout.next()) }
        findViewById2<View>(R.id.find_friend_my_voice).setOnClickListener { RouterHelper.navigate("/mate/MateMyVoiceActivity") }
        mPresenter?.getMatch()
    }

    private fun showCard(shown: Boolean) {
        mEmptyView.visibility = if (shown) View.GONE else View.VISIBLE
    }

    override fun showMatch(list: List<FindFriendBean>) {
        if (::mAdapter.isInitialized) {
            mAdapter.addData(list)
        } else {
            mAdapter = FindCardAdapter(activity2, list, this)
            // The empty text is set once the first result arrives; a later showError replaces it.
            mEmptyView.setText(R.string.find_friend_empty)
            mStackLayout.setAdapter(mAdapter)
            // setAdapter has already called next, which adds a card when there is one, so the
            // child count tells whether one is shown.
            showCard(mStackLayout.childCount > 0)
        }
    }

    override fun showError() {
        mEmptyView.setText(R.string.find_friend_error)
        // A failure keeps a card that is already shown and otherwise shows the error text.
        showCard(mStackLayout.childCount > 0)
    }

    override fun updateFollow(uid: Int, isConcern: Boolean) {
        // A follow result that arrives before any cards is dropped.
        if (::mAdapter.isInitialized) mAdapter.changeConcern(uid, isConcern)
    }

    /**
     * The adapter asks for more cards here, and the answer is appended in showMatch.
     */
    override fun onGetData() {
        mPresenter?.getMatch()
    }

    override fun onSayHi(id: Int) {
        mPresenter?.sayHi(id)
    }

    override fun onConcern(id: Int, isConcern: Boolean) {
        // isConcern is the current state, so a followed user is unfollowed and any other user is
        // followed.
        if (isConcern) mPresenter?.deleteConcern(id) else mPresenter?.addConcern(id)
    }

    override fun onClickUserImage(id: Int) {
        (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.apply {
            val bundle = Bundle()
            bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, id)
            BaseFragmentActivity.startWithArguments(this@FindFriendFragment.activity2, javaClass.name, bundle)
        }
    }

    override fun onVisibleToUser() {
        if (::mAdapter.isInitialized) mAdapter.startPlayVoice()
    }

    override fun onPause() {
        super.onPause()
        if (::mAdapter.isInitialized) mAdapter.stopPlayVoice()
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the adapter is still in hand.
        if (::mAdapter.isInitialized) mAdapter.releasePlayer()
        super.onDestroy()
    }
}
