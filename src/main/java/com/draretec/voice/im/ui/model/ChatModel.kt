/*
 * Backs a one-to-one chat screen: it opens a Hyphenate conversation with one user, pages its
 * history in from the server and the local store, and hands the messages to a callback as typed
 * list entries. initConversation must run after initData, because paging and loading need
 * `conversation` and use toChatUserName. Loading runs on the io scheduler and delivers on the main
 * thread, and every subscription goes into one CompositeDisposable that destroy clears. The
 * remaining methods wrap follow, blacklist and report actions for the same peer, keyed by
 * toChatUserName or draretecUserId.
 */
package com.draretec.voice.im.ui.model

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.im.bean.IMChatMultipleEntity
import com.draretec.voice.im.ui.contact.ChatContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.service.ApiEndpoints
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChatModel : ChatContact.Model {
    /**
     * 会话对象
     */
    protected var conversation: EMConversation? = null
    /**
     * Page size shared by the server fetch and the local load, so each page asks both for up to 20
     * messages.
     */
    protected var pageSize = 20
    private var mCompositeDisposable: CompositeDisposable? = null
    var toChatUserName: String = ""
    var syUserBean: SyUserBean? = null
    /**
     * Stays 0 until initData receives a non-null user, so the follow and report calls before that
     * use id 0.
     */
    var draretecUserId: Int = 0
    /**
     * Set to false once a history page comes back empty, after which loadMoreHistoryNew does
     * nothing for the rest of this instance's life.
     */
    protected var haveMoreData: Boolean = true

    /**
     * Receives loaded entity lists and errors; it is nullable, so results are dropped when nothing
     * is attached.
     */
    var dataCallBack: ChatContact.DataCallBack? = null

    override fun initData(toChatUserName: String, userBean: SyUserBean?) {
        this.toChatUserName = toChatUserName
        userBean?.run {
            syUserBean = userBean
            draretecUserId = userBean.userid
            // If initConversation has not run yet, `conversation` is null and this check returns
            // true, so the user is cached.
            if (isHaveMessageFromOthers()) {
                SPManager.setUserInfo(userBean.em_username ?: "", this)
            }
        }
    }

    /**
     * 是否是黑名单
     */
    fun isBlackFriend(): Boolean {
        val contactManager = EMClient.getInstance().contactManager()
        return contactManager.blackListUsernames.contains(toChatUserName)
    }

    override fun initConversation() {
        LogUtils2.debug("initConversation $toChatUserName ")
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUserName, EMConversation.EMConversationType.Chat, true)
        // Starts the first page load right away; it depends on `conversation` being set on the
        // line above.
        loadMessage()
    }

    private fun loadMessage() {
        // Both the success and the error branch call getMessages, so a failed fetch still shows
        // what is already stored locally.
        val subscribe = loadHistoryMessages().subscribe({
            LogUtils2.debug("loadMessage  $it")
            getMessages()
        }) {
            LogUtils2.debug("loadMessage  $it")
            getMessages()
        }
        addDisposable(subscribe)
    }

    override fun loadMoreHistoryNew() {
        if (!haveMoreData) {
            return
        }
        val subscribe = loadHistoryMessages().subscribe({
            LogUtils2.debug("loadMoreHistoryNew  $it")
            // An empty page means nothing older exists, so paging stops; a non-empty page reloads
            // the whole list through getMessages.
            if (it.isNotEmpty()) {
                haveMoreData = true
                getMessages()
            } else {
                haveMoreData = false
            }
        }) {
            dataCallBack?.onError(it)
            LogUtils2.e(it.toString())
        }
        addDisposable(subscribe)
    }

    /**
     * Pages backwards from the oldest message now held in memory, so each call reaches further
     * back. When the network is up it first fetches up to pageSize older messages from the server.
     * It then loads the same count before that anchor from the local store and emits that page
     * once. Anything thrown inside create reaches the subscriber's error branch.
     */
    override fun loadHistoryMessages(): Observable<List<EMMessage>> {
        return Observable.create(ObservableOnSubscribe<List<EMMessage>> { emitter ->
            if (NetworkUtils2.isNetworkAvailable()) {
                //从服务器获取聊天记录
                EMClient.getInstance().chatManager().fetchHistoryMessages(toChatUserName, EMConversation.EMConversationType.Chat, pageSize, if (conversation!!.allMessages.isEmpty()) "" else conversation!!.allMessages[0].msgId)
            }
            // The anchor is read again here, after the fetch, so it still points at the oldest
            // message held before this page.
            val list = conversation!!.loadMoreMsgFromDB(if (conversation!!.allMessages.isEmpty()) "" else conversation!!.allMessages[0].msgId, pageSize)
            emitter.onNext(list)
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Marks everything read, refreshes the cached sender info if possible, then emits the
     * conversation's full in-memory message list mapped to entities.
     */
    override fun getMessages() {
        //将会话中的消息全部设为已读
        conversation?.markAllMessagesAsRead()
        val lastMessage = conversation?.lastMessage
        // The single-argument attribute lookup sits in this try, so a failure only skips the cache
        // refresh and the list still loads.
        try {
            //如果最后一条消息是接收到的消息并带有用户信息 则更新一次用户缓存
            if (lastMessage != null && lastMessage.direct() === EMMessage.Direct.RECEIVE) {
                val stringAttribute = lastMessage.getStringAttribute("syUserInfo")
                if (stringAttribute != null) {
                    SPManager.setUserInfo(lastMessage.from, stringAttribute)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val subscribe = getAllMessage().subscribe({
            LogUtils2.debug("getMessages  $it")
            dataCallBack?.onLoaded(messageToEntity(it))
        }, {
            LogUtils2.debug("getMessages onError $it")
            dataCallBack?.onError(it)
        })

        addDisposable(subscribe)
    }

    private fun getAllMessage(): Observable<List<EMMessage>> {
        return Observable.create(ObservableOnSubscribe<List<EMMessage>> { emitter ->
            emitter.onNext(conversation!!.allMessages)
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Maps each message to a view type. Received and sent text give 0 and 1, images 3 and 2, voice
     * 5 and 4, and text with a "redPacket" attribute 7 and 6. Any other type falls back to 0 or 1
     * like plain text. For example, a sent voice message becomes type 4.
     */
    private fun messageToEntity(allMessage: List<EMMessage>): List<IMChatMultipleEntity> {
        val list: MutableList<IMChatMultipleEntity> = ArrayList()
        for (item in allMessage) {
            val entity = IMChatMultipleEntity()
            when (item.type) {
                EMMessage.Type.TXT -> {
                    entity.emMessage = item
                    //带红包属性的文本消息
                    val stringAttribute = item.getStringAttribute("redPacket", null)
                    if (stringAttribute != null) {
                        entity.type = if (item.direct() === EMMessage.Direct.RECEIVE) 7 else 6
                    } else {
                        entity.type = if (item.direct() === EMMessage.Direct.RECEIVE) 0 else 1
                    }
                }
                EMMessage.Type.VOICE -> {
                    entity.emMessage = item
                    entity.type = if (item.direct() === EMMessage.Direct.RECEIVE) 5 else 4
                }
                EMMessage.Type.IMAGE -> {
                    entity.emMessage = item
                    entity.type = if (item.direct() === EMMessage.Direct.RECEIVE) 3 else 2
                }
                else -> {
                    entity.emMessage = item
                    entity.type = if (item.direct() === EMMessage.Direct.RECEIVE) 0 else 1
                }
            }
            list.add(entity)
        }
        return list
    }

    /**
     * Unlike the calls below, this Observable is returned without the BaseHttpLoader.observeSync
     * wrapper.
     */
    override fun getOtherUserInfo(): Observable<HttpResponse<SyUserBean>> {
        return ApiEndpoints.UserApi.getUserInfo(draretecUserId.toString())
    }

    /**
     * 添加关注
     */
    override fun addConcern(): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.addConcern(draretecUserId))
    }

    /**
     * 取消关注
     */
    override fun deleteConcern(): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.deleteConcern(draretecUserId))
    }

    override fun getConfirmConcern(): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.confirmConcern(draretecUserId))
    }

    /**
     * Reverses deleteFriend by taking the peer off the blacklist.
     */
    fun cancelDeleteFriend() {
        EMClient.getInstance().contactManager().removeUserFromBlackList(toChatUserName)
    }

    /**
     * 拉黑好友
     */
    override fun deleteFriend() {
        EMClient.getInstance().contactManager().addUserToBlackList(toChatUserName, true)
    }

    /**
     * 举报好友
     */
    override fun reportFriend(): Observable<HttpResponse<Any>> {
        return BaseHttpLoader.observeSync(ApiEndpoints.UserApi.deleteConcern(draretecUserId))
    }

    /**
     * 是否还没有收到过对方的消息
     */
    override fun isHaveMessageFromOthers(): Boolean {
        return conversation?.latestMessageFromOthers == null
    }

    /**
     * True when the message was sent by the peer, sent to the peer, or has the peer as its
     * conversation id.
     */
    override fun isCurrentConversation(message: EMMessage): Boolean {
        return message.from == toChatUserName || message.to == toChatUserName || message.conversationId() == toChatUserName
    }

    /**
     * Clearing disposes all pending loads, and nulling the field lets addDisposable start a fresh
     * container on a later load.
     */
    override fun destroy() {
        mCompositeDisposable?.clear()
        mCompositeDisposable = null
    }

    private fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable?.add(disposable)
    }

    fun getLastMessageTime(): Long {
        // With no conversation or no messages, this falls back to the current time.
        return conversation?.lastMessage?.msgTime ?: System.currentTimeMillis()
    }
}
