/*
 * Inflates a three-slot board layout into this view when it is built, then shows circular avatar
 * images for the first entries of a list given to setData. The list size decides whether the whole
 * board and each of the left, middle and right slots is shown or gone. The slot and image views
 * are looked up by id on first use and then cached, so each lookup relies on the inflation that
 * every constructor performs.
 */
package com.draretec.voice.voice.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.RoomNoticeBean

/**
 * 12小时榜布局，最多显示三个用户头像
 */
class TwelveHourBoardLayout : RelativeLayout {

    /**
     * Each constructor calls initView so the child views exist before any lazy lookup below runs.
     */
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView(){
        // Passing this as the root attaches the inflated children directly to this layout, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_twelve_hour_board, this)
    }

    fun setData(data: ArrayList<RoomNoticeBean>?){
        // A null list is treated like an empty one: the board and all three slots are hidden, and
        // nothing is loaded.
        if(data == null){
            visibility = View.GONE
            mLeftLayout.visibility = View.GONE
            mMiddleLayout.visibility = View.GONE
            mRightLayout.visibility = View.GONE
            return
        }

        // Slots fill from the right. One item uses only the right slot; two items use the middle
        // and right slots; three or more use all three slots in list order from left to right. For
        // example, with size 2, data[0] goes to the middle slot and data[1] to the right.
        when(data.size){
            0 -> {
                visibility = View.GONE
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.GONE
                mRightLayout.visibility = View.GONE
            }
            1 -> {
                visibility = View.VISIBLE
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.GONE
                mRightLayout.visibility = View.VISIBLE

                // A missing user gives a null URL, which is passed to ImageLoader as is, together
                // with the default head drawable.
                val user1 = data[0].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user1, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
            2 -> {
                visibility = View.VISIBLE
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.VISIBLE
                mRightLayout.visibility = View.VISIBLE

                val user1 = data[0].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user1, mMiddleImg, R.drawable.sy_drawable_default_head_photo)

                val user2 = data[1].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user2, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
            else -> {
                visibility = View.VISIBLE
                mLeftLayout.visibility = View.VISIBLE
                mMiddleLayout.visibility = View.VISIBLE
                mRightLayout.visibility = View.VISIBLE

                val user1 = data[0].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user1, mLeftImg, R.drawable.sy_drawable_default_head_photo)

                val user2 = data[1].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user2, mMiddleImg, R.drawable.sy_drawable_default_head_photo)

                val user3 = data[2].messageBean.user?.avatar_imgurl
                ImageLoader.showCircleImg(user3, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
        }
    }

    /**
     * The lookup runs on first access inside setData and the result is reused on later calls.
     */
    private val mLeftLayout by lazy {
        findViewById<RelativeLayout>(R.id.twelve_hour_left_layout)
    }

    private val mMiddleLayout by lazy {
        findViewById<RelativeLayout>(R.id.twelve_hour_middle_layout)
    }

    private val mRightLayout by lazy {
        findViewById<RelativeLayout>(R.id.twelve_hour_right_layout)
    }

    private val mLeftImg by lazy {
        findViewById<ImageView>(R.id.twelve_hour_left_img)
    }

    private val mMiddleImg by lazy {
        findViewById<ImageView>(R.id.twelve_hour_middle_img)
    }

    private val mRightImg by lazy {
        findViewById<ImageView>(R.id.twelve_hour_right_img)
    }
}
