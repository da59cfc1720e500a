/*
 * Shows a translucent guide dialog that lists login gifts and sends the user to the login screen.
 * The layout is inflated in the constructor, so showDialog can be called right away. Each call to
 * showDialog rebuilds the layout manager, the list height and the adapter for the given gifts,
 * then shows the dialog. Tapping the login button opens the login route and then dismisses the
 * dialog.
 */
package com.draretec.voice.voice.lib.dialog

import android.app.Activity
import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.pagerlayout.HorizontalPageLayoutManager
import com.draretec.voice.baselib.util.DensityUtils as DisplayUtils
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.adapter.LoginGiftsAdapter

class FirstLoginGiftGuideDialog(context: Context): AppCompatDialog(context,R.style.CommonTranslucentDialog) {
    private lateinit var mGiftAdapter : LoginGiftsAdapter

    init {
        initView()
    }

    private fun initView(){
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_login_gift_guide,null))
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.btn_login)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The safe cast yields null when the dialog was built from a context that is not
                // an Activity, and navigation then receives null.
                ARouter.getInstance().build("/mine/LoginActivity").navigation(context as? Activity)
                dismiss()
            }
        })
    }

    fun showDialog(gift : List<GiftBean>){
        // four gifts per page
        val pageSize = gift.size / 4 + if(gift.size % 4 == 0) 0 else 1
        var manager = HorizontalPageLayoutManager(pageSize,4)
        findViewById<RecyclerView>(R.id.login_gift)!!.layoutManager = manager
        // The height grows by 83dp for each group of four, so 3 groups give 249dp and an empty
        // list gives a height of 0.
        findViewById<RecyclerView>(R.id.login_gift)!!.layoutParams.height = pageSize * DisplayUtils.dp2px(83F)
        // Each call replaces any earlier adapter with a new one bound to the same list view.
        mGiftAdapter = LoginGiftsAdapter(gift)
        mGiftAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.login_gift)!!)
        show()
    }
}
