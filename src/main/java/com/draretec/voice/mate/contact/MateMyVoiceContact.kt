/*
 * Declares Model, View and Presenter interfaces, all still empty; only View extends BaseView.
 */
package com.draretec.voice.mate.contact

import com.draretec.voice.baselib.base.BaseView

class MateMyVoiceContact {

    interface Model {

    }

    interface View : BaseView {
    }

    interface Presenter {
    }
}
