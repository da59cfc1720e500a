/*
 * Renders chat-room feed rows by binding each MessageBean to its row according to a numeric view
 * type. The types cover chat text, gifts, user actions, system text, game emojis, level-ups,
 * follows, game wins, red packets, true-love fans and PK results. Most sender-based types first
 * set the VIP, charm and true-love badge views, then build a SpannableString: colour spans are
 * placed by character offsets into the joined text, and a first-line indent comes from the
 * sender's privilege, streamer flag and fan status. Only the game-win row starts background work,
 * an RxJava lookup whose Disposable is stored on the row view and disposed on that view's next
 * bind.
 */
package com.draretec.voice.voice.lib.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.draretec.voice.baselib.util.DensityUtils
import com.draretec.voice.baselib.util.GsonUtils
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.widget.SyModelLevelView
import com.draretec.voice.baselib.widget.SyTrueLoveView
import com.draretec.voice.baselib.widget.SyVipLevelView
import com.draretec.voice.gift.lib.SyGiftLoader
import com.draretec.voice.gift.lib.view.SyGameView
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.message.center.lib.bean.PKListBean
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.bean.BoonBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Abstract base for the chat-room list; the multi-item base class picks a layout per item type,
 * and convert fills it, so each branch expects the view ids it names to be present in that type's
 * layout.
 */
abstract class ChatRoomMessageBaseAdapter(data: List<MessageBean>) : BaseMultiItemQuickAdapter<MessageBean, BaseViewHolder>(data) {

    /**
     * Dispatches on the row's view type; types with no branch here, such as 14, get nothing bound.
     */
    override fun convert(helper: BaseViewHolder, item: MessageBean) {
        when (helper.itemViewType) {
            //聊天消息
            1 -> {
                //VIP等级
                (helper.getView(R.id.item_chatroom_msg_message_level) as SyVipLevelView).setLevel(item.user?.level
                        ?: 0)
                //魅力等级
                (helper.getView(R.id.item_chatroom_msg_message_modellevel) as SyModelLevelView).setLevel(
                        if (item.user?.is_streamer == 1) {
                            // Streamers give the charm badge their streamer_level (0 if missing);
                            // non-streamers pass -1, always together with privilege (0 if
                            // missing).
                            item.user?.streamer_level ?: 0
                        } else {
                            -1
                        }, item.user?.privilege ?: 0
                )
                //bindLoveLevel
                (helper.getView(R.id.item_chatroom_msg_message_true_love) as SyTrueLoveView).setLevel(item.user)

                // First-line indent in dp: base 38, +38 for a privilege-0 streamer, else +18
                // whenever privilege is not 0 (a missing user counts too, since null != 0), then
                // +54 when fansLoveStatus is "1". Example: privilege 2 with fan status "1" gives
                // 38 + 18 + 54 = 110 dp; a privilege-0 non-streamer stays at 38.
                var mLeadingMargin = 38
                if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                    mLeadingMargin += 38
                } else if ((item.user?.privilege != 0)) {
                    mLeadingMargin += 18
                }
                if (item.user?.fansLoveStatus == "1") {
                    mLeadingMargin += 54
                }

                // The string template prints a null user or username as "null"; the ": " suffix is
                // part of name, so the gold bold span covers it too.
                val name = "${item.user?.username}" + ": "
                val msg = "${item.msg?.msg}"
                // LeadingMarginSpan.Standard(first, 0) indents only the first line; wrapped lines
                // start at the left edge.
                val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                val message = SpannableString(name + msg)
                // The indent span covers the whole text so it applies to the paragraph.
                message.setSpan(mLeadingMarginSpan, 0, message.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Name plus ": " is gold and bold, the message after it white and bold; with name
                // "Ann: " (5 chars) and msg "hi" the spans are 0..5 and 5..7.
                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                message.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), name.length, name.length + msg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                message.setSpan(StyleSpan(Typeface.BOLD), name.length, name.length + msg.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_message, message)
                // Registers the text view for the adapter's child-click callback.
                helper.addOnClickListener(R.id.item_chatroom_msg_message)
            }
            //送礼
            2 -> {
                (helper.getView(R.id.item_chatroom_msg_message_level) as SyVipLevelView).setLevel(item.user?.level
                        ?: 0)
                // Sender, receiver and gift name are joined around the fixed "打赏" infix with no
                // separators; its 2 characters are the +2 in the offsets below.
                val name = "${item.user?.username}"
                val toUserName = "${item.receiver?.username}"
                // A gift.from of 0 yields an empty gift name; any other value, including a missing
                // gift, which looks up id 0, asks SyGiftLoader and falls back to "" when it
                // returns null.
                val giftName = if (item.gift?.from == 0) {
                    ""
                } else {
                    SyGiftLoader.getGiftBean(item.gift?.from ?: 0)?.name ?: ""
                }

                //魅力等级
                (helper.getView(R.id.item_chatroom_msg_message_modellevel) as SyModelLevelView).setLevel(
                        if (item.user?.is_streamer == 1) {
                            item.user?.streamer_level ?: 0
                        } else {
                            -1
                        }, item.user?.privilege ?: 0
                )
                //bindLoveLevel
                (helper.getView(R.id.item_chatroom_msg_message_true_love) as SyTrueLoveView).setLevel(item.user)


                // Same indent rule as the chat row.
                var mLeadingMargin = 38
                if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                    mLeadingMargin += 38
                } else if ((item.user?.privilege != 0)) {
                    mLeadingMargin += 18
                }
                if (item.user?.fansLoveStatus == "1") {
                    mLeadingMargin += 54
                }

                val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                // Example: name "A", receiver "Bo", gift "Rose" give "A打赏BoRose", with spans 0..1
                // gold, 1..3 white, 3..5 gold and 5..9 white.
                val messageStr = name + "打赏" + toUserName + giftName

                val message = SpannableString(messageStr)
                message.setSpan(mLeadingMarginSpan, 0, message.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Bold covers the whole line; the colour spans below split it into sender, infix,
                // receiver and gift.
                message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), name.length, name.length + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), name.length + 2, name.length + 2 + toUserName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


