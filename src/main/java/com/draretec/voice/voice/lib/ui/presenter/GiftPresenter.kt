package com.draretec.voice.voice.lib.ui.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.message.center.lib.bean.GIFT_TYPE_PACKAGE
import com.draretec.voice.message.center.lib.bean.GIFT_TYPE_RANDOM
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.api.impl.GiftServiceImpl
import com.draretec.voice.voice.lib.bean.GiftListBean
import com.draretec.voice.voice.lib.ui.contact.GiftContact
import com.draretec.voice.voice.lib.ui.model.GiftModel
import io.reactivex.functions.Consumer

/**
 * The gift panel's presenter: the gift pages by type (the gift list by category, the bag as type 4),
 * the receivers chosen (by position), the gift and count chosen, the coin balance, and sending: the
 * coins come off on the server, each receiver is told to the room through the view, and code 4003
 * (not enough coins) asks the view for the top-up.
 */
class GiftPresenter : BasePresenter<GiftContact.View>() {

    private val mModel = GiftModelProvider()

    private var mChannel: String? = null
    private val mGifts = LinkedHashMap<Int, GiftListBean>()
    private val mUsers = ArrayList<SyUserBean>()
    private val mSelectUsers = LinkedHashMap<Int, SyUserBean?>()
    private var mShowForSeat = false
    private var mSelectGift: GiftBean? = null
    private var mNumber = 1

    /** The gift list, grouped into pages by category (random gifts stand with the gifts), then the bag. */
    fun loadGifts(channel: String?) {
        mChannel = channel
        view?.loading()
        mModel.getGiftList().subscribe({ response ->
            mGifts.clear()
            response.data?.list?.groupBy { if (it.category_id == GIFT_TYPE_RANDOM) 1 else it.category_id }
                    ?.toSortedMap()?.forEach { (type, list) ->
                        list.forEach { it.currentType = type }
                        mGifts[type] = GiftListBean(list)
                    }
            view?.showGifts(mGifts)
            if (mGifts.isNotEmpty()) loadData()
        }, { view?.error() })
    }

    /** The bag (type 4); before the gifts came, the gifts too. */
    fun loadData() {
        if (mGifts.isEmpty()) {
            if (view != null) loadGifts(mChannel)
            return
        }
        mModel.getGiftPackage().subscribe({ response ->
            val list = response.data?.list ?: emptyList()
            list.forEach { it.currentType = GIFT_TYPE_PACKAGE }
            mGifts[GIFT_TYPE_PACKAGE] = GiftListBean(list)
            // a bag gift used up is no longer selected
            mSelectGift?.let { gift ->
                if (gift.currentType == GIFT_TYPE_PACKAGE && list.none { it.giftid == gift.giftid && it.nums > 0 }) setSelectGift(null)
            }
            view?.notifyAdapter(mGifts, true)
        }, { })
    }

    fun hasBag(): Boolean = mGifts[GIFT_TYPE_PACKAGE]?.list?.any { it.nums > 0 } == true

    fun loadBalance() {
        mModel.getCoinCount().subscribe({ response ->
            response.data?.let { view?.showCoinCount(it.coin_amount) }
        }, GiftErrorToastConsumer)
    }

    /** The receivers: the default one selected (all seats' users when shown for the seats). */
    fun setUsers(users: List<SyUserBean>, defaultUser: SyUserBean?, showForSeat: Boolean) {
        val list = ArrayList(users)
        mUsers.clear()
        mUsers.addAll(list)
        mShowForSeat = showForSeat
        mSelectUsers.clear()
        val index = mUsers.indexOfFirst { it.userid == defaultUser?.userid }
        if (index >= 0) mSelectUsers[index] = mUsers[index]
        notifyUsers()
    }

    /** Tapping a receiver: for the seats it is added or removed, otherwise it is the one receiver. */
    fun selectUser(position: Int) {
        val user = mUsers.getOrNull(position) ?: return
        if (mSelectUsers[position] != null) {
            mSelectUsers.remove(position)
        } else {
            if (!mShowForSeat) mSelectUsers.clear()
            mSelectUsers[position] = user
        }
        notifyUsers()
    }

    /** Every receiver, or none when all were selected. */
    fun selectAll() {
        if (isAllSelected()) {
            mSelectUsers.clear()
        } else {
            mUsers.forEachIndexed { i, user -> mSelectUsers[i] = user }
        }
        notifyUsers()
    }

    private fun isAllSelected() = mUsers.isNotEmpty() && mUsers.indices.all { mSelectUsers[it] != null }

    private fun notifyUsers() {
        view?.showSelectUsers(mUsers, mSelectUsers, isAllSelected(), mSelectGift)
    }

    fun setSelectGift(bean: GiftBean?): GiftBean? {
        mSelectGift = bean
        notifyUsers()
        return mSelectGift
    }

    fun getSelectedGift(): GiftBean? = mSelectGift

    fun setNumber(number: Int) {
        mNumber = number
    }

    /**
     * Sends the chosen gift to the chosen receivers; lian (the repeat button) sends it again as a
     * combo. A bag gift goes through the bag's endpoints.
     */
    fun sendGift(lian: Boolean = false) {
        val gift = mSelectGift ?: return
        val channel = mChannel ?: return
        val users = LinkedHashMap<Int, SyUserBean>()
        mSelectUsers.forEach { (i, user) -> if (user != null) users[i] = user }
        if (users.isEmpty()) return
        val ids = users.values.joinToString(",") { it.userid.toString() }
        val number = mNumber
        val bag = gift.currentType == GIFT_TYPE_PACKAGE
        val request = when {
            gift.category_id == GIFT_TYPE_RANDOM && bag -> mModel.sendPackageGifts(channel, ids, gift.giftid, number).map { gift }
            gift.category_id == GIFT_TYPE_RANDOM -> mModel.sendGifts(channel, ids, gift.giftid, number).map { gift }
            bag -> mModel.sendPackageGift(channel, ids, gift.giftid, number).map { gift }
            else -> mModel.sendGift(channel, ids, gift.giftid, number).map { gift }
        }
        request.subscribe({
            val sent = gift.copy(nums = number, isCombo = lian)
            users.values.forEach { view?.sendGift(it, sent) }
            view?.afterSendGift(users, gift)
            loadBalance()
            if (bag) loadData()
        }, { t ->
            if (t is ApiException && t.code == GiftServiceImpl.ERROR_CODE_BALANCE_INSU) {
                view?.showCharge()
            }
        })
    }

    /** Whether the gift can not be sent again at once: a bag gift with none left. */
    fun checkSendGift(users: Map<Int, SyUserBean>, giftBean: GiftBean): Boolean {
        if (giftBean.currentType != GIFT_TYPE_PACKAGE) return false
        val left = mGifts[GIFT_TYPE_PACKAGE]?.list?.firstOrNull { it.giftid == giftBean.giftid }?.nums ?: 0
        return left < mNumber * users.size
    }

    /** The repeat countdown ended: the next send of the gift starts a new combo. */
    fun sendLianGift(gift: GiftBean?) {
        gift?.isCombo = false
    }

    /**
     * Any failure shows the same fixed toast; the throwable is neither logged nor shown.
     */
    private object GiftErrorToastConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            ToastUtils2.show("获取蜜豆失败")
        }
    }

    /**
     * Returns a fresh GiftModel on every call, so callers never share state.
     */
    private object GiftModelProvider : () -> GiftModel {
        override fun invoke(): GiftModel {
            return GiftModel()
        }
    }

}
