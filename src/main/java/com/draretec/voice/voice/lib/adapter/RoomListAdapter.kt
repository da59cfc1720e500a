/*
 * Binds a mixed list with two row kinds, each RoomWithOrderBean picking its own by getItemType:
 * room tiles and a row holding a horizontal strip of OrderSimpleBean entries. Room holders are
 * sized from the screen width once, when they are created, and convert then fills their picture,
 * names, score, lock and tag. The order row installs a nested RoomListOrderAdapter the first time
 * its RecyclerView is bound and only swaps that adapter's data on later binds. Taps on the room
 * picture area and the more button go to whatever child-click listener the host sets on this
 * adapter. Taps inside the strip are handled here: they check login, then open a person page or
 * the login screen.
 */
package com.draretec.voice.voice.lib.adapter

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.le.a.config.AppConfig
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.voice.lib.utils.ActionGuard as ChannelUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.widget.SpaceItemDecoration
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.OrderSimpleBean
import com.draretec.voice.voice.lib.bean.RoomWithOrderBean

/**
 * isSingle switches room rows between a one-column layout that shows picW16h9 and a two-column
 * layout that shows icon. It is fixed for the adapter's lifetime because layouts are registered
 * once in init.
 */
class RoomListAdapter(data: List<RoomWithOrderBean>, private val isSingle: Boolean = false) :
    BaseMultiItemQuickAdapter<RoomWithOrderBean, BaseViewHolder>(data) {

    init {
        // Each item type maps to exactly one layout, and the room layout is chosen here from
        // isSingle.
        addItemType(RoomWithOrderBean.TYPE_ROOM, if (isSingle) R.layout.item_room_single_list else R.layout.item_room_list)
        addItemType(RoomWithOrderBean.TYPE_ORDER, R.layout.item_room_list_order_list)
    }

    /**
     * Only room holders are resized, and only at creation, so a recycled room holder keeps the
     * size computed when it was first made.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        if (viewType == RoomWithOrderBean.TYPE_ROOM) {
            val roomListWidth: Int
            val picHeight: Int

            if (isSingle) {
                roomListWidth = AppConfig.screenWidth - DensityUtils.dp2px( 20f)
                // Single column: the width is the screen minus 20dp and the height is 4/7 of that,
                // using integer division. For example, a 1080px screen at density 3 gives 1020 by
                // 582.
                picHeight = roomListWidth * 4 / 7
            } else {
                // Two columns share the screen minus 19dp, and width and height use the same
                // expression, so the picture area is square: (1080 - 57) / 2 = 511 px each way.
                roomListWidth = (AppConfig.screenWidth - DensityUtils.dp2px( 19f)) / 2
                picHeight = (AppConfig.screenWidth - DensityUtils.dp2px(19f)) / 2
            }
            val baseHolder = super.onCreateDefViewHolder(parent, viewType)
            // Fresh params replace any margins or alignment rules the layout XML gave
            // item_room_list_icon_ly.
            val layoutParams = RelativeLayout.LayoutParams(roomListWidth, picHeight)
            baseHolder.getView<RelativeLayout>(R.id.item_room_list_icon_ly).layoutParams = layoutParams
            return baseHolder
        } else {
            return super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * 渲染房间
     */
    override fun convert(helper: BaseViewHolder, item: RoomWithOrderBean?) {
        // A null item matches neither branch, so nothing is bound and the recycled views keep
        // their old content.
        when(item?.getItemType()){
            RoomWithOrderBean.TYPE_ROOM-> {
                item?.roomBean?.let {
                    if (isSingle) {
                        ImageLoader.showCircleOrRoundedImg(it.picW16h9, helper.getView(R.id.item_room_list_icon),
                                DensityUtils.dp2px( 6f),
                                R.drawable.sy_drawable_default_png_operation)
                    } else {
                        ImageLoader.showCircleOrRoundedImg(it.icon, helper.getView(R.id.item_room_list_icon),
                                DensityUtils.dp2px( 6f),
                                R.drawable.sy_drawable_default_png_operation)
                    }
                    // These params are changed in place and never reassigned, so the new badge
                    // height relies on the view being laid out after binding.
                    val params = helper.getView<ImageView>(R.id.item_room_video_type).layoutParams as RelativeLayout.LayoutParams
                    // setGone(id, true) makes a view VISIBLE and false makes it GONE. The branches
                    // differ only in whether item_room_playing_container shows and in the badge
                    // height: 18dp when type is 1, 20dp otherwise. In both branches the tv_type
                    // and list_name views are hidden and the video name and layer are shown.
                    if (it.type == 1) {
                        helper.setGone(R.id.item_room_tv_type, false)
                        helper.setGone(R.id.item_room_list_name, false)
                        helper.setGone(R.id.item_room_playing_container, false)
                        helper.setGone(R.id.item_room_video_type, true)
                        helper.setGone(R.id.item_room_video_name, true)
                        helper.setGone(R.id.item_room_video_layer, true)
                        params.height = DensityUtils.dp2px( 18f)
                    } else {
                        helper.setGone(R.id.item_room_tv_type, false)
                        helper.setGone(R.id.item_room_list_name, false)
                        helper.setGone(R.id.item_room_playing_container, true)
                        helper.setGone(R.id.item_room_video_type, true)
                        helper.setGone(R.id.item_room_video_name, true)
                        helper.setGone(R.id.item_room_video_layer, true)
                        params.height = DensityUtils.dp2px( 20f)
                    }

                    // The badge loads from iconOnlineLeft with 0 passed as placeholder, while the
                    // animated heat icon and the fire icon are local resources reloaded on every
                    // bind.
                    ImageLoader.showImg(it.iconOnlineLeft, helper.getView(R.id.item_room_video_type), 0)
                    ImageLoader.showLocalGifImg(R.drawable.icon_hot_num_gif, helper.getView(R.id.item_room_playing),R.drawable.icon_hot_num_gif)
                    ImageLoader.showLocalImg(R.drawable.pink_fire, helper.getView(R.id.item_room_iv_num),
                            0, R.drawable.pink_fire)
                    // Both name views get the room name, though only item_room_video_name is
                    // visible after the branch above.
                    helper.setText(R.id.item_room_list_name, it.name)
                    helper.setText(R.id.item_room_video_name, it.name)
                    // The score text is written only for scores above zero.
                    if (it.score > 0) {
                        helper.setText(R.id.item_room_tv_num, it.score.toString())
                    }
                    if (it.lock == 1) {
                        helper.setGone(R.id.item_room_list_lock, true)
                    } else {
                        helper.setGone(R.id.item_room_list_lock, false)
                    }
                    // The tag view is shown and loaded only for a non-empty tag. The inner it
                    // shadows the room and refers to the tag string.
                    if (it.tag.isNullOrEmpty()) {
                        helper.setGone(R.id.item_room_tag, false)
                    } else {
                        helper.setGone(R.id.item_room_tag, true)
                        it.tag?.let { ImageLoader.showRoomTag(it, helper.getView(R.id.item_room_tag), R.drawable.base_default_image) }
                    }
                    // Taps on the picture area are reported to this adapter's child-click listener
                    // rather than handled here.
                    helper.addOnClickListener(R.id.item_room_list_icon_ly)
                }
            }
            RoomWithOrderBean.TYPE_ORDER->{
                // A null orderList skips the strip completely, but the more button below is still
                // registered.
                item?.orderList?.let {
                    var orderListRV = helper.getView<RecyclerView>(R.id.item_order_list_recycleview)
                    // The layout manager, nested adapter, click listener and spacing decoration
                    // are set up only on the first bind of this RecyclerView. Later binds of the
                    // recycled row just replace the data, so decorations do not stack and the
                    // listener is not recreated.
                    if(orderListRV.adapter == null) {
                        orderListRV.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                        var adapter = RoomListOrderAdapter(it.list)
                        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                                // The user id is read from the adapter's current item at the
                                // tapped position, so it stays right after setNewData. A logged-in
                                // user gets the routed PersonHomeFragment opened through
                                // BaseFragmentActivity with that id; if routing yields no
                                // BaseFragment, nothing happens. Otherwise the login activity is
                                // opened.
                                if(ChannelUtils.isLogin()){
                                    (ARouter.getInstance().build("/voice/PersonHomeFragment").navigation() as? BaseFragment)?.let {
                                        val bundle = Bundle()
                                        bundle.putInt(CommonConstants.PERSON_KEY_USER_ID, (adapter.getItem(position) as OrderSimpleBean).userinfo.userid)
                                        BaseFragmentActivity.startWithArguments(mContext, it.javaClass.name, bundle)
                                    }
                                }else{
                                    ARouter
                                        .getInstance()
                                        .build("/mine/LoginActivity")
                                        .navigation(mContext)
                                }
                            }
                        })
                        orderListRV.adapter = adapter
                        orderListRV.addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(5f)))
                    }else{
                        // The cast holds because the branch above is the only place an adapter is
                        // installed on this view, and it installs a RoomListOrderAdapter.
                        var adapter = orderListRV.adapter as RoomListOrderAdapter
                        adapter.setNewData(it.list)
                    }

                }
                helper.addOnClickListener(R.id.item_order_list_more)
            }
        }
    }

}
