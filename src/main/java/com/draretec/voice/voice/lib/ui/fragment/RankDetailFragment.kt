/*
 * Shows one ranking list of top users in a podium and a scrolling list, chosen by an integer type
 * and a room id taken from the fragment arguments. initView and setUserVisibleHint each set one of
 * two flags, and lazyLoad fetches through the presenter only once both are set. Types below 6 use
 * getRankDetail; types 6 and up use getFansRankDetail and page through loadMoreRankDetail. The
 * presenter answers through onResult or onPersonFansResult, which put the first three users on the
 * podium and the rest into mData for the adapter. Tapping a podium place or a list row opens that
 * user's profile.
 */
package com.draretec.voice.voice.lib.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.CommonUtil
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.gift.lib.bean.TopUserBean
import com.draretec.voice.gift.lib.bean.TopUserBeanList
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.RankDetailTopUserAdapter
import com.draretec.voice.voice.lib.constant.RoomConstants
import com.draretec.voice.voice.lib.ui.contact.RankDetailContact
import com.draretec.voice.voice.lib.ui.presenter.RankDetailPresenter
import com.draretec.voice.voice.lib.utils.ActionGuard
import com.draretec.voice.voice.lib.widget.CustomLoadMoreView
import com.draretec.voice.voice.lib.widget.TopRankDescLayout

@Route(path = "/voice/RankDetailFragment")
class RankDetailFragment : BaseMVPFragment<RankDetailPresenter>(), RankDetailContact.View {

