/*
 * Binds chat messages to one of eight row layouts (sent and received text, image, voice and red
 * packet), chosen by the entity's type number. Each bind runs initCommonView first, which fills
 * the parts every row shares: the timestamp, the avatar, the status views driven by the message's
 * send state, and click handlers on the bubble, status icon and avatar. convertMessage then fills
 * the content for that type. Voice playback goes through one shared VoicePlayer and one
 * voiceAnimation field, so only the animation started last is tracked. Tapping a voice bubble
 * stops any current playback, downloads the file when needed, marks the message listened and
 * animates the bubble until playback completes.
 */
package com.draretec.voice.im.provider

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.hyphenate.util.DateUtils
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.db.BlackFriendUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.common.voice.VoicePlayer
import com.draretec.voice.im.R
import com.draretec.voice.im.emoji.EmoticonUtils
import com.draretec.voice.im.bean.IMChatMultipleEntity
import com.draretec.voice.im.bean.IMRedPacketBean
import com.draretec.voice.im.utils.MessageContentFormatter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date

class IMChatMultiAdapter (data: List<IMChatMultipleEntity>) :
        BaseMultiItemQuickAdapter<IMChatMultipleEntity, BaseViewHolder>(data) {

    /**
     * Holds the animation of the bubble started last, whichever row it belongs to;
     * stopVoicePlayAnimation stops this one even when it is called with another row's helper.
     */
    private var voiceAnimation: AnimationDrawable? = null
    /**
     * Assigned from VoicePlayer.getInstance on every bind in initCommonView. playVoice reads it,
     * which works because clicks can only come from rows that have already been bound.
     */
    private lateinit var voicePlayer: VoicePlayer

    /**
     * Text rows use 1 for sent and 0 for received, while the other pairs use the even number for
     * sent and the odd one for received. Each entity's type must match these numbers, or
     * convertMessage casts the body to the wrong class.
     */
    init {
        addItemType(1, R.layout.im_row_sent_message)
        addItemType(0, R.layout.im_row_received_message)

        addItemType(2, R.layout.im_row_sent_picture)
        addItemType(3, R.layout.im_row_received_picture)

        addItemType(4, R.layout.im_row_sent_voice)
        addItemType(5, R.layout.im_row_received_voice)

        addItemType(6, R.layout.im_row_sent_red_packet)
        addItemType(7, R.layout.im_row_received_red_packet)
    }

    override fun convert(helper: BaseViewHolder?, item: IMChatMultipleEntity?) {
        convertMessage(helper!!, item!!)
    }

    /**
     * The shared views are set before the type-specific content. Each branch casts the body to the
     * class for its type, so a type that does not match the body throws a ClassCastException.
     */
    protected fun convertMessage(helper: BaseViewHolder, data: IMChatMultipleEntity) {
        initCommonView(mContext, data, helper.adapterPosition, helper)
        when (data.type) {
            // received text
            0 -> {
                // Only received text goes through emoticon replacement; sent text is shown as
                // plain text.
                val spannedText = EmoticonUtils.replaceEmoticons((data.emMessage?.body as EMTextMessageBody).message)
                helper.setText(R.id.tv_chatcontent, spannedText)
            }
            // sent text
            1 ->
                helper.setText(R.id.tv_chatcontent, (data.emMessage?.body as EMTextMessageBody).message)

            // sent image
            2 -> {
                val body = data.emMessage?.body as EMImageMessageBody

                // Prefers the SDK's local thumbnail path; if no file is there, a thumbnail path is
                // derived from the full local image path by MessageContentFormatter.
                var imgPath = body.thumbnailLocalPath()
                if (!File(imgPath).exists()) {
                    imgPath = MessageContentFormatter.getThumbnailPath(body.localUrl)
                }
                val imageView = helper.getView<ImageView>(R.id.image)
                // Loading through the application context ties the request to the application's
                // lifecycle rather than the screen's. RESOURCE caches only the decoded result, and
                // dontAnimate stops the placeholder from fading into recycled rows.
                Glide.with(BaseApplication.INSTANCE)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.sy_drawable_rectangle_default_bg)
                        .error(R.drawable.im_drawable_default_error_pic)
                        .into(imageView)
            }

            // received image
            3 -> {
                val itempicBody = data.emMessage?.body as EMImageMessageBody
                var imgpath: String
                // The remote URL is used until the thumbnail download reports SUCCESSED. After
                // that the local thumbnail is used, with the same derived-path fallback that sent
                // images use.
                if (itempicBody.thumbnailDownloadStatus() != EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    imgpath = itempicBody.remoteUrl
                } else {
                    imgpath = itempicBody.thumbnailLocalPath()
                    if (!File(imgpath).exists()) {
                        imgpath = MessageContentFormatter.getThumbnailPath(itempicBody.localUrl)
                    }
                }
                val imageView = helper.getView<ImageView>(R.id.image)
                Glide.with(BaseApplication.INSTANCE)
                        .load(imgpath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(R.drawable.sy_drawable_rectangle_default_bg)
                        .error(R.drawable.im_drawable_default_error_pic)
                        .into(imageView)
            }

            // received voice
            5 -> {
                if (data.emMessage != null) {
                    // The unread dot is visible while the message has not been listened to; play()
                    // sets the flag and startVoicePlayAnimation hides the dot.
                    helper.setVisible(R.id.iv_unread_voice, !data.emMessage!!.isListened)
                }

                val txt = helper.getView<TextView>(R.id.tv_length)
                val voiceBody = data.emMessage?.body as EMVoiceMessageBody

                // A length above zero is shown with a trailing quote mark, so 12 shows as 12". A
                // length of zero or less removes the label entirely.
                if (voiceBody.length > 0) {
                    txt.setText("${voiceBody.length}\"")
                    txt.visibility = View.VISIBLE
                } else {
                    txt.visibility = View.GONE
                }

            }
            // sent voice
            4 -> {
                val txt = helper.getView<TextView>(R.id.tv_length)
                val voiceBody = data.emMessage?.body as EMVoiceMessageBody
                if (voiceBody.length > 0) {
                    txt.setText("${voiceBody.length}\"")

                    txt.visibility = View.VISIBLE
                } else {
                    txt.visibility = View.GONE
                }
            }

            // sent red packet
            6 -> {
                LogUtils2.debug("MESSAGE_TYPE_SEND_RED_PACKET data = ${data}")
                // The red-packet data is JSON stored in the message's "redPacket" string
                // attribute. If the attribute is absent or parsing yields null, the amount and
                // recipient views keep whatever a recycled row showed before.
                val redPacketStr = data.emMessage?.getStringAttribute("redPacket", null)
                redPacketStr?.let {
                    val redPacket = GsonUtils.jsonToBean(it, IMRedPacketBean::class.java)
                    redPacket?.let {
                        helper.setText(R.id.tv_amount, it.acount)
                        helper.setText(R.id.tv_send, "送给${it.userInfo?.username}")
                    }
                }
            }

            // received red packet
            7 -> {
                LogUtils2.debug("MESSAGE_TYPE_RECV_RED_PACKET data = ${data}")
                val redPacketStr = data.emMessage?.getStringAttribute("redPacket", null)
                redPacketStr?.let {
                    val redPacket = GsonUtils.jsonToBean(it, IMRedPacketBean::class.java)
                    redPacket?.let {
                        helper.setText(R.id.tv_amount, it.acount)
                        helper.setText(R.id.tv_send, "送给${it.userInfo?.username}")
                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * i is the holder's adapter position and is used to look up the previous message in mData. For
     * setGone in this holder, true makes the view visible and false removes it.
     */
    private fun initCommonView(context: Context, entity: IMChatMultipleEntity, i: Int, helper: BaseViewHolder) {
        voicePlayer = VoicePlayer.getInstance(context)
        val message = entity.emMessage as EMMessage
        //时间戳
        val longValue = entity.emMessage?.msgTime as Long

        // The first row always shows its timestamp. Any later row hides its timestamp when
        // DateUtils judges it close enough to the previous message, so a run of close messages
        // shows only one time header.
        if (i == 0) {
            helper.setText(R.id.timestamp, DateUtils.getTimestampString(Date(longValue)))
            helper.setGone(R.id.timestamp, true)
        } else if (mData.size > i) {
            val prevMessage = mData[i - 1].emMessage as EMMessage
            if (DateUtils.isCloseEnough(longValue, prevMessage.msgTime)) {
                helper.setGone(R.id.timestamp, false)
            } else {
                helper.setText(R.id.timestamp, DateUtils.getTimestampString(Date(longValue)))
                helper.setGone(R.id.timestamp, true)
            }
        }

        var userInfo: SyUserBean? = null
        // Sent messages use the current user's stored info. Received messages look up the sender's
        // info by the conversation id. A null result still loads the default head image and is
        // passed to the avatar click listener as null.
        if (message.direct() == EMMessage.Direct.SEND) {
            userInfo = SPManager.getCurrentUserInfo()
        } else {
            val hxuserName = message.conversationId()
            userInfo = SPManager.getUserInfo(hxuserName)
        }

        val avatar = userInfo?.avatar_imgurl
        val user_head: ImageView = helper.getView(R.id.iv_userhead)
        ImageLoader.showCircleImg(avatar, user_head, R.drawable.sy_drawable_default_head_photo)

        // Only the background of the status icon is set here, refresh for received and send-fail
        // for sent; whether it is visible is decided by the status handlers below.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            val statue = helper.getView<ImageView?>(R.id.msg_status)
            statue?.let {
                statue.setBackgroundResource(R.drawable.im_drawable_refresh)
            }

        } else {
            val statue = helper.getView<ImageView?>(R.id.msg_status)
            statue?.let {
                statue.setBackgroundResource(R.drawable.im_drawable_send_fail)
            }

        }

        LogUtils2.debug("message ${message}   statue = ${message.status()}")
        // This dispatch is the same as in updateView. For INPROGRESS it also registers a status
        // callback on the message, so later progress reaches this holder.
        when (message.status()) {
            EMMessage.Status.CREATE -> {
                onMessageCreate(helper, message)
            }
            EMMessage.Status.SUCCESS -> {
                onMessageSuccess(helper, message)
            }

            EMMessage.Status.FAIL -> {
                onMessageFail(helper, message)
            }
            EMMessage.Status.INPROGRESS -> {
                onMessageInProgress(helper, message)
            }
        }

        // Bubble taps act only on voice and image messages; taps on other types do nothing.
        val listener = View.OnClickListener {
            if (message.type == EMMessage.Type.VOICE) {
                playVoice(helper, message)
            } else if (message.type == EMMessage.Type.IMAGE) {
                openImage(helper, message)
            }
        }

        //语音消息点击事件
        helper.getView<View>(R.id.bubble).setOnClickListener(listener)
        //消息点击
        helper.getView<View>(R.id.msg_status).setOnClickListener(MessageStatusClickListener(context, message))
        //头像点击事件
        helper.getView<View>(R.id.iv_userhead).setOnClickListener(UserHeadClickListener(userInfo, context))
    }

    /**
     * open image
     */
    private fun openImage(holder: BaseViewHolder, message: EMMessage) {
        // The uri extra is added only when the full-size local file exists, while messageId and
        // localUrl are always passed. Every call goes through postcard?, so a null from build
        // skips navigation.
        val postcard = RouterHelper.build("/im/PhotoViewActivity")
        val imageBody = message.body as EMImageMessageBody
        val fileImagePath = File(imageBody.localUrl)
        if (fileImagePath.exists()) {
            var uri: Uri = Uri.fromFile(fileImagePath)

            postcard?.withParcelable("uri", uri)
        }
        var msgId = message.msgId
        postcard?.withString("messageId", msgId)
        postcard?.withString("localUrl", imageBody.localUrl)
        postcard?.navigation()
    }

    private fun playVoice(holder: BaseViewHolder, message: EMMessage) {
        // Anything that is playing is stopped first. If it was this same message, the tap works as
        // a stop toggle and returns; otherwise the new message plays after the old one stops.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop()
            if (message.msgId == voicePlayer.getPlayingMsgId()) {
                return
            }
        }

        // For a sent voice, the local file is played when it is present as a regular file;
        // otherwise it is downloaded first.
        if (message.direct() == EMMessage.Direct.SEND) {
            val voiceBody = message.body as EMVoiceMessageBody
            val file = File(voiceBody.localUrl)
            if (file.exists() && file.isFile) {
                play(holder, message)
            } else {
                asyncDownloadVoice(holder, message)
            }
        } else {
            // For received voice, only messages with SUCCESS status react. With automatic download
            // enabled in the client options, the file is assumed to be local. Otherwise the body's
            // download status decides: while downloading a toast asks the user to retry later,
            // failed or pending starts a new download, and succeeded plays the file.
            when (message.status()) {
                EMMessage.Status.SUCCESS -> {
                    var client = EMClient.getInstance()
                    if (client.options.autodownloadThumbnail) {
                        playLocalVoice(holder, message)
                    } else {
                        val voiceBody = message.body as EMVoiceMessageBody
                        val downloadStatus = voiceBody.downloadStatus()

                        LogUtils2.log("Voice body download status: " + voiceBody.downloadStatus())
                        when (downloadStatus) {
                            EMFileMessageBody.EMDownloadStatus.DOWNLOADING -> {
                                Toast.makeText(this.mContext, "正在加载，请稍后重试", Toast.LENGTH_SHORT).show()
                            }
                            EMFileMessageBody.EMDownloadStatus.FAILED, EMFileMessageBody.EMDownloadStatus.PENDING -> {
                                updateView(holder, message)
                                asyncDownloadVoice(holder, message)
                            }
                            EMFileMessageBody.EMDownloadStatus.SUCCESSED -> {
                                playLocalVoice(holder, message)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Re-applies the status views for the message's current status. The download completion
     * handler calls it, and so does the failed or pending branch of playVoice before it starts
     * downloading.
     */
    fun updateView(helper: BaseViewHolder, message: EMMessage) {
        when (message.status()) {
            EMMessage.Status.CREATE -> {
                onMessageCreate(helper, message)
            }
            EMMessage.Status.SUCCESS -> {
                onMessageSuccess(helper, message)
            }

            EMMessage.Status.FAIL -> {
                onMessageFail(helper, message)
            }
            EMMessage.Status.INPROGRESS -> {
                onMessageInProgress(helper, message)
            }
        }
    }

    /**
     * If the local file is missing, only an error is logged and nothing plays.
     */
    private fun playLocalVoice(holder: BaseViewHolder, message: EMMessage) {
        val voiceBody = message.body as EMVoiceMessageBody
        val file = File(voiceBody.localUrl)
        if (file.exists() && file.isFile) {
            play(holder, message)
        } else {
            LogUtils2.error("file not exist")
        }

    }
    private fun asyncDownloadVoice(helper: BaseViewHolder, message: EMMessage) {
        // The download runs on the io scheduler, and its result is delivered on the main thread
        // because it touches views. The emitted item is cast to String. Completion only refreshes
        // the status views and does not start playback, so the user taps again to listen.
        Observable.create(DownloadOnSubscribe(message))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any) {
                        onDownloaded(t as String)
                    }

                    fun onDownloaded(path: String) {
                        updateView(helper, message)
                    }
                })
    }

    private fun play(helper: BaseViewHolder, message: EMMessage) {
        // The message is marked listened both in memory and in the SDK's local store before
        // playback. This keeps the unread dot hidden when the row is bound again.
        message.setListened(true)
        //修改本地数据库的信息为已读
        EMClient.getInstance().chatManager()
                .setVoiceMessageListened(message)

        startVoicePlayAnimation(helper, message)

        // The completion listener stops the animation started just above and resets the icon to
        // its static frame.
        voicePlayer.play(message, MediaPlayer.OnCompletionListener {
            LogUtils2.debug("Stop the voice  OnCompletionListener  msg=$message")
            stopVoicePlayAnimation(helper, message)
        })
    }

    /**
     * Shows the progress bar and hides the status icon and the blacklist notice. The registered
     * MessageStatusCallback holds this helper and message so that later status changes can update
     * this row.
     */
    fun onMessageInProgress(helper: BaseViewHolder, message: EMMessage) {

        if (helper.getView<View>(R.id.progress_bar) != null)
            helper.setVisible(R.id.progress_bar, true)
        if (helper.getView<View>(R.id.msg_status) != null)
            helper.setVisible(R.id.msg_status, false)
        helper.setGone(R.id.blackText, false)

        message.setMessageStatusCallback(MessageStatusCallback(helper, message))
    }

    /**
     * Hides the progress views and shows the status icon. For a sent message the blacklist notice
     * appears only when the recipient has a blacklist record and the message time is at or after
     * that record's time. For example, with a record time of 1000, a message at 1200 shows the
     * notice and one at 900 does not.
     */
    fun onMessageFail(helper: BaseViewHolder, message: EMMessage) {
        LogUtils2.debug("onMessageFail $message")
        helper.setVisible(R.id.progress_bar, false)
        if (helper.getView<View>(R.id.percentage) != null)
            helper.setVisible(R.id.percentage, false)
        if (helper.getView<View>(R.id.msg_status) != null)
            helper.setVisible(R.id.msg_status, true)
        if (message.direct() === EMMessage.Direct.SEND) {
            // 判断是否在黑名单
            if (BlackFriendUtils.isBlackFriend(message.to)!=null && message.msgTime >= BlackFriendUtils.isBlackFriend(message.to)!!.time) {
                helper.setGone(R.id.blackText, true)
                return
            }
        }
        helper.setGone(R.id.blackText, false)
    }

    /**
     * Clears every progress and status indicator. The blacklist notice is cleared only for sent
     * rows, so a received row keeps whatever visibility it had.
     */
    fun onMessageSuccess(helper: BaseViewHolder, message: EMMessage) {
        if (helper.getView<View>(R.id.progress_bar) != null)
            helper.setVisible(R.id.progress_bar, false)
        if (helper.getView<View>(R.id.percentage) != null)
            helper.setVisible(R.id.percentage, false)
        if (helper.getView<View>(R.id.msg_status) != null)
            helper.setVisible(R.id.msg_status, false)
        if (message.direct() === EMMessage.Direct.SEND) {
            helper.setGone(R.id.blackText, false)
        }
    }

    /**
     * A newly created message shows the progress bar with no percentage and no status icon, the
     * same as a pending send.
     */
    fun onMessageCreate(helper: BaseViewHolder, message: EMMessage) {
        if (helper.getView<View>(R.id.progress_bar) != null)
            helper.setVisible(R.id.progress_bar, true)
        if (helper.getView<View>(R.id.percentage) != null)
            helper.setVisible(R.id.percentage, false)
        if (helper.getView<View>(R.id.msg_status) != null)
            helper.setVisible(R.id.msg_status, false)
        if (message.direct() === EMMessage.Direct.SEND) {
            helper.setGone(R.id.blackText, false)
        }
    }


    /**
     * Stops the shared animation, which may belong to another row, and gives this row's icon the
     * last static frame for its direction.
     */
    fun stopVoicePlayAnimation(helper: BaseViewHolder, msg: EMMessage) {
        if (voiceAnimation != null)
            voiceAnimation!!.stop()
        if (msg.direct() === EMMessage.Direct.RECEIVE) {
            helper.getView<ImageView>(R.id.iv_voice).setImageResource(R.drawable.im_chat_receive_voice_play_3)
        } else {
            helper.getView<ImageView>(R.id.iv_voice).setImageResource(R.drawable.im_chat_send_voice_play_3)
        }
    }

    /**
     * Setting the animated resource replaces the drawable, which is then read back as an
     * AnimationDrawable and started. A null drawable leaves voiceAnimation null, so nothing
     * animates. For received messages the unread dot is hidden as soon as playback begins.
     */
    fun startVoicePlayAnimation(helper: BaseViewHolder, msg: EMMessage) {
        if (msg.direct() === EMMessage.Direct.RECEIVE) {
            helper.getView<ImageView>(R.id.iv_voice).setImageResource(R.drawable.voice_from_icon)
        } else {
            helper.getView<ImageView>(R.id.iv_voice).setImageResource(R.drawable.voice_to_icon)
        }
        voiceAnimation = helper.getView<ImageView>(R.id.iv_voice).drawable as AnimationDrawable?
        if (voiceAnimation != null)
            voiceAnimation!!.start()

        if (msg.direct() === EMMessage.Direct.RECEIVE) {
            helper.getView<ImageView>(R.id.iv_unread_voice).setVisibility(ImageView.INVISIBLE)
        }
    }
}
