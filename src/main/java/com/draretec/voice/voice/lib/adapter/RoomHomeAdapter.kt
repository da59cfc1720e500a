/*
 * Supplies ViewPager pages, one per entry in data, with each page titled by its entry. For the
 * order room type, it asks the router for an OrderService and uses its fragment when one is
 * returned. All other cases get a RoomListFragment linked to the parent RoomHomeFragment and its
 * arguments. FragmentStatePagerAdapter can hand back existing fragments without calling getItem,
 * so instantiateItem sets the parent link and arguments again on any RoomListFragment it receives.
 */
package com.draretec.voice.voice.lib.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.provider.route.OrderService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.voice.lib.bean.RoomTypeListResult
import com.draretec.voice.voice.lib.ui.fragment.RoomHomeFragment
import com.draretec.voice.voice.lib.ui.fragment.RoomListFragment

class RoomHomeAdapter(
        fm: FragmentManager?,
        private val data: List<RoomTypeListResult>,
        private val roomHomeFragment: RoomHomeFragment
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return createFragment(position)
    }

    fun createFragment(position: Int): BaseFragment {
        // 订单类型优先使用订单模块提供的页面
        if (data[position].type == AppConfig.ROOM_TYPE_ORDER) {
            // The safe cast gives null if the route does not resolve to an OrderService.
            val orderService = ARouter.getInstance()
                    .build("/order/OrderServiceImpl")
                    .navigation() as? OrderService
            // If the service is missing or returns no fragment, the code falls through and builds
            // the generic list page.
            orderService?.createOrderFragment()?.let {
                return it
            }
        }

        val roomListFragment = RoomListFragment()
        // The list page gets the parent's launch arguments, and the room data and type come from
        // this position's entry.
        roomListFragment.arguments = roomHomeFragment.arguments
        roomListFragment.roomHomeFragment = roomHomeFragment
        roomListFragment.setRoomType(data[position].data, data[position].type)
        LogUtils2.e("RoomHomeAdapter", "$roomListFragment")
        return roomListFragment
    }

    /**
     * Positions index data directly, so the page count must match data's size.
     */
    override fun getCount() = data.size

    override fun getPageTitle(position: Int): CharSequence? {
        return data[position].title
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        LogUtils2.dTag("RoomHomeAdapter", "instantiateItem")
        // This returns the fragment already held for this position, or creates one through
        // getItem.
        val roomListFragment = super.instantiateItem(container, position)
        if (roomListFragment is RoomListFragment) {
            roomListFragment.roomHomeFragment = roomHomeFragment
            roomListFragment.arguments = roomHomeFragment.arguments
        }
        return super.instantiateItem(container, position)
    }

}
