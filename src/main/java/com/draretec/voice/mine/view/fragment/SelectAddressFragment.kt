/*
 * Shows points of interest near a location supplied by the host and lets the user pick one, with
 * keyword search and paging. initView wires the list, the search box, the clear button and the
 * retry action, then starts a first search with an empty keyword. Every search goes through
 * searchPoiFor, which runs an asynchronous AMap POI query; its listener either replaces the list
 * (page 1) or appends to it (later pages). The callback must be set before the view is built,
 * because both the first search and each choice use it. Choosing an item returns its title through
 * the callback and pops this fragment.
 */
package com.draretec.voice.mine.view.fragment

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.baselib.widget.StateLayout
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.NearAddressAdapter
import com.draretec.voice.voice.lib.constant.MineConstant
import kotlinx.android.synthetic.main.layout_show_near_address.*

@Route(path = "/mine/SelectAddressFragment")
class SelectAddressFragment : BaseFragment() {

    override fun provideLayout(): Int {
        return R.layout.layout_show_near_address
    }

    // Last submitted search text. Load-more and retry reuse it, and the text watcher compares the
    // box against it.
    private var keyword: String = ""
    private var callback: Callback? = null
    // Page of the most recent request. Load-more increments it, and searchPoiFor overwrites it
    // with the page it is asked for.
    var currPage: Int = 1

