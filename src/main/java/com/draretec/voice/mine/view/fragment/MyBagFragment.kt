/*
 * Shows the signed-in user's gift package in a four-column grid: the adapter starts empty and is
 * filled once the single package request answers, while a failed request turns the state layout to
 * an error.
 */
package com.draretec.voice.mine.view.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.message.center.lib.bean.GIFT_TYPE_PACKAGE
import com.draretec.voice.mine.R
import com.draretec.voice.mine.adapter.MyGiftsAdapter
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints

/**
 * My bag: the gifts in the signed-in user's gift package, each with the number held.
 */
@Route(path = "/mine/MyBagFragment")
class MyBagFragment : BaseFragment() {

    override fun provideLayout(): Int = R.layout.mine_fragment_my_bag

    override fun initView(rootView: View) {
        // The adapter starts with no items and gets its list only when the request below succeeds;
        // GIFT_TYPE_PACKAGE is passed to it as the kind of gift list it shows.
        val adapter = MyGiftsAdapter(emptyList(), GIFT_TYPE_PACKAGE)
        val list = findViewById2<RecyclerView>(R.id.mine_bag_list)
        list.layoutManager = GridLayoutManager(context, 4)
        list.adapter = adapter
        // The request is subscribed once per initView and bound through bindAutoDispose; success
        // replaces the grid's data with the answer's list, and any failure shows the error text in
        // the state layout.
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.getGiftPackage())
                .`as`(bindAutoDispose())
                .subscribe({ adapter.setNewData(it.data?.list) }, { stateLayout.showError("获取背包失败") })
    }
}
