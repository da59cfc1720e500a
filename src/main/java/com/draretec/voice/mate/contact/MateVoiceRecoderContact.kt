/*
 * Declares the article contract: the presenter has start and requestArticle, the model has
 * requestArticle, and the view gets onArticle.
 */
package com.draretec.voice.mate.contact

import com.draretec.voice.baselib.base.BaseView

class MateVoiceRecoderContact {

    interface Model {
        fun requestArticle()
    }

    interface View : BaseView {
        /**
         * onArticle takes no argument, so the call carries no article data.
         */
        fun onArticle()
    }

    interface Presenter {
        fun start()
        fun requestArticle()
    }
}