                message.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), name.length + 2 + toUserName.length,
                        name.length + 2 + toUserName.length + giftName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                helper.setText(R.id.item_chatroom_msg_gift_message, message)

                // A missing icon url is passed as ""; base_default_gift_bg is the placeholder
                // drawable.
                ImageLoader.showImg(
                        item.gift?.icon ?: "",
                        helper.getView<View>(R.id.item_chatroom_msg_gift_iv) as ImageView,
                        R.drawable.base_default_gift_bg
                )

                // In this holder setGone(id, true) shows the view and false hides it: counts above
                // 1 show "x" + nums, a count of 1 or less hides it, and a missing gift sets it
                // visible without changing its text.
                item.gift?.run {
                    if (this.nums > 1) {
                        helper.setText(R.id.item_chatroom_send_gift_number, "x" + this.nums).setGone(R.id.item_chatroom_send_gift_number, true)
                    } else {
                        helper.setGone(R.id.item_chatroom_send_gift_number, false)
                    }
                } ?: helper.setGone(R.id.item_chatroom_send_gift_number, true)

                // Makes the gift text clickable through the adapter's child-click callback.
                helper.addOnClickListener(R.id.item_chatroom_msg_gift_message)

            }
            //用户动作
            3 -> {
                // Without a user the row is left unbound, including the badges and the click
                // listener.
                item.user?.run {
                    //VIP等级
                    helper.getView<SyVipLevelView>(R.id.item_chatroom_msg_message_level).setLevel(this.level)
                    //魅力等级
                    helper.getView<SyModelLevelView>(R.id.item_chatroom_msg_message_modellevel).setLevel(
                            if (this.is_streamer == 1) {
                                this.streamer_level
                            } else {
                                -1
                            }, this.privilege
                    )
                    //bindLoveLevel
                    helper.getView<SyTrueLoveView>(R.id.item_chatroom_msg_message_true_love).setLevel(item.user)

                    // A null or empty username is shown as "示例游客"; the chosen string also sets the
                    // length of the gold span.
                    var username = if (this.username.isNullOrEmpty()) {
                        "示例游客"
                    } else {
                        this.username!!
                    }
                    // Maps the action code to a string resource; any unlisted code uses
                    // voice_chatroom_unknown.
                    val remindName = when (item.action) {
                        "upDirector" -> mContext.resources.getString(R.string.voice_chatroom_updirector)
                        "downDirector" -> mContext.resources.getString(R.string.voice_chatroom_downdirector)
                        "upMic" -> mContext.resources.getString(R.string.voice_chatroom_upmic)
                        "userJoinChannel" -> mContext.resources.getString(R.string.voice_chatroom_joinroom)
                        "userGetOut" -> mContext.resources.getString(R.string.voice_chatroom_usergoout)
                        "userSilence" -> mContext.resources.getString(R.string.voice_chatroom_usersilence)
                        "downMic" -> mContext.resources.getString(R.string.voice_chatroom_downmic)
                        else -> mContext.resources.getString(R.string.voice_chatroom_unknown)
                    }
                    // Only join events append the "欢迎" suffix; for other actions location is empty
                    // and its span has zero width.
                    val location = if (item.action == "userJoinChannel") {
                        "欢迎"
                    } else {
                        ""
                    }
                    // Parts are separated by two spaces, which is the +2 in each offset below: for
                    // username "Ann" and a 4-character remindName the status span is 5..9 and the
                    // suffix starts at 11.
                    val name = username + "  " + remindName + "  " + location
                    // Same indent rule as the chat row.
                    var mLeadingMargin = 38
                    if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                        mLeadingMargin += 38
                    } else if ((item.user?.privilege != 0)) {
                        mLeadingMargin += 18
                    }
                    if (item.user?.fansLoveStatus == "1") {
                        mLeadingMargin += 54
                    }

                    val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                    val spannableString = SpannableString(name)
                    spannableString.setSpan(mLeadingMarginSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    //用户名字颜色
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, username.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    //状态
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), username.length + 2, username.length + 2 + remindName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    //欢迎
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), username.length + 2 + remindName.length + 2, username.length + 2 + remindName.length + 2 + location.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    // The base text colour is white; the gold username span overrides it.
                    helper.setTextColor(R.id.item_chatroom_msg_channel_user, Color.WHITE)
                    helper.setText(R.id.item_chatroom_msg_channel_user, spannableString)
                    // For this type the row root, not the text view, is registered for clicks.
                    helper.addOnClickListener(R.id.msg_root)
                }
            }
            //系统消息
            4 -> {
                // System text goes straight to the welcome view with no spans or indent.
                helper.setText(R.id.item_chatroom_msg_welcome_tv, item.msg?.msg)
            }
            // Type 5 binds exactly like type 4.
            5 -> {
                helper.setText(R.id.item_chatroom_msg_welcome_tv, item.msg?.msg)
            }

            //表情（左）
            6 -> {
                //VIP等级
                (helper.getView(R.id.item_chatroom_msg_message_level) as SyVipLevelView).setLevel(item.user?.level
                        ?: 0)
                //魅力等级
                (helper.getView(R.id.item_chatroom_msg_message_modellevel) as SyModelLevelView).setLevel(
                        if (item.user?.is_streamer == 1) {
                            // Same charm-level rule as the chat row.
                            item.user?.streamer_level ?: 0
                        } else {
                            -1
                        }, item.user?.privilege ?: 0
                )
                //bindLoveLevel
                (helper.getView(R.id.item_chatroom_msg_message_true_love) as SyTrueLoveView).setLevel(item.user)

                // Same indent rule as the chat row.
                var mLeadingMargin = 38
                if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                    mLeadingMargin += 38
                } else if ((item.user?.privilege != 0)) {
                    mLeadingMargin += 18
                }
                if (item.user?.fansLoveStatus == "1") {
                    mLeadingMargin += 54
                }

                val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                // A null username becomes "" here, so the line is just ":" and all of it is gold.
                val name = "${item.user?.username ?: ""}:"
                val spannableString = SpannableString(name)
                spannableString.setSpan(mLeadingMarginSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_emoji_user, spannableString)

                (helper.getView(R.id.item_chatroom_msg_emoji_emoji) as SyGameView).run {
                    // Debug trace of adapter position, list size, view instance and game payload
                    // on each bind.
                    LogUtils2.debug("chatroom", "${helper.adapterPosition} ${mData.size} $this ${item.game}")
                    // The emoji content is drawn by the game view; type 6 uses bindLeft, type 7
                    // uses bindRight.
                    this.bindLeft(item, false)
                }

                helper.addOnClickListener(R.id.item_chatroom_msg_emoji_user)
            }


            //表情（右）
            7 -> {
                //VIP等级
                (helper.getView(R.id.item_chatroom_msg_message_level) as SyVipLevelView).setLevel(item.user?.level
                        ?: 0)
                //魅力等级
                (helper.getView(R.id.item_chatroom_msg_message_modellevel) as SyModelLevelView).setLevel(
                        if (item.user?.is_streamer == 1) {
                            item.user?.streamer_level ?: 0
                        } else {
                            -1
                        }, item.user?.privilege ?: 0
                )
                //bindLoveLevel
                (helper.getView(R.id.item_chatroom_msg_message_true_love) as SyTrueLoveView).setLevel(item.user)

                // Same indent rule as the chat row.
                var mLeadingMargin = 38
                if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                    mLeadingMargin += 38
                } else if ((item.user?.privilege != 0)) {
                    mLeadingMargin += 18
                }
                if (item.user?.fansLoveStatus == "1") {
                    mLeadingMargin += 54
                }

                val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                // Same label format as the left emoji row.
                val name = "${item.user?.username ?: ""}:"
                val spannableString = SpannableString(name)
                spannableString.setSpan(mLeadingMarginSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_emoji_user, spannableString)

                (helper.getView(R.id.item_chatroom_msg_emoji_emoji) as SyGameView).run {
                    LogUtils2.debug("chatroom", "${helper.adapterPosition} ${mData.size} $this ${item.game}")
                    // Mirror of type 6, drawing through bindRight.
                    this.bindRight(item, false)
                }
                helper.addOnClickListener(R.id.item_chatroom_msg_emoji_user)
            }

            //升级
            8 -> {
                // No indent or badges here; the gold span starts at 2, right after "恭喜". Example
                // "恭喜Ann 升级至5级！" gives white 0..2, gold 2..5 and white 5..12 for " 升级至", the level
                // and "级！".
                val name = "恭喜" + item.user?.username + " 升级至" + item.user?.level + "级！"
                val spannableString = SpannableString(name)
                val userNameBegin = 2
                val nameLength = item.user?.username?.length ?: 1
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, userNameBegin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), userNameBegin, userNameBegin + nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), userNameBegin + nameLength, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_user, spannableString)
            }
            //关注
            9 -> {
                (helper.getView(R.id.item_chatroom_msg_message_level) as SyVipLevelView).setLevel(item.user?.level
                        ?: 0)

                //魅力等级
                (helper.getView(R.id.item_chatroom_msg_message_modellevel) as SyModelLevelView).setLevel(
                        if (item.user?.is_streamer == 1) {
                            item.user?.streamer_level ?: 0
                        } else {
                            -1
                        }, item.user?.privilege ?: 0
                )

                //bindLoveLevel
                (helper.getView(R.id.item_chatroom_msg_message_true_love) as SyTrueLoveView).setLevel(item.user)

                // "关注了" is 3 characters, hence the +3 offsets; the trailing two spaces fall in the
                // last white span. Example "A关注了Bo,求互关注  " gives gold 0..1, white 1..4, gold 4..6
                // and white to the end.
                val userName = item.user?.username + "关注了" + item.receiver?.username + ",求互关注" + "  "
                val userNameLength = item.user?.username?.length ?: 1
                val receiverNameLength = item.receiver?.username?.length ?: 1
                // Same indent rule as the chat row.
                var mLeadingMargin = 38
                if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                    mLeadingMargin += 38
                } else if ((item.user?.privilege != 0)) {
                    mLeadingMargin += 18
                }
                if (item.user?.fansLoveStatus == "1") {
                    mLeadingMargin += 54
                }

                val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)

                val sp = SpannableString(userName)
                sp.setSpan(mLeadingMarginSpan, 0, userName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), userNameLength, userNameLength + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), userNameLength + 3, userNameLength + 3 + receiverNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), userNameLength + 3 + receiverNameLength, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_concern_user_name, sp)
                // Makes the follow text clickable through the adapter's child-click callback.
                helper.addOnClickListener(R.id.item_chatroom_msg_concern_user_name)
            }
            //游戏中奖
            10 -> {
                // A gift lookup still running for the row's earlier message is dropped.
                (helper.itemView.getTag(R.id.item_chatroom_msg_only_text_tv) as? Disposable)?.dispose()
                // Two formats: breakEgg builds HTML rendered by Html.fromHtml, while honeyCollect
                // and sendTurnWin build offset spans plus a background lookup; any other action
                // leaves the text view as it was.
                if (item.action == "breakEgg") {
                    item.gift?.run {
                        // The gold parts come from the font tags; the rest takes the white text
                        // colour set just below.
                        val content = "恭喜<font color='#FFE4A3' >${item.user?.username}</font>在<font color='#FFE4A3' >${item.gameName}</font>开出价值<font color='#FFE4A3' >${this.price}</font> 蜜豆的礼物！撒花恭喜～"
                        helper.setTextColor(R.id.item_chatroom_msg_only_text_tv, Color.WHITE)
                        helper.setText(R.id.item_chatroom_msg_only_text_tv, Html.fromHtml(content))
                    }
                } else if (item.action == "honeyCollect" || item.action == "sendTurnWin") {
                    // Both a user and a gift are needed; if either is missing nothing is bound for
                    // this action.
                    item.user?.let { user ->
                        item.gift?.run {
                            val content = "恭喜" + user.username + "在" + item.gameName + "中得到" + this.name + "   "
                            // The gold span covers the username, starting after the 2-character
                            // "恭喜"; the two white spans cover the game and gift names, and other
                            // characters keep the view's default colour.
                            val spannableString = SpannableString(content)
                            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 2, user.username.orEmpty().length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // Offsets assume "恭喜" (2 chars), "在" (1) and "中得到" (3): the game name
                            // starts at username length + 3 and the gift name at username length +
                            // 6 + game name length. A null game name is printed and measured as
                            // "null", so the offsets still match the text.
                            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), user.username.orEmpty().length + 3, user.username.orEmpty().length + 3 + item.gameName.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), user.username.orEmpty().length + 6 + item.gameName.toString().length, user.username.orEmpty().length + 6 + item.gameName.toString().length + this.name.orEmpty().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                            // The gift lookup runs on the io scheduler and the row is filled on
                            // the main thread when it finishes; it is kept on the row so that
                            // rebinding the row disposes it. Both consumers receive the prepared
                            // spannable, user, item and helper.
                            helper.itemView.setTag(R.id.item_chatroom_msg_only_text_tv, Observable.create(GiftSubscriber(this))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            RedPacketSuccessConsumer(spannableString, user, item, helper),
                                            RedPacketErrorConsumer(spannableString, user, item, helper)))
                        }
                    }

                }

            }
            //发红包
            11 -> {
                // Without a user the red-packet row is left unbound.
                item.user?.run {
                    //VIP等级
                    helper.getView<SyVipLevelView>(R.id.item_chatroom_msg_message_level).setLevel(this.level)
                    //魅力等级
                    helper.getView<SyModelLevelView>(R.id.item_chatroom_msg_message_modellevel).setLevel(
                            if (this.is_streamer == 1) {
                                this.streamer_level
                            } else {
                                -1
                            }, this.privilege
                    )
                    //bindLoveLevel
                    helper.getView<SyTrueLoveView>(R.id.item_chatroom_msg_message_true_love).setLevel(item.user)

                    // The whole sentence, not just the name, gets the gold span below.
                    val userName = this.username + " 发了个红包哦～ 3分钟后领取"
                    // Same indent rule as the chat row.
                    var mLeadingMargin = 38
                    if ((item.user?.privilege == 0) && (item.user?.is_streamer == 1) && (item.user?.privilege == 0)) {
                        mLeadingMargin += 38
                    } else if ((item.user?.privilege != 0)) {
                        mLeadingMargin += 18
                    }

                    if (item.user?.fansLoveStatus == "1") {
                        mLeadingMargin += 54
                    }

                    val mLeadingMarginSpan = LeadingMarginSpan.Standard(DensityUtils.dpToPx(mLeadingMargin), 0)
                    val sp = SpannableString(userName)
                    sp.setSpan(mLeadingMarginSpan, 0, userName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 0, userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


                    // The white base colour is fully covered by the gold span on the whole text.
                    helper.setTextColor(R.id.item_chatroom_msg_send_red_user_name, Color.WHITE)
                    helper.setText(R.id.item_chatroom_msg_send_red_user_name, sp)
                }
            }
            //领红包
            12 -> {

                // The red-packet payload is parsed from extra.data as JSON into BoonBean, with ""
                // passed when extra is missing; if args is null the giver name is empty and the
                // count prints as "null".
                val args = GsonUtils.jsonToBean<BoonBean>(item.extra?.data ?: "", BoonBean::class.java)
                // Resources.getColor yields the gold colour int shared by all three spans.
                val typedArray = mContext.resources.getColor(R.color.color_ffe4a3)
                val message = (item.user?.username ?: "") + "在" + (args?.user?.username
                        ?: "") + "的红包领取了" + args?.count + "蜜豆，感谢老板～"
                val spannableString = SpannableString(message)
                // The claimer name is gold from 0; "在" is 1 character, so the giver name span
                // begins one past the claimer name.
                spannableString.setSpan(ForegroundColorSpan(typedArray), 0, item.user?.username?.length
                        ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(typedArray), (item.user?.username?.length
                        ?: 0) + 1, (item.user?.username?.length ?: 0) + (args?.user?.username?.length
                        ?: 0) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The count's start is found by searching for "领取了" and skipping its 3 characters;
                // e.g. "A在B的红包领取了50蜜豆，感谢老板～" puts the count at 9..11.
                val startText = spannableString.indexOf("领取了", 0, false) + 3
                spannableString.setSpan(ForegroundColorSpan(typedArray), startText, startText + (args?.count?.toString()?.length
                        ?: 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setTextColor(R.id.item_chatroom_msg_get_red, Color.WHITE)
                helper.setText(R.id.item_chatroom_msg_get_red, spannableString)
            }
            //真爱粉
            13 -> {
                // "恭喜" is 2 characters: white 0..2, gold over the username, white for the rest;
                // this row has no indent or badges.
                val message = "恭喜" + item.user?.username + "成为主播的真爱粉，获得真爱粉丝特权～"
                val spannableString = SpannableString(message)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 2, 2 + (item.user?.username?.length
                        ?: 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), 2 + (item.user?.username?.length
                        ?: 0), message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.item_chatroom_msg_join_team, spannableString)
            }

            //取消PK
            15 -> {
                // Fixed text only; no spans or badges for a cancelled PK.
                helper.setText(R.id.item_chatroom_msg_join_team, "本次pk已取消")
            }
            //PK结束
            16 -> {
                // The winner defaults to the message's user; price stays "0" unless a matching
                // sales entry is found.
                val extra = item.extra
                var pkWinnerName: String? = item.user?.username
                var pkWinnerId: Int? = item.user?.userid
                var price: String? = "0"

                if (extra != null) {
                    // Only extra.type 1 with non-empty data is parsed as a PKListBean; other
                    // payloads keep the default price.
                    if (extra.type == 1) {
                        if (extra.data.isNotEmpty()) {
                            val pkListBean = GsonUtils.jsonToBean(extra.data, PKListBean::class.java)
                            if (pkListBean != null) {
                                if (!pkListBean.salesDetails.isNullOrEmpty()) {
                                    // Each entry whose toUserId equals the winner id overwrites
                                    // price, so the last match wins; a null winner id skips every
                                    // entry.
                                    pkListBean.salesDetails!!.forEach {
                                        if (pkWinnerId != null) {
                                            if (it.toUserId == pkWinnerId) {
                                                price = it.giftPrice.toString()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // "本轮PK已经结束，恭喜" is 11 characters, so the winner name is gold from 11; e.g. winner
                // "Ann" with price 120 gives gold 11..14 and white for "以120的魅力值获得第一".
                if (!pkWinnerName.isNullOrEmpty()) {
                    val message = "本轮PK已经结束，恭喜" + pkWinnerName + "以" + price + "的魅力值获得第一"
                    val spannableString = SpannableString(message)
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFE4A3")), 11, 11 + (pkWinnerName?.length
                            ?: 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")), 11 + (pkWinnerName?.length
                            ?: 0), message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    helper.setText(R.id.item_chatroom_msg_join_team, spannableString)
                } else {
                    // A null or empty winner name falls back to this plain ended message.
                    helper.setText(R.id.item_chatroom_msg_join_team, "本轮PK已经结束。")
                }
            }
        }
    }
}
