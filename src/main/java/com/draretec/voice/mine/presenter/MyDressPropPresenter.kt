/*
 * Binds a MyDressPropContact.View and holds a MyDressPropModel, but defines no requests of its
 * own.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.mine.model.MyDressPropModel
import com.draretec.voice.voice.lib.ui.contact.MyDressPropContact

class MyDressPropPresenter : BasePresenter<MyDressPropContact.View>(),
    MyDressPropContact.Presenter {

    private val mModel = MyDressPropModel()

}
