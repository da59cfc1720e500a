/*
 * Sends identity uploads and identity checks from the settings screen to SettingsModel, binding
 * each Observable to the view's lifecycle through bindAutoDispose. The view receives the upload
 * result as a success flag, and a toast shows the server message. Upload errors show the exception
 * message as a toast, while check errors are dropped.
 */
package com.draretec.voice.mine

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.CheckIdentiyBean
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.model.SettingsModel
import com.draretec.voice.network.result.HttpResponse

import io.reactivex.functions.Consumer

class SettingPresenter : BasePresenter<SettingContact.View>(), SettingContact.Presenter {

    private val mModel = SettingsModel()

    fun uploadUserIdentity(realname: String, idcard_num: String, idcard_frontpic: String,
                           idcard_backpic: String, idcard_withuser: String) {
        // Success and failure both end in a toast of the server message, so code 1 still gives
        // uploadResult(false) and the user sees why.
        mModel.uploadUserIdentity(realname, idcard_num, idcard_frontpic, idcard_backpic, idcard_withuser)
                .`as`(view!!.bindAutoDispose())
                .subscribe(Consumer {
                    view?.uploadResult(it.code == 0)
                    ToastUtils2.show(it.message)
                }, UploadErrorConsumer)
    }

    fun checkUserIdentity() {
        // Subscribed only for its side effects; both consumers are field-less singletons shared by
        // every presenter instance.
        mModel.checkIdentity().`as`(view!!.bindAutoDispose())
                .subscribe(CheckIdentityConsumer, CheckIdentityErrorConsumer)
    }

    // Reads the identity data on success; the result is not used further
    private object CheckIdentityConsumer : Consumer<HttpResponse<CheckIdentiyBean>> {
        override fun accept(response: HttpResponse<CheckIdentiyBean>) {
            handleCheckIdentityResponse(response)
        }

        private fun handleCheckIdentityResponse(response: HttpResponse<CheckIdentiyBean>) {
            if (response.code == 0) {
                 val data = response.data
            }
        }
    }

    private object CheckIdentityErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignoreError(t)
        }

        private fun ignoreError(e: Throwable) {
            //ignore
        }
    }

    private object UploadErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            showErrorMessage(t)
        }

        private fun showErrorMessage(e: Throwable) {
            ToastUtils2.show(e.message)
        }
    }
}
