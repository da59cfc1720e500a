/*
 * The presenter loads pages of users and hands them to showUsers, which copies them into mUsers,
 * the same list the adapter was built over. mManageType is fixed from the intent and chooses the
 * title, whether the add row and total appear, and which list every request asks for. A delete or
 * add goes through the presenter. A successful delete reloads the list from its first page and
 * sets RESULT_OK.
 */
package com.draretec.voice.voice.lib.ui

import android.app.Activity
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.RoomBean
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.TitleLayout
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.ActionResult
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RoomManageListAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.dialog.RoomManagerDialog
import com.draretec.voice.voice.lib.ui.contact.RoomManageContact
import com.draretec.voice.voice.lib.ui.presenter.RoomManagePresenter
import com.draretec.voice.voice.lib.utils.ApiErrorUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * A room's managed users, opened from RoomInfoActivity with the manage type
 * (RoomConstants.ROOM_KEY_MANAGE_TYPE) and the room (ROOM_KEY_INTENT_BEAN): its admins
 * (ROOM_INFO_MANAGE_CODE, where the host also adds one by user id, RoomManagerDialog), its muted users
 * (ROOM_INFO_NAME) or its removed users, the blacklist (ROOM_INFO_NOTICE). Each row's delete
 * button drops the admin or lifts the mute or removal.
 */
@Route(path = "/voice/RoomInfoManageActivity")
class RoomInfoManageActivity : BaseMVPActivity<RoomManagePresenter>(), RoomManageContact.View {

    /**
     * The admin list is the default when the intent has no manage type.
     */
    private var mManageType = RoomConstants.ROOM_INFO_MANAGE_CODE
    /**
     * Assigned in initView; reading it earlier throws.
     */
    private lateinit var mRoomBean: RoomBean
    private val mUsers = mutableListOf<SyUserBean>()
    /**
     * The adapter is bound to this exact list instance, so showUsers changes mUsers in place and
     * never replaces it.
     */
    private val mAdapter = RoomManageListAdapter(mUsers)

    private val titleBar by lazy { findViewById<TitleLayout>(R.id.title_view) }
    private val totalView by lazy { findViewById<TextView>(R.id.room_manage_total) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.room_manage_recyclerview) }

    override fun provideLayout(): Int = R.layout.activity_room_info_manage

    override fun initView() {
        super.initView()
        // The view is attached before the first request below, so the results have somewhere to
        // go.
        getMPresenter()?.attachView(this)
        mManageType = intent.getIntExtra(RoomConstants.ROOM_KEY_MANAGE_TYPE, RoomConstants.ROOM_INFO_MANAGE_CODE)
        // The cast throws when the extra is missing or is not a RoomBean, so callers must put the
        // room under ROOM_KEY_INTENT_BEAN.
        mRoomBean = intent.getParcelableExtra<Parcelable>(RoomConstants.ROOM_KEY_INTENT_BEAN) as RoomBean
        titleBar.setRightLayoutVisibility(View.INVISIBLE)
        titleBar.setOnLeftClickListener(View.OnClickListener { finish() })
        // ROOM_INFO_NAME gives the mute title, ROOM_INFO_NOTICE the removal title, and every other
        // value, including the default, the admin title.
        titleBar.setTitle(getString(when (mManageType) {
            RoomConstants.ROOM_INFO_NAME -> R.string.room_manage_title_silence
            RoomConstants.ROOM_INFO_NOTICE -> R.string.room_manage_title_goout
            else -> R.string.room_manage_title_admin
        }))
        val isAdminList = mManageType == RoomConstants.ROOM_INFO_MANAGE_CODE
        // The add row and the total appear only for the admin list; the add listener below is set
        // in every case but is reachable only there.
        findViewById<View>(R.id.room_manage_add_layout).visibility = if (isAdminList) View.VISIBLE else View.GONE
        totalView.visibility = if (isAdminList) View.VISIBLE else View.GONE
        findViewById<View>(R.id.room_manage_add).setOnClickListener { showAddDialog() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(recyclerView)
        // Each load-more asks for the next page with the same room id and manage type.
        mAdapter.setOnLoadMoreListener({ getMPresenter()?.getMoreRoomManageList(mRoomBean.id, mManageType) }, recyclerView)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.manager_tv_delete && position < mUsers.size) delete(mUsers[position])
        }
        getMPresenter()?.getRoomManageList(mRoomBean.id, mManageType)
    }

    /** The host adds an admin by user id (RoomManagerDialog); the dialog stays open on a bad id. */
    private fun showAddDialog() {
        val dialog = RoomManagerDialog(this)
        dialog.setCallback(object : RoomManagerDialog.Callback {
            override fun onAddClick(uid: String) {
                // " 123 " gives 123. Empty text, "12a" or a number beyond Int range gives null,
                // which shows the toast and leaves the dialog open.
                val id = uid.trim().toIntOrNull()
                if (id == null) {
                    ToastUtils2.showToast(getString(R.string.room_manage_input_id))
                } else {
                    getMPresenter()?.roomAdminerAdd(mRoomBean.id, id)
                    // The dialog closes as soon as the request is sent, and no add result is shown
                    // on this screen.
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    private fun delete(user: SyUserBean) {
        getMPresenter()?.roomManageDelete(mRoomBean.id, user.userid, mManageType, object : Observer<HttpResponse<ActionResult>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: HttpResponse<ActionResult>) {
                // Only a success response sets RESULT_OK, so RoomInfoActivity knows something
                // changed, and reloads from the first page; an unsuccessful response changes
                // nothing.
                if (t.isSuccess()) {
                    setResult(Activity.RESULT_OK)
                    getMPresenter()?.getRoomManageList(mRoomBean.id, mManageType)
                }
            }

            override fun onError(e: Throwable) {
                // ApiErrorUtils turns an ApiException into its message; any other error shows its
                // raw message, which may be null.
                ToastUtils2.show(if (e is ApiException) ApiErrorUtils.getErrorMessage(e) else e.message)
            }

            override fun onComplete() {}
        })
    }

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showUsers(users: List<SyUserBean>, hasMore: Boolean) {
        // The presenter may pass mUsers itself, for example after appending a page. Clearing then
        // would empty the very list being copied, so the copy is skipped.
        if (users !== mUsers) {
            mUsers.clear()
            mUsers.addAll(users)
        }
        mAdapter.setNewData(mUsers)
        // Ends the current load-more, and when no page is left, loadMoreEnd stops the footer from
        // asking again.
        mAdapter.loadMoreComplete()
        if (!hasMore) mAdapter.loadMoreEnd()
    }

    override fun showTotal(total: Int) {
        totalView.text = getString(R.string.room_manage_total, total)
    }

    /**
     * The screen closes right after the toast.
     */
    override fun showNoPermission() {
        ToastUtils2.showToast(getString(R.string.room_manage_no_permission))
        finish()
    }
}
