/*
 * Pairs the basic-info screen's View with its Presenter in MVP style. The presenter makes the
 * server calls and reports back through the View's callbacks, so every outcome reaches the screen
 * only through them.
 */
package com.draretec.voice.mine.contact

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean

/**
 * The basic-info screen (EditInfoActivity: nickname, gender, birthday, city, signature, avatar)
 * and EditInfoPresenter.
 */
class EditInfoContact {

    interface View : BaseView {
        /** The profile as the server returned it (after an update or a fetch). */
        fun showUserInfo(userinfo: SyUserBean)

        /** "male" or "female" is final; anything else lets the user choose. */
        fun showGender(gender: String)

        /** The result of the signature/avatar check started by checkAndFilter: true when it passed. */
        fun showCheckResult(isCheck: Boolean)

        /** The profile was saved: the screen closes. */
        fun finishEdit()
    }

    interface Presenter {
        /**
         * Takes the same fields as EditInfoModel.updateUserInfo, which uploads avatar_imgurl_file
         * only when it is non-empty.
         */
        fun updateUserInfo(username: String, gender: String, signature: String, birthday: String,
                           residence_place: Int, avatar_imgurl: String, avatar_imgurl_file: String)

        fun ImgCheck(imgurl_file: String)

        /**
         * Checks the text and the image in one step; the outcome comes back through
         * showCheckResult.
         */
        fun checkAndFilter(message: String, imgurl_file: String)

        fun checkUserInfo(needFinish: Boolean)

        fun filterMessage(message: String)
    }
}
