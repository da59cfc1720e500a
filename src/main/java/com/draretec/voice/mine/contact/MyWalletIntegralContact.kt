/*
 * Declares empty Model, View and Presenter contracts for the wallet integral screen.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView

class MyWalletIntegralContact {

    interface Model

    interface View : BaseView


    interface Presenter

}
