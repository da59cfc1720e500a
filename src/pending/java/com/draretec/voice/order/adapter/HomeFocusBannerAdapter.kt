/*
 * Supplies banner image pages to a ViewPager and makes it loop when there is more than one banner:
 * it reports a huge page count and maps each position back into the list with modulo. Each page is
 * a new ImageView created in instantiateItem and removed in destroyItem. A click routes by bean
 * type to a web fragment hosted in BaseFragmentActivity or to a voice room service, then logs a
 * "focusClick" analytics event.
 */
package com.draretec.voice.order.adapter

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import anet.channel.util.Utils

import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.analytics.manager.UmengUtils
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.HomeFocusBean
import com.draretec.voice.baselib.provider.route.VoiceService
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.ImageLoader

class HomeFocusBannerAdapter(private val mUrls: List<HomeFocusBean>, activity: FragmentActivity) : PagerAdapter() {
    /**
     * Set in the init block and used only as the context for launching the web page.
     */
    private var activity: FragmentActivity

    // More than one banner is shown as an endless loop
    override fun getCount(): Int {
        // With exactly one banner the pager holds a single fixed page. With more than one the
        // count is Integer.MAX_VALUE and positions wrap by modulo. An empty list shows no
        // pages.
        return if (mUrls.size > 1) Integer.MAX_VALUE else mUrls.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Example: with 3 banners, position 7 gives 7 % 3 = 1, the second banner. An empty list yields
     * a count of 0, so the pager requests no page and the modulo never divides by zero.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val item = position % mUrls.size
        val bean = mUrls[item]
        ImageLoader.showCircleOrRoundedImg(bean.image,imageView,DensityUtils.dp2px(6.0F));
        imageView.setOnClickListener {
            // Type 1 resolves the web fragment by route and launches it by class name, with the
            // URL and title as arguments; types other than 1 and 2 only log the event.
            if (bean.type == 1) {
                val fragment = ARouter.getInstance().build("/jsbridge/SyWebJsFragment").navigation()
                if (fragment is BaseFragment) {
                    val args = Bundle()
                    args.putString("base_web_url", bean.jump)
                    args.putString("base_web_title", bean.title)
                    BaseFragmentActivity.startWithArguments(activity, fragment.javaClass.name, args)
                }
            } else if (bean.type == 2) {
                gotoChatRoom(bean)
            }
            // The logged position is the raw pager position, not the list index, so it can be very
            // large while looping.
            val map = hashMapOf<String, String>()
            map["position"] = position.toString()
            map["destination"] = bean.jump
            map["name"] = bean.title
            UmengUtils.onEvent(Utils.context, "focusClick", map)
        }
        container.removeView(imageView)
        container.addView(imageView)
        return imageView
    }

    /**
     * bean.jump must hold a numeric room id here, because toInt throws NumberFormatException
     * otherwise.
     */
    private fun gotoChatRoom(bean: HomeFocusBean) {
        val voiceService = ARouter.getInstance().build("/voice/chatRoom").navigation()
        if (voiceService is VoiceService) {
            voiceService.loadRoomFromConcern(bean.jump.toInt(), "focus")
        }
    }

    /**
     * Removes the page's view from the container once it leaves the pager's window.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is always the ImageView returned by instantiateItem, so the cast holds.
        container.removeView(`object` as View)
    }

    init {
        this.activity = activity;
    }
}