    override fun initView(rootView: View) {
        initTitle()

        list.layoutManager =
            LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        list.addItemDecoration(
            CommonUtil.getRecyclerViewDivider(
                activity!!,
                R.drawable.im_divider_08000000_line
            )
        )

        // The adapter starts empty and is filled by the search listener. A tap hands the POI title
        // to the callback and closes the fragment at once.
        list.adapter = NearAddressAdapter(listOf()).apply {
            setOnItemClickListener { _, _, position ->
                val poiItem = getItem(position)
                if (poiItem != null) {
                    callback?.onSelectAdressClick(poiItem.title)
                    mActivity.supportFragmentManager.popBackStackImmediate()
                }
            }
            // Asks for the next page with the stored keyword. For example, after page 1 has
            // loaded, currPage becomes 2 and searchPoiFor requests page 2.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                currPage++
                searchPoiFor(keyword, currPage)
            }, list)
        }

        //通过EditText的文本判断是否显示右边的删除按钮
        et_input.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    //判断缓存的值和当前变化后的值是否相同.相同不处理
                    if (keyword == editable.toString()) {
                        return
                    }
                    // The clear button is shown only while the box holds text.
                    if (editable != null && editable.length > 0) {
                        close.setVisibility(View.VISIBLE)
                    } else {
                        close.setVisibility(View.GONE)
                    }
                }
            }
        )

        //监听软键盘的搜索按钮
        et_input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, action: Int, event: KeyEvent?): Boolean {
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    // Nothing happens for an empty box. Text of only spaces trims to "", which
                    // falls back to the nearby search with no keyword.
                    if (et_input.getText().length > 0) {
                        keyword = et_input.getText().toString().trim()
                        if (keyword.length > 0) {
                            searchPoiFor(keyword, 1)
                        } else {
                            searchPoiFor("", 1)
                        }
                        hideKeyboard()
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false
            }
        })

        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // setText runs before keyword is reset, so the watcher compares "" with the old
                // keyword. When the old keyword was not empty, the two differ and the button is
                // hidden.
                et_input.setText("")
                keyword = ""
                searchPoiFor("", 1)
            }
        })

        // An empty keyword means searchPoiFor limits results to a 20 km circle around the location
        // rather than matching text.
        searchPoiFor("", 1)

        stateLayout.setCallback(object : StateLayout.StateCallback {
            // With no callback or no location, the user is told to locate again and the fragment
            // is popped. The search below is still issued, with the current keyword from page 1.
            override fun onRetry() {
                if (callback != null) {
                    if (callback?.getCurrentLocation() == null) {
                        ToastUtils2.showToast("请重新获取定位信息")
                        mActivity.supportFragmentManager.popBackStackImmediate()
                    }
                } else {
                    ToastUtils2.showToast("请重新获取定位信息")
                    mActivity.supportFragmentManager.popBackStackImmediate()
                }
                searchPoiFor(keyword, 1)
            }

        })
    }


    private fun hideKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    // Assumes the host activity is a BaseFragmentActivity; the cast throws otherwise. Hides the
    // right-hand title text and makes the left button pop this fragment.
    private fun initTitle() {
        val titleLayout = (activity as BaseFragmentActivity).getTitleLayout()
        titleLayout.findViewById<TextView>(R.id.right_text)?.apply {
            visibility = View.GONE
            setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        }

        titleLayout.setOnLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mActivity.supportFragmentManager.popBackStackImmediate()
            }
        })

        titleLayout.setTitle("选择地址")
    }

    // The loading view is shown only for page 1, so loading extra pages does not cover the list
    // already shown.
    private fun searchPoiFor(keyword: String, currPage: Int) {
        this.currPage = currPage
        if (currPage == 1) {
            stateLayout.showLoading()
        }
        val location = callback?.getCurrentLocation()
        if (location != null) {

            val query =
                PoiSearch.Query(keyword, "120300|141200|120200|060111|160100|050000", location.cityCode)
            // keyWord表示搜索字符串，

            // 第二个参数表示POI搜索类型，二者选填其一，

            // 第三个参数表示POI搜索区域

            query.pageSize = MineConstant.ADDRESS_PER_COUNT

            // Pages are numbered from 1 here, matching currPage.
            query.pageNum = currPage
            val poiSearch = PoiSearch(context, query)
            // Only a keyword-less search is bounded, with a radius of 20000 m. Keyword searches
            // are limited by the city code alone, and both kinds are sorted by distance from the
            // location.
            if (keyword.length == 0) {
                poiSearch.setBound(PoiSearch.SearchBound(LatLonPoint(location.latitude, location.longitude), 20000))
            }
            query.isDistanceSort = true
            query.setLocation(LatLonPoint(location.latitude, location.longitude))
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(result: PoiResult?, code: Int) {
                    // The answer can arrive after the fragment's view is destroyed. The synthetic
                    // view references would then be unusable, so the result is dropped.
                    if (view == null) return
                    // Only code 1000 is treated as success; any other code shows an error state.
                    if (code == 1000) {
                        stateLayout.showContent()
                        if (result != null) {
                            val pois = result.pois
                            // This is the page captured by this request, not the field, so each
                            // response is placed by the page it asked for.
                            if (currPage == 1) {
                                setNewAddressList(pois)
                            } else {
                                addNewAddressList(pois)
                            }
                            // A page shorter than the page size is taken as the last one. For
                            // example, with a page size of 20, a page of 7 stops further load-more
                            // calls.
                            if (pois.size < MineConstant.ADDRESS_PER_COUNT) {
                                (list.adapter as NearAddressAdapter).loadMoreEnd()
                            }
                        }
                    } else {
                        // Errors are worded differently for no network and for any other failure.
                        if (NetworkUtils2.isNetworkAvailable()) {
                            stateLayout.showError("获取地址失败,请重试")
                        } else {
                            stateLayout.showError(mActivity.resources.getString(R.string.netError_noNet))
                        }
                    }
                }

                override fun onPoiItemSearched(item: PoiItem?, rcode: Int) {

                }
            })
            poiSearch.searchPOIAsyn()
        } else {
            // Without a location no query is sent; the error state replaces the loading view.
            if (NetworkUtils2.isNetworkAvailable()) {
                stateLayout.showError("获取定位失败,请重试")
            } else {
                stateLayout.showError(mActivity.resources.getString(R.string.netError_noNet))
            }
        }
    }

    // Replaces the whole list, used for page 1. A short first page also ends paging straight away.
    fun setNewAddressList(newAddressList: List<PoiItem>) {
        if (newAddressList.size < MineConstant.ADDRESS_PER_COUNT) {
            (list.adapter as NearAddressAdapter).loadMoreEnd()
        }
        (list.adapter as NearAddressAdapter).setNewData(newAddressList)
        (list.adapter as NearAddressAdapter).notifyDataSetChanged()
    }

    // Appends a later page. loadMoreComplete lets the adapter fire load-more again, unless
    // loadMoreEnd already ended paging.
    fun addNewAddressList(newAddressList: List<PoiItem>) {
        if (newAddressList.size < MineConstant.ADDRESS_PER_COUNT) {
            (list.adapter as NearAddressAdapter).loadMoreEnd()
        }
        (list.adapter as NearAddressAdapter).addData(newAddressList)
        (list.adapter as NearAddressAdapter).loadMoreComplete()
        (list.adapter as NearAddressAdapter).notifyDataSetChanged()
    }

    // Must be called before the fragment's view is created, since initView's first search reads
    // the location through it.
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    // Implemented by the host: it supplies the location that anchors every search and receives the
    // chosen POI title.
    interface Callback {
        fun getCurrentLocation(): AMapLocation
        fun onSelectAdressClick(address: String)
    }

}
