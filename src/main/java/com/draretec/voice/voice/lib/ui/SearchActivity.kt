/*
 * A search screen that takes user input and shows either saved search history or matching users,
 * with loading done by SearchPresenter. initView attaches this view to the presenter, builds the
 * input handlers and both lists, and then asks for history. The presenter answers through
 * showHistory, showSearchResultData, showLoading and finishLoading. The two show methods switch
 * visibility between the history container, the result container and empty_view, so history and
 * results are never visible together.
 */
package com.draretec.voice.voice.lib.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.SearchHistoryAdapter
import com.draretec.voice.voice.lib.adapter.SearchResultAdapter
import com.draretec.voice.voice.lib.ui.contact.SearchContact
import com.draretec.voice.voice.lib.ui.presenter.SearchPresenter
import kotlinx.android.synthetic.main.activity_search.*

@Route(path = "/voice/SearchActivity")
class SearchActivity : BaseMVPActivity<SearchPresenter>(), SearchContact.View {

    override fun provideLayout() = R.layout.activity_search

    override fun initView() {
        super.initView()
        // The view is attached first so that the presenter's callbacks, including the one
        // triggered by loadHistory below, have a view to reach.
        getMPresenter()?.attachView(this)

        initSearchInput()
        initHistoryList()
        initSearchResultList()
        // This runs after initHistoryList because showHistory casts search_history_list.adapter to
        // SearchHistoryAdapter, and that adapter must already be set.
        getMPresenter()?.loadHistory()
    }

    private fun initSearchInput() {
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The clear button is visible only while the field has text, so deleting the last
            // character hides it.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    close.visibility = View.VISIBLE
                } else {
                    close.visibility = View.GONE
                }
            }
        })

        et_input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//判断软键盘是否为搜索
                if (!et_input.text.isEmpty()) {
                    val input = et_input.text.trim().toString()
                    getMPresenter()?.requestSearchList(input)
                    hideKeyboard()
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }

        btn_close.setOnClickListener { finish() }
        // Emptying the field and reloading history sends the screen back to the history view
        // through showHistory.
        close.setOnClickListener {
            et_input.setText("")
            getMPresenter()?.loadHistory()
        }

        et_input.requestFocus()
        showKeyboard()
    }

    private fun showKeyboard() {
        val inputManager = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's current state, so this call opens it only if it is
        // hidden.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The decor view's window token hides the keyboard no matter which view holds focus.
        imm.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
    }

    // History is always hidden here. An empty list shows empty_view in place of the result
    // container.
    override fun showSearchResultData(data: List<SyUserBean>) {
        val adapter = search_result_list.adapter as SearchResultAdapter
        adapter.setNewData(data)

        if (data.isEmpty()) {
            empty_view.visibility = View.VISIBLE
            search_result_container.visibility = View.GONE
        } else {
            search_result_container.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }

        search_history_container.visibility = View.GONE
    }

    private fun initHistoryList() {
        search_history_list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        search_history_list.addItemDecoration(
            CommonUtil.getRecyclerViewDivider(this, R.drawable.im_divider_08000000_line))
        search_history_list.adapter = SearchHistoryAdapter(emptyList())
            .apply {
                // Tapping a history entry places it in the field with the cursor at the end, then
                // runs the same search as the keyboard action, without trimming.
                setOnItemClickListener { adapter, view, position ->
                    val tag = adapter.data[position].toString()
                    et_input.setText(tag)
                    et_input.setSelection(tag.length)
                    getMPresenter()?.requestSearchList(tag)
                    hideKeyboard()
                }
            }

        delete_history.setOnClickListener {
            getMPresenter()?.clearHistory()
        }
    }

    private fun initSearchResultList() {
        search_result_list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        search_result_list.addItemDecoration(
            CommonUtil.getRecyclerViewDivider(this, R.drawable.im_divider_08000000_line))
        search_result_list.adapter =SearchResultAdapter(emptyList())
            .apply {
                // Clicks are routed by the child view's id. im_concern_content opens the person
                // home page with the user id, and im_ll_online_in_room passes the streamer's room
                // id to the voice service.
                setOnItemChildClickListener { adapter, view, position ->
                    LogUtils2.debug("setOnItemChildClickListener ${view.id}  $position")
                    val data = adapter.data[position] as SyUserBean
                    //进入主播个人主页
                    when (view.id) {
                        R.id.im_concern_content -> {
                            // The object that ARouter returns is used only if it is a
                            // BaseFragment, and otherwise the click does nothing. Only its class
                            // name is passed on, and the host activity builds the page from that
                            // name and the bundle.
                            val fragment = ARouter.getInstance().build("/voice/PersonHomeFragment").navigation()
                            if (fragment is BaseFragment) {
                                val bundle = Bundle().apply {
                                    putInt(CommonConstants.PERSON_KEY_USER_ID, data.userid)
                                }
                                BaseFragmentActivity.startWithArguments(this@SearchActivity, fragment.javaClass.name, bundle)
                            }
                        }
                        R.id.im_ll_online_in_room -> {
                            LogUtils2.debug(" goLiveRoom " + data.userid)
                            val profileFragment = ARouter.getInstance().build("/voice/chatRoom").navigation()

                            if (profileFragment is VoiceService) {
                                profileFragment.loadRoomFromConcern(data.streamer_roomid, "concern")
                            }
                        }
                    }

                }
            }
    }

    // Null or empty history hides the history container. empty_view is hidden only when history is
    // shown, so with no history it keeps whatever state it had before. Results are always hidden.
    override fun showHistory(history: List<String>?) {
        val adapter = search_history_list.adapter as SearchHistoryAdapter
        adapter.setNewData(history)
        if (history.isNullOrEmpty()) {
            search_history_container.visibility = View.GONE
        } else {
            search_history_container.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }
        search_result_container.visibility = View.GONE
    }

    override fun showLoading(withContent: Boolean) {
        mStateLayout.showLoading(withContent)
    }

    // After loading, the content is shown again and focus returns to the input field.
    override fun finishLoading() {
        mStateLayout.showContent()
        inputRequestFocus()
    }

    private fun inputRequestFocus() {
        et_input.requestFocus()
    }
}
