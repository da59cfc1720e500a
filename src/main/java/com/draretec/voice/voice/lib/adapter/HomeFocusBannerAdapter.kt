/*
 * Shows a looping image banner of HomeFocusBean items in a ViewPager. Each page is a rounded
 * ImageView whose tap opens a web page or a chat room, depending on the bean type, and then
 * reports the click. With two or more items the count is made huge and positions wrap onto the
 * list by modulo, so the pager can keep scrolling.
 */
package com.draretec.voice.voice.lib.adapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.ui.ChatRoomActivity
import com.draretec.voice.voice.lib.utils.RoomListReportUtils

class HomeFocusBannerAdapter(private val mUrls: List<HomeFocusBean>, private var activity: FragmentActivity)//传入网址
    : PagerAdapter() {

    //返回要滑动的VIew的个数
    override fun getCount(): Int {
        // Zero or one item returns the real size, so a single banner does not loop and an empty
        // list gives no pages, keeping the modulo below from dividing by zero.
        return if (mUrls.size <= 1) {
            mUrls.size
        } else {
            Integer.MAX_VALUE
        }
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        view.scaleType = ImageView.ScaleType.FIT_XY
        // Example: with 3 items, pager position 7 maps to 7 % 3 = 1, the second item.
        val realPosition = position % mUrls.size
        val bean = mUrls[realPosition]
        ImageLoader.showCircleOrRoundedImg(bean.image, view, DensityUtils.dp2px(6f))
        view.setOnClickListener {
            // Type 1 opens the routed web fragment in a host activity, using jump as the URL. Type
            // 2 passes jump to ChatRoomActivity.load. Other types open nothing.
            when (bean.type) {
                1 -> {
                    val fragment = ARouter.getInstance().build("/jsbridge/SyWebJsFragment").navigation() as? BaseFragment
                    // If the route yields no BaseFragment, nothing opens, but the click is still
                    // reported below.
                    if (fragment != null) {
                        val params = Bundle().apply {
                            putString("base_web_url", bean.jump)
                            putString("base_web_title", bean.title)
                        }
                        BaseFragmentActivity.startWithArguments(activity, fragment::class.java.name, params)
                    }
                }
                2 -> {
                    gotoChatRoom(bean)
                }
            }
            // Runs for every type after any navigation, reporting the real list index rather than
            // the pager position.
            RoomListReportUtils.homeFocusExposure(activity, "focusClick", bean, realPosition)
        }
        container.removeView(view);
        container.addView(view) //添加进容器
        return view
    }

    private fun gotoChatRoom(bean: HomeFocusBean) {
        ChatRoomActivity.load(bean.jump, "focus")
    }

    /**
     * Removes the page's view from the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself, so identity decides the match.
        return view === obj
    }
}
