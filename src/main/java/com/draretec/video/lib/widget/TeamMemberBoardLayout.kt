/*
 * Shows up to three team members as circular avatars in a row of three slots. Every constructor
 * inflates the board layout into this view, and the slot views are looked up lazily, so each
 * lookup happens only after that inflation. setData is the only public method. It picks which
 * slots are visible from the size of the list and loads each member's avatar URL into the matching
 * image.
 */
package com.draretec.video.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.draretec.video.lib.R
import com.draretec.video.lib.bean.LoveTeamTopBean
import com.draretec.voice.baselib.util.ImgLoader as ImageLoader

class TeamMemberBoardLayout : RelativeLayout {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Lazy lookup is needed because property initializers run before the constructor bodies call
     * initView, so an eager findViewById would search an empty view and get null.
     */
    private val mMoreBtn by lazy { findViewById<ImageView>(R.id.team_board_more) }

    private val mRightImg by lazy { findViewById<ImageView>(R.id.team_board_right_img) }
    private val mRightLayout by lazy { findViewById<RelativeLayout>(R.id.team_board_right_layout) }
    private val mMiddleImg by lazy { findViewById<ImageView>(R.id.team_board_middle_img) }
    private val mMiddleLayout by lazy { findViewById<RelativeLayout>(R.id.team_board_middle_layout) }
    private val mLeftImg by lazy { findViewById<ImageView>(R.id.team_board_left_img) }
    private val mLeftLayout by lazy { findViewById<RelativeLayout>(R.id.team_board_left_layout) }

    /**
     * Passing this as the root attaches the inflated children directly to this view, so the lazy
     * findViewById calls above find the slot ids.
     */
    private fun initView(){
        LayoutInflater.from(context).inflate(R.layout.layout_love_team_board, this)
    }

    // Avatar slots are filled from the right: one member uses the right slot, two use middle and right.
    fun setData(list: List<LoveTeamTopBean>?){
        // A null list hides all three slots, just as an empty list does.
        if(list == null){
            mLeftLayout.visibility = View.GONE
            mMiddleLayout.visibility = View.GONE
            mRightLayout.visibility = View.GONE
            return
        }
        // Members fill the visible slots from left to right, so with two members entry 0 goes to
        // the middle slot and entry 1 to the right slot.
        when(list.size){
            0 -> {
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.GONE
                mRightLayout.visibility = View.GONE
            }
            1 -> {
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.GONE
                mRightLayout.visibility = View.VISIBLE
                ImageLoader.showCircleImg(list[0].avatar_imgurl, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
            2 -> {
                mLeftLayout.visibility = View.GONE
                mMiddleLayout.visibility = View.VISIBLE
                mRightLayout.visibility = View.VISIBLE
                ImageLoader.showCircleImg(list[0].avatar_imgurl, mMiddleImg, R.drawable.sy_drawable_default_head_photo)
                ImageLoader.showCircleImg(list[1].avatar_imgurl, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
            // With three members every slot is shown, and entry 0 takes the left slot.
            3 -> {
                mLeftLayout.visibility = View.VISIBLE
                mMiddleLayout.visibility = View.VISIBLE
                mRightLayout.visibility = View.VISIBLE
                ImageLoader.showCircleImg(list[0].avatar_imgurl, mLeftImg, R.drawable.sy_drawable_default_head_photo)
                ImageLoader.showCircleImg(list[1].avatar_imgurl, mMiddleImg, R.drawable.sy_drawable_default_head_photo)
                ImageLoader.showCircleImg(list[2].avatar_imgurl, mRightImg, R.drawable.sy_drawable_default_head_photo)
            }
        }
    }
}
