/*
 * Nests View, Presenter and Model interfaces that declare no members; View still inherits
 * BaseView.
 */
package com.draretec.voice.voice.lib.ui.contact

import com.draretec.voice.baselib.base.BaseView

class MyDressPropContact {

    interface View : BaseView{

    }

    interface Presenter{

    }

    interface Model{

    }
}
