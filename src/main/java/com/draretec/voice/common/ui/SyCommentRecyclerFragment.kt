/*
 * Shows one moment's comments with paging and an input. It uses SyMomentPresenter only for
 * getCommentList and userComment, and leaves the moment-list callbacks empty. initView loads page
 * 1, the adapter's load-more raises currentPage, and onCommentResult replaces or appends rows. A
 * tap on a row sets replyTo, which makes the next send a reply, and a successful send clears
 * replyTo and reloads from page 1. Whenever the server's comment count differs from the one shown,
 * the title updates and a CommentUpdateEvent is posted on EventBus.
 */
package com.draretec.voice.common.ui

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.base.BaseMVPFragment
import com.draretec.voice.baselib.bean.CommentUpdateEvent
import com.draretec.voice.baselib.bean.SyCommentBean
import com.draretec.voice.baselib.bean.SyMomentCommentListBean
import com.draretec.voice.baselib.bean.SyMomentListBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.common.R
import com.draretec.voice.common.moment.SyMomentContact
import com.draretec.voice.common.moment.SyMomentPresenter
import com.draretec.voice.common.widget.LoadMoreFooterView
import com.draretec.voice.input.lib.SyCommentInputLayout
import org.greenrobot.eventbus.EventBus

/**
 * A moment's comments over the list it was opened from (TransparentFragmentActivity): the list,
 * paged, and SyCommentInputLayout to write a comment or, after a tap on one, a reply to it. The
 * arguments are the moment (current_id), its row (current_position) and list (current_type) and its
 * comment count (current_number); a new count goes back to that row as a CommentUpdateEvent.
 */
class SyCommentRecyclerFragment : BaseMVPFragment<SyMomentPresenter>(), SyMomentContact.View {

    /**
     * Read lazily on first use; missing arguments give 0, -1 and "".
     */
    private val momentId by lazy { arguments?.getInt("current_id", 0) ?: 0 }
    private val position by lazy { arguments?.getInt("current_position", -1) ?: -1 }
    private val type by lazy { arguments?.getString("current_type") ?: "" }
    /**
     * The count shown in the title. It starts from the opener's value and then follows
     * comment_quantity from each page.
     */
    private var number = 0
    /**
     * The last page requested. onCommentResult compares it with 1 to choose between replacing and
     * appending.
     */
    private var currentPage = 1
    /** The comment being replied to, null for a comment on the moment. */
    private var replyTo: SyCommentBean? = null

    private val mTitle by lazy { findViewById2<TextView>(R.id.comment_title) }
    private val mRecyclerView by lazy { findViewById2<RecyclerView>(R.id.comment_recycler_view) }
    private val mInput by lazy { findViewById2<SyCommentInputLayout>(R.id.comment_input_layout) }
    /**
     * Created with the fragment and bound to the RecyclerView in initView.
     */
    private val mAdapter = CommentAdapter()

    override fun provideLayout(): Int = R.layout.common_fragment_comment_recycler

    override fun initView(rootView: View) {
        // Attached first, because the presenter's run() sends no request while no view is
        // attached.
        mPresenter?.attachView(this)
        number = arguments?.getInt("current_number", 0) ?: 0
        showNumber()
        findViewById2<View>(R.id.comment_close).setOnClickListener { mActivity.finish() }
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // The empty layout shows while the list has no rows.
        mAdapter.setEmptyView(R.layout.common_comment_empty_view, mRecyclerView)
        mAdapter.setLoadMoreView(LoadMoreFooterView())
        // currentPage is raised before the request, so onCommentResult sees a page above 1 and
        // appends.
        mAdapter.setOnLoadMoreListener({
            currentPage++
            mPresenter?.getCommentList(momentId.toString(), currentPage)
        }, mRecyclerView)
        // This lambda's position is the tapped comment row, shadowing the fragment's position
        // field that holds the moment's row.
        mAdapter.setOnItemClickListener { _, _, position ->
            replyTo = mAdapter.getItem(position)
            mInput.findViewById<TextView>(R.id.et_message).hint = "回复 ${replyTo?.userinfo?.username}"
            mInput.show()
        }
        mInput.setCallback(object : SyCommentInputLayout.Callback {
            override fun onMessageSend(message: String) {
                // Blank or whitespace-only input shows a toast and sends nothing.
                if (message.trim().isEmpty()) {
                    ToastUtils2.showToast("请输入评论内容")
                    return
                }
                // replyTo's contentid turns the comment into a reply, and "" comments on the
                // moment itself.
                mPresenter?.userComment(message, CommonConstants.CommentAction.ADD, momentId.toString(),
                        replyTo?.contentid?.toString() ?: "")
            }

            override fun onHide() {
            }
        })
        mPresenter?.getCommentList(momentId.toString(), currentPage)
    }

    private fun showNumber() {
        mTitle.text = "${number}条评论"
    }

    override fun onCommentResult(data: SyMomentCommentListBean?) {
        // Runs first so the load-more footer resets even when the request failed and data is null.
        mAdapter.loadMoreComplete()
        val list = data?.list ?: return
        // Example: page 1 with 20 rows replaces the list, and page 2 with 7 rows appends; being
        // under COMMENT_PAGE_SIZE 20, it also ends paging.
        if (currentPage == 1) mAdapter.setNewData(list) else mAdapter.addData(list)
        if (list.size < SyMomentPresenter.COMMENT_PAGE_SIZE) mAdapter.loadMoreEnd()
        // Only a changed count updates the title and posts the event, so the row behind is told
        // only when it differs.
        if (data.comment_quantity != number) {
            number = data.comment_quantity
            showNumber()
            EventBus.getDefault().post(CommentUpdateEvent(position, number, type))
        }
    }

    override fun userCommentResult(isSuccess: Boolean) {
        // On failure nothing is cleared, and replyTo and the input stay as they were.
        if (!isSuccess) return
        // Back to commenting on the moment itself, with the default hint.
        replyTo = null
        mInput.findViewById<TextView>(R.id.et_message).hint = "说点什么..."
        mInput.clearDataHide()
        // Reloading from page 1 shows the new comment and lets onCommentResult pick up the new
        // count.
        currentPage = 1
        mPresenter?.getCommentList(momentId.toString(), currentPage)
    }

    /**
     * The moment-list callbacks do not apply to this screen and stay empty.
     */
    override fun refreshView() {
    }

    override fun onMomentResult(bean: SyMomentListBean?) {
    }

    override fun onConcernStatusChange(position: Int, isSuccess: Boolean) {
    }

    override fun onPraiseStatusChange(position: Int, isSuccess: Boolean) {
    }

    /** A comment row: writer, text (a reply names whom it answers) and time. */
    private class CommentAdapter : BaseQuickAdapter<SyCommentBean, BaseViewHolder>(R.layout.common_item_comment, mutableListOf()) {
        /**
         * The avatar is loaded as a circle. A reply row prefixes the replied user's name to the
         * content, and a reply whose reply_user is missing shows the plain content.
         */
        override fun convert(helper: BaseViewHolder, item: SyCommentBean) {
            ImageLoader.showCircleImg(item.userinfo?.avatar_imgurl, helper.getView<ImageView>(R.id.comment_avatar))
            val reply = item.reply_user
            helper.setText(R.id.comment_name, item.userinfo?.username)
                    .setText(R.id.comment_content, if (item.type == CommonConstants.CommentType.COMMENT_TYPE_REPLY && reply != null)
                        "回复 ${reply.username}：${item.content}" else item.content)
                    .setText(R.id.comment_time, item.create_time)
        }
    }
}
