/*
 * Shows room types as tabs over a pager. initView sets up the state layout with a retry action,
 * shows the back button according to mShowBack, and links the tabs to the pager. It then calls
 * refresh, which asks the presenter for the types, the create-room right and the notices.
 * showRoomType builds a new RoomHomeAdapter on the child fragment manager each time and reattaches
 * the tabs. The presenter's loading and error callbacks drive the state layout.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.support.v4.view.ViewPager
import android.view.View
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RoomHomeAdapter
import com.draretec.voice.voice.lib.bean.RoomTypeListResult
import com.draretec.voice.voice.lib.ui.contact.RoomHomeContact
import com.draretec.voice.voice.lib.ui.presenter.RoomHomePresenter
import com.flyco.tablayout.SlidingTabLayout

/**
 * The Rooms tab of the main screen: the room types (RoomHomePresenter.getRoomType) as tabs over a
 * pager of their room lists (RoomHomeAdapter: a RoomListFragment each, the order hall for the order
 * type), the create-room entry when the user may create one, and a back button when the host app
 * opened it (setShowBack).
 */
class RoomHomeFragment : BaseMVPFragment<RoomHomePresenter>(), RoomHomeContact.View {

    /**
     * Read only in initView, so setShowBack must come before the view is created.
     */
    private var mShowBack = false

    /**
     * Lazy lookups that throw if read before the view exists.
     */
    private val mTabs by lazy { view!!.findViewById<SlidingTabLayout>(R.id.room_home_tabs) }
    private val mPager by lazy { view!!.findViewById<ViewPager>(R.id.room_home_pager) }
    private val mBack by lazy { view!!.findViewById<View>(R.id.room_home_back) }
    private val mCreate by lazy { view!!.findViewById<View>(R.id.room_home_create) }

    /** Set before the fragment is shown: whether a back button closes the screen. */
    fun setShowBack(showBack: Boolean) {
        mShowBack = showBack
    }

    override fun provideLayout(): Int = R.layout.fragment_room_home

    override fun initView(rootView: View) {
        mPresenter?.attachView(this)
        // Taken from this layout's own view and assigned to the base-class field before any state
        // call.
        stateLayout = rootView.findViewById(R.id.room_home_state)
        stateLayout.setCallback(object : StateLayout.StateCallback {
            override fun onRetry() {
                refresh()
            }
        })
        mBack.visibility = if (mShowBack) View.VISIBLE else View.GONE
        mBack.setOnClickListener { activity?.finish() }
        // Selecting a tab moves the pager; setViewPager in showRoomType links the two the other
        // way.
        mTabs.setOnTabSelectListener(TabToPagerListener(mPager))
        refresh()
    }

    /** Fetches the room types again (and with them every list), the create-room right and the notices. */
    fun refresh() {
        mPresenter?.getRoomType()
        mPresenter?.checkCreateEnable()
        mPresenter?.getRoomAlert()
    }

    /** The order view asks for the tabs anew (e.g. after an order changed the room types). */
    fun refreshRoomHomeFragment() {
        refresh()
    }

    override fun showRoomType(data: List<RoomTypeListResult>) {
        // A fresh adapter replaces the old one on every refresh, so every list page is rebuilt
        // from the new types.
        mPager.adapter = RoomHomeAdapter(childFragmentManager, data, this)
        // Keeps one page on each side of the current one alive.
        mPager.offscreenPageLimit = 1
        mTabs.setViewPager(mPager)
        showContent()
    }

    override fun showCreateRoom() {
        mCreate.visibility = View.VISIBLE
    }

    override fun hideCreateRoom() {
        mCreate.visibility = View.GONE
    }

    override fun loading() {
        stateLayout.showLoading()
    }

    override fun hideLoading() {
        stateLayout.showContent()
    }

    override fun showContent() {
        stateLayout.showContent()
    }

    override fun error(error: StateLayout.Error) {
        stateLayout.showError(getString(R.string.room_list_data_error), error)
    }

    override fun errorNoNet() {
        // No text is given for the network error; the state layout's network mode covers it.
        stateLayout.showError("", StateLayout.Error.NETWORK_UNAVILABLE)
    }

    override fun errorNoData() {
        stateLayout.showError(getString(R.string.room_list_data_null), StateLayout.Error.DATA_NULL)
    }
}
