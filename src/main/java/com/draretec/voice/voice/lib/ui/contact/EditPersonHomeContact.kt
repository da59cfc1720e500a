/*
 * Splits profile editing into three layers. Presenter methods return nothing and answer through
 * the View. The Model returns RxJava Observables of HttpResponse that the presenter subscribes to.
 */
package com.draretec.voice.voice.lib.ui.contact

import android.content.Context
import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.network.result.ImgCheckResult
import com.draretec.voice.voice.lib.bean.ConcernTotalResult
import io.reactivex.Observable

/**
 * Editing my profile page: EditPersonHomeActivity (View), EditPersonHomePresenter, EditPersonHomeModel.
 */
class EditPersonHomeContact {

    interface View : BaseView {
        fun showUserInfo(userBean: SyUserBean)

        fun showConcernTotal(concernTotalResult: ConcernTotalResult)

        /** The result of /app/imgcheck for the picked photo: true when it passed. */
        fun onImageChecked(checked: Boolean)

        fun getActivityContext(): Context

        fun showLoading()

        fun hideLoading()
    }

    interface Presenter {
        /**
         * Takes each of three photos and the voice as a url and a matching _file value, plus the
         * voice length, all as Strings.
         */
        fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String,
                              voice_url: String, photo_imgurl1_file: String, photo_imgurl2_file: String,
                              photo_imgurl3_file: String, voice_url_file: String, voice_duration: String)

        fun getConcernTotal(uid: Int)

        fun checkUserInfo()

        /**
         * Its answer arrives through View.onImageChecked.
         */
        fun imgCheck(imgurl_file: String)
    }

    interface Model {
        fun userInfoUpdateExt(photo_imgurl1: String, photo_imgurl2: String, photo_imgurl3: String,
                              voice_url: String, photo_imgurl1_file: String, photo_imgurl2_file: String,
                              photo_imgurl3_file: String, voice_url_file: String, voice_duration: String): Observable<HttpResponse<SyUserBean>>

        /**
         * Answered by View.showConcernTotal with the totals for uid.
         */
        fun getConcernTotal(uid: Int): Observable<HttpResponse<ConcernTotalResult>>

        /**
         * Needs an access token that the presenter must supply, unlike Presenter.checkUserInfo,
         * which takes none.
         */
        fun getUserInfo(accessToken: String): Observable<HttpResponse<SyUserBean>>

        /**
         * The capitalised name is kept as declared; it backs Presenter.imgCheck.
         */
        fun ImgCheck(imgurl_file: String): Observable<HttpResponse<ImgCheckResult>>
    }
}
