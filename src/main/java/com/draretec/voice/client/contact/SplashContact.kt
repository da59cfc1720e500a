/*
 * Groups the View, Presenter and Model contracts of the splash screen. The Model supplies the
 * startup response, and the Presenter drives loading, permissions, consent and navigation. The
 * View receives the launch data and the permission result.
 */
package com.draretec.voice.client.contact

import android.content.Context
import android.support.v4.app.FragmentActivity

import com.draretec.voice.baselib.base.BaseView
import com.draretec.voice.client.bean.LaunchViewBean
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.Observable

class SplashContact {

    interface View: BaseView {
        fun getActivity(): FragmentActivity
        fun setLuanchView(bean: LaunchViewBean)
        fun onPermissionGranted(isGranted: Boolean)

    }

    interface Presenter {
        fun getLaunchView()
        fun gotoMainWithoutFinish()
        fun requestPermission()
        fun showPrivacyAgreement(context:Context, onAgree:()-> Unit)
        fun getUserInfo()

    }

    interface Model {
        fun getLaunchView(): Observable<HttpResponse<LaunchViewBean>>
    }
}