    /** The fragment's view (the state layout around the content). */
    private val mRootView: View
        get() = view!!
    companion object {
        /**
         * Keeps the type in the arguments so initView can read it back after the system recreates
         * the fragment. The room id key is not set here, so Id stays "" unless the caller adds it
         * to the arguments.
         */
        fun newInstance(type: Int): BaseFragment {
            val bundle = Bundle()
            bundle.putInt("rank_list_type", type)
            val fragment = RankDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read in initView. It picks the fetch call, the podium style, the empty text and whether
     * paging is on.
     */
    private var type: Int = 0
    /**
     * Set by initView. Cleared by lazyLoad after one fetch, so a later visibility change alone
     * cannot fetch again until the view is rebuilt.
     */
    private var isUIVisible: Boolean = false
    /**
     * Set or cleared by setUserVisibleHint, and also cleared by lazyLoad after a fetch.
     */
    private var isViewCreated: Boolean = false
    /**
     * Each of these getters runs findViewById on every access, so it only works between view
     * creation and onDestroyView.
     */
    private val recyclerView get() = mRootView.findViewById<RecyclerView>(R.id.voice_rank_recycler_view)
    private var mEmptyTextView: TextView? = null
    private val rankDescLayout1 get() = mRootView.findViewById<TopRankDescLayout>(R.id.voice_rank_desc_1)
    private val rankDescLayout2 get() = mRootView.findViewById<TopRankDescLayout>(R.id.voice_rank_desc_2)
    private val rankDescLayout3 get() = mRootView.findViewById<TopRankDescLayout>(R.id.voice_rank_desc_3)
    private val rankLayout1 get() = mRootView.findViewById<RelativeLayout>(R.id.voice_rank_rl_1)
    private val rankLayout2 get() = mRootView.findViewById<RelativeLayout>(R.id.voice_rank_rl_2)
    private val rankLayout3 get() = mRootView.findViewById<RelativeLayout>(R.id.voice_rank_rl_3)
    private val imageView1 get() = mRootView.findViewById<ImageView>(R.id.voice_rank_iv_1_bg)

    private var Id: String = ""
    /**
     * Backs the adapter. showOtherUsers replaces its contents, and showPersonFansList appends to
     * them.
     */
    protected val mData: MutableList<TopUserBean> = ArrayList()
    /**
     * Built while type is still 0, because initView has not run yet. showOtherUsers later copies
     * the real type into the adapter.
     */
    private var adapter: RankDetailTopUserAdapter= RankDetailTopUserAdapter(mData, type)
    /**
     * Indexed by the type minus an offset in initViewAboutBg. Types 3, 4 and 5 map to indexes 0, 1
     * and 2, as do types 6, 7 and 8.
     */
    private val textList = arrayOf(
            "今天",
            "本周",
            ""
    )

    override fun provideLayout(): Int = R.layout.layout_fragment_rank_detail_fragment

    override fun initView(rootView: View) {
        arguments?.let {
            type = it.getInt("rank_list_type")
            Id = it.getString(RoomConstants.ROOM_KEY_ROOM_ID,"")
        }
        mPresenter?.attachView(this)
        mEmptyTextView = findViewById2(R.id.empty_view)
        // Runs after mEmptyTextView is found, because initViewAboutBg sets that view's color and
        // text.
        initViewAboutBg()

        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        isUIVisible = true
        // If setUserVisibleHint(true) arrived earlier, this call starts the fetch. Otherwise the
        // later visibility call starts it.
        lazyLoad()
    }

    private fun lazyLoad(){
        // Both flags must be set, in either order. Both are then cleared, so the list setup and
        // the request run once per pair.
        if (isUIVisible && isViewCreated){
            initListView()
            if (type<6) {
                mPresenter?.getRankDetail(Id, type)
            }else{
                mPresenter?.getFansRankDetail(Id, type)
            }
            isUIVisible = false
            isViewCreated = false
        }

    }

    private fun initListView(){
        // Binds the adapter to the current RecyclerView. After onDestroyView a fresh adapter is
        // needed, because the old one is tied to the destroyed view.
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as TopUserBean
            // The list item opens the profile through BaseFragmentActivity, like the podium places.
            (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.apply {
                val bundle = Bundle()
                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID,bean.userid)
                // The ARouter fragment is built only for its class name. BaseFragmentActivity then
                // starts that class with the user id.
                BaseFragmentActivity.startWithArguments(this@RankDetailFragment.mActivity, this.javaClass.name,bundle)
            }
        }
        // type >= 6 的榜单支持分页加载
        if (type>=6) {
            adapter.setLoadMoreView(CustomLoadMoreView())
            adapter.setOnLoadMoreListener({
                mPresenter?.loadMoreRankDetail(Id, type)
            }, recyclerView)
        }
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(CommonUtil.getRecyclerViewDivider(mActivity,R.drawable.im_divider_92ffffff_line))
        // Calls the adapter's attach hook directly after the layout manager and divider are set.
        adapter.onAttachedToRecyclerView(recyclerView)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visible marks isViewCreated and may trigger lazyLoad. Hidden clears the flag, so a fetch
        // waits until the fragment is visible again.
        if (isVisibleToUser){
            isViewCreated = true
            lazyLoad()
        }else {
            isViewCreated = false
        }
    }

    private fun initViewAboutBg(){
        // type 3..5 使用主播榜样式，其余使用粉丝榜样式
        if (type>=3 && type<6) {
            mRootView.findViewById<ImageView>(R.id.voice_rank_iv_header_bg).setBackgroundResource(R.drawable.voice_drawable_anchor_podium)
            mRootView.findViewById<ImageView>(R.id.voice_rank_iv_1_bg).setBackgroundResource(R.drawable.voice_drawable_anchor_notes)
            mEmptyTextView?.setTextColor(resources.getColor(R.color.color_e6e6e6))
            mEmptyTextView?.text = textList[type-3] + "还没有人打赏主播哦～赶紧抢占第一个吧!"
        }else{
            mRootView.findViewById<ImageView>(R.id.voice_rank_iv_header_bg).setBackgroundResource(R.drawable.voice_drawable_fans_podium)
            mRootView.findViewById<ImageView>(R.id.voice_rank_iv_1_bg).setBackgroundResource(R.drawable.voice_drawable_fans_notes)
            mEmptyTextView?.setTextColor(resources.getColor(R.color.color_999999))
            if (type>=6){
                mEmptyTextView?.text = textList[type-6] + "还没有人打赏主播哦～赶紧抢占第一个吧!"
            }else {
                mEmptyTextView?.text = textList[type] + "还没有人打赏主播哦～赶紧抢占第一个吧!"
            }
        }
    }

    override fun onResult(topUserList: TopUserBeanList?) {
        if (topUserList?.list != null) {
            topUserList.list?.let{
                // Example: 10 users put indexes 0 to 2 on the podium and 7 in the list. With 3 or
                // fewer users only the podium changes, and mData keeps whatever it held before.
                if (it.size > 3) {
                    val topThreeList = it.subList(0, 3)
                    showTopThreeView(topThreeList)
                    // 显示其他人
                    showOtherUsers(it.subList(3, it.size))
                }else{
                    showTopThreeView(it)
                }
            }
        } else {
            showEmptyResult()
        }
    }

    override fun onPersonFansResult(topUserList: TopUserBeanList?, isTopThree: Boolean) {
        // On the first page both a null result and an empty list show the empty text here, unlike onResult.
        if (isTopThree && (topUserList == null || topUserList.list.isNullOrEmpty())){
            showEmptyResult()
        }else if (topUserList == null || topUserList.list.isNullOrEmpty()) {
            adapter.loadMoreComplete()
        }else {
            if (isTopThree) {
                // A first page is split like in onResult, and mData is replaced rather than
                // appended.
                if (topUserList.list.size > 3) {
                    showTopThreeView(topUserList.list.subList(0, 3))
                    // 显示其他人
                    showOtherUsers(topUserList.list.subList(3, topUserList.list.size))
                } else {
                    showTopThreeView(topUserList.list)
                }
            } else {
                // 上拉加载
                showPersonFansList(topUserList)
            }
        }
    }

    private fun showPersonFansList(topUserList: TopUserBeanList?){
        if (topUserList != null) {
            // Later pages are appended after the users already listed, then load-more is
            // re-enabled for the next page.
            mData.addAll(topUserList.list)
            adapter.notifyDataSetChanged()
            adapter.loadMoreComplete()
            adapter.setEnableLoadMore(true)
        }
    }

    /**
     * 显示前三名之外的用户
     */
    private fun showOtherUsers(subList: List<TopUserBean>) {
        // Copies the real type into the adapter, which was created with type 0.
        adapter.type=type
        mData.clear()
        mData.addAll(subList)
        adapter.notifyDataSetChanged()
    }

    /**
     * 显示前三名
     */
    private fun showTopThreeView(subList: List<TopUserBean>) {
        // getOrNull lets a list of fewer than three users leave the missing places null instead of
        // throwing.
        val topUserBeanOne = subList.getOrNull(0)
        val topUserBeanTwo = subList.getOrNull(1)
        val topUserBeanThr = subList.getOrNull(2)
        // Places nest: the second is only checked when the first exists, and the third when the
        // second exists. Example: two users show places 1 and 2 and make place 3 invisible.
        if (topUserBeanOne != null) {
            ImageLoader.showCircleImg(topUserBeanOne.avatar_imgurl, findViewById2(R.id.voice_rank_iv_1), R.drawable.sy_drawable_default_head_photo)
            // The second argument is true for types outside 3..5, which are the same types
            // initViewAboutBg styles as fans lists.
            rankDescLayout1?.bindData(topUserBeanOne,type<3||type>5)?.visibility = View.VISIBLE
            rankLayout1?.visibility = View.VISIBLE
            imageView1?.visibility = View.VISIBLE
            //第一个
            rankLayout1?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The profile opens only when ActionGuard.checkAction() returns false.
                    if (!ActionGuard.checkAction()){
                        (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.apply {
                            val bundle = Bundle()
                            bundle.putInt(CommonConstants.PERSON_KEY_USER_ID,topUserBeanOne.userid)
                            BaseFragmentActivity.startWithArguments(this@RankDetailFragment.mActivity, this.javaClass.name,bundle)
                        }
                    }
                }
            })

            if (topUserBeanTwo != null) {
                ImageLoader.showCircleImg(topUserBeanTwo.avatar_imgurl, findViewById2(R.id.voice_rank_iv_2), R.drawable.sy_drawable_default_head_photo)
                rankDescLayout2?.bindData(topUserBeanTwo,type<3||type>5)?.visibility = View.VISIBLE
                rankLayout2?.visibility = View.VISIBLE
                //第二个
                rankLayout2?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (!ActionGuard.checkAction()){
                            (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.apply {
                                val bundle = Bundle()
                                bundle.putInt(CommonConstants.PERSON_KEY_USER_ID,topUserBeanTwo.userid)
                                BaseFragmentActivity.startWithArguments(this@RankDetailFragment.mActivity, this.javaClass.name,bundle)
                            }
                        }
                    }
                })
                if (topUserBeanThr != null) {
                    ImageLoader.showCircleImg(topUserBeanThr.avatar_imgurl, findViewById2(R.id.voice_rank_iv_3), R.drawable.sy_drawable_default_head_photo)
                    rankDescLayout3?.bindData(topUserBeanThr,type<3||type>5)?.visibility = View.VISIBLE
                    rankLayout3?.visibility = View.VISIBLE
                    //第三个
                    rankLayout3?.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            if (!ActionGuard.checkAction()){
                                (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.apply {
                                    val bundle = Bundle()
                                    bundle.putInt(CommonConstants.PERSON_KEY_USER_ID,topUserBeanThr.userid)
                                    BaseFragmentActivity.startWithArguments(this@RankDetailFragment.mActivity, this.javaClass.name,bundle)
                                }
                            }
                        }
                    })
                } else {
                    // INVISIBLE keeps the empty place's space, so the other podium places do not
                    // shift.
                    rankDescLayout3?.visibility = View.INVISIBLE
                    rankLayout3?.visibility = View.INVISIBLE
                }
            }else {
                rankDescLayout2?.visibility = View.INVISIBLE
                rankLayout2?.visibility = View.INVISIBLE
            }
        }else{
            rankDescLayout1?.visibility = View.INVISIBLE
            rankLayout1?.visibility = View.INVISIBLE
            imageView1?.visibility = View.INVISIBLE
        }
    }

    private fun showEmptyResult() {
        // Only makes the text visible. Its wording and color were set earlier in initViewAboutBg.
        mEmptyTextView?.visibility = View.VISIBLE
    }

    override fun loadMoreComplete(hasMore: Boolean) {
        adapter.loadMoreComplete()
        if (!hasMore){
            // Disabling load-more stops the adapter from calling loadMoreRankDetail again.
            // showPersonFansList turns it back on when another page arrives.
            adapter.setEnableLoadMore(false)
        }
    }

    override fun onError() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Gives the next view a new unbound adapter over the same mData. It is built with the
        // current type, and initListView binds it when lazyLoad runs again.
        adapter = RankDetailTopUserAdapter(mData, type)
    }
}
