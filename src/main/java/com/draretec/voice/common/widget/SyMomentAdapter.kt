/*
 * Binds one moment to a row of common_item_moment. Visibility follows the data: setGone with true
 * shows a view, so content and place appear only when non-empty. The follow icon shows only on
 * others' moments not yet followed, say hi only on others', more only on the user's own, and the
 * live icon when streamer_roomid is not 0. Taps on the registered child views reach the adapter's
 * item-child listener, which tells them apart by view id. Picture and video taps call the
 * OnMomentClickListener directly.
 */
package com.draretec.voice.common.widget

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.bean.SyMomentBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.common.R
import com.draretec.voice.common.ui.OnMomentClickListener
import com.draretec.voice.common.ui.SyNineGridView

/**
 * The rows of a moment list: author, text, place, pictures or video, like and comment counts.
 * Follow, more (delete), live room, say hi, like, comment and avatar taps go to the item-child
 * listener; pictures and the video to the OnMomentClickListener. from is the list's source.
 */
class SyMomentAdapter(data: MutableList<SyMomentBean>, private val listener: OnMomentClickListener, private val from: String)
    : BaseQuickAdapter<SyMomentBean, BaseViewHolder>(R.layout.common_item_moment, data) {

    override fun convert(helper: BaseViewHolder, item: SyMomentBean) {
        val user = item.currentUser
        // The row is the user's own only when both ids are present and equal; a moment without an
        // author is treated as someone else's.
        val mine = user != null && user.userid == SPManager.getCurrentUserInfo()?.userid
        // Either flag is enough: is_concern on the moment, or isConcern on its author.
        val followed = item.is_concern || user?.isConcern == true
        ImageLoader.showCircleImg(user?.avatar_imgurl, helper.getView<ImageView>(R.id.img_avatar))
        helper.setText(R.id.tv_user_name, user?.username)
                .setText(R.id.tv_moment_time, item.create_time)
                .setText(R.id.tv_moment_content, item.content)
                .setText(R.id.tv_moment_position, item.position)
                .setText(R.id.tv_praise_count, item.like_quantity.toString())
                .setText(R.id.tv_comment_count, item.comment_quantity.toString())
                .setGone(R.id.tv_moment_content, !item.content.isNullOrEmpty())
                .setGone(R.id.tv_moment_position, !item.position.isNullOrEmpty())
                .setGone(R.id.iv_concern_icon, !mine && !followed)
                .setGone(R.id.btn_say_hello, !mine)
                .setGone(R.id.iv_more_icon, mine)
                .setGone(R.id.iv_living_icon, item.streamer_roomid != 0)
                .addOnClickListener(R.id.iv_concern_icon, R.id.iv_more_icon, R.id.iv_living_icon, R.id.ll_comment_root,
                        R.id.btn_say_hello, R.id.ll_praise_root, R.id.img_avatar)
        // The selected state lets the layout's selector draw the liked or not-liked icon.
        helper.getView<View>(R.id.iv_praise_icon).isSelected = item.like
        val pictures = item.pictures()
        val grid = helper.getView<SyNineGridView>(R.id.nine_grid)
        grid.visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
        // Rows are recycled, so the grid gets a new adapter with this moment's pictures on every
        // bind.
        grid.setAdapter(SyNineImageAdapter(mContext, pictures))
        // The lambda captures this moment's list, so a tapped index is resolved against the
        // pictures that are on screen.
        grid.onItemClick = { listener.onImageViewClick(pictures, it) }
        val video = item.video_url
        // The video frame shows only when video_url is non-empty.
        helper.setGone(R.id.fl_video, !video.isNullOrEmpty())
        if (!video.isNullOrEmpty()) {
            ImageLoader.showRoundedCornerImg(item.video_cover, helper.getView<ImageView>(R.id.iv_video_cover))
            // video is the local copy checked above, so the click passes a non-empty url together
            // with the cover.
            helper.getView<View>(R.id.fl_video).setOnClickListener { listener.onVideoClick(video, item.video_cover) }
        }
    }
}
