/*
 * Keeps one dress-prop page's contract: the Presenter makes the server calls and answers through
 * the View, with showNotBalance when the coins fall short.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.mine.bean.DressPropBean
import com.draretec.voice.mine.bean.DressPropResult
import com.draretec.voice.mine.bean.MyPropResult

/**
 * One page of the dress-prop screen (MyDressPropFragment): props on sale, the user's props, buying,
 * giving and wearing them.
 */
class MyDressFragmentContact {

    interface View : BaseView {
        fun showPropList(result: DressPropResult)
        fun showMyProp(result: MyPropResult)
        fun showPropBuy(result: DressPropBean)
        /**
         * receiveUid is echoed back, so the view knows who received the prop.
         */
        fun showPropGiveBuy(result: DressPropBean, receiveUid: Int)
        /** The coins are not enough for the price (code 4003). */
        fun showNotBalance()
        /** Wearing or taking off succeeded. */
        fun showSetUserProp()
        fun showUserInfo(userBean: SyUserBean)
        fun loading()
        fun showContent()
        fun errorNoNet()
    }

    interface Presenter {
        /**
         * The same categoryId selects the page for both the shop list and the user's own props.
         */
        fun loadDressList(categoryId: Int)
        fun loadMyProp(categoryId: Int)
        /**
         * The caller supplies the price and duration; the presenter does not look them up.
         */
        fun buyDressProp(propid: Int, price: Int, duration: Int)
        fun giveDressProp(propid: Int, price: Int, duration: Int, receiveUid: Int)
        fun useHeadDress(propid: Int)
        /**
         * Head and car props are worn and removed through separate calls.
         */
        fun cancelHeadDress()
        fun useCarDress(propid: Int)
        fun cancelCarDress()
        /**
         * Toggles wearing for the current selection; it takes no arguments.
         */
        fun toggleUse()
    }
}
