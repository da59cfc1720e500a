/*
 * Drives the voice-card screen: it refreshes the signed-in user's info, uploads photos and a voice
 * clip, and runs the voice analysis chain. The chain is: upload, then sendPostSoundtone with
 * mSoundWordID, which stores the returned id in mBtid and tells the view; getSoundtoneCheck then
 * checks that id, and on success getSoundtone hands the result to the view. The two public fields
 * are the state this chain shares. Each request is bound to the view's auto-dispose, and results
 * reach the view only through null-safe calls.
 */
package com.draretec.voice.voice.lib.ui.presenter

import android.os.Handler
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.MessageCenterService
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.NetworkUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.voice.lib.ui.contact.MyVoiceCardContact
import com.draretec.voice.voice.lib.ui.model.MyVoiceCardModel

class MyVoiceCardPresenter : BasePresenter<MyVoiceCardContact.View>(), MyVoiceCardContact.Presenter {

    private val mModel = MyVoiceCardModel()

    /**
     * Word id for the recording; the caller sets it before uploading or saving, since
     * userInfoUpdateExt posts it and SaveSoundtoneWord sends it.
     */
    var mSoundWordID = 0
    /**
     * Holds the posted voice's id as info.toString(); it stays empty until a post returns data,
     * and getSoundtoneCheck turns an empty id into a toast.
     */
    var mBtid = ""

    override fun checkUserInfo() {
        // Does nothing, silently, when offline or when no access token is stored.
        if (NetworkUtils2.isConnected()) {
            val token = SPManager.getAccessToken()
            if (token != null) {
                mModel.getUserInfo(token)
                    .`as`(view!!.bindAutoDispose())
                    .subscribe({ response ->
                        val info = response.data
                        // A response with null data is dropped: nothing is stored, shown or
                        // forwarded.
                        if (info != null) {
                            SPManager.setCurrentUserInfo(info)
                            view?.refreshUserInfo(info)
                            // The fetched user is also pushed to the message-center service found
                            // by route path; the cast expects that route to yield a
                            // MessageCenterService.
                            val messageCenter = ARouter.getInstance().build("/messagecenter/update").navigation() as MessageCenterService
                            messageCenter.updateUser(info)
                        }
                    }, LogErrorConsumer)
            }
        }
    }

    override fun userInfoUpdateExt(
        photo_imgurl1: String,
        photo_imgurl2: String,
        photo_imgurl3: String,
        voice_url: String,
        photo_imgurl1_file: String,
        photo_imgurl2_file: String,
        photo_imgurl3_file: String,
        voice_url_file: String,
        voice_duration: String

    ) {
        // Offline calls are dropped with no feedback; on an upload error UploadErrorConsumer shows
        // a toast.
        if (NetworkUtils2.isConnected()) {
            Log.e("userInfoUpdateExt", voice_duration)
            mModel.userInfoUpdateExt(
                photo_imgurl1,
                photo_imgurl2,
                photo_imgurl3,
                voice_url,
                photo_imgurl1_file,
                photo_imgurl2_file,
                photo_imgurl3_file,
                voice_url_file,
                voice_duration

            ).`as`(view!!.bindAutoDispose())
                .subscribe({
                // After a successful upload the user info is fetched again; only when a voice file
                // was sent is the voice posted with the current mSoundWordID, which starts the
                // analysis chain.
                checkUserInfo()
                if (voice_url_file.isNotEmpty()) {
                    sendPostSoundtone(mSoundWordID)
                }
            }, UploadErrorConsumer)
        }
    }

    override fun getSoundtoneWord() {
        mModel.getSoundtoneWord()
            .`as`(view!!.bindAutoDispose())
            .subscribe({ response ->

                val info = response.data
                if (info != null) {
                    view?.showSoundtoneWordList(info)
                }
            }, LogWordErrorConsumer)
    }

    override fun sendPostSoundtone(wordId: Int) {
        mModel.sendPostSoundtone(wordId)
            .`as`(view!!.bindAutoDispose())
            .subscribe({ response ->
                val info = response.data
                if (info != null) {
                    mBtid = info.toString();
                    view?.sendPostedSound()
                }
                // The response message is logged whether or not data came back.
                LogUtils2.e(response.message);

            }, { e ->
                LogUtils2.e(e.message);
                // On failure the loading indicator is hidden and mBtid keeps its earlier value.
                view?.hideLoading()

            })
    }

    override fun getSoundtone() {
        // Unlike the other requests here, this one checks for a view first and does nothing when
        // none is attached.
        if (view != null) {
            mModel.getSoundtone()
                .`as`(view!!.bindAutoDispose())
                .subscribe({ response ->

                    val info = response.data
                    if (info != null) {
                        view?.checkoutSoundTypeResult(info)
                    }
                }, { e ->
                    LogUtils2.e(e.message);
                    view?.hideLoading()

                })
        }
    }


    // Saves mSoundWordID; the wordid argument is not used.
    override fun SaveSoundtoneWord(wordid: Int) {

        mModel.SaveSoundtoneWord(mSoundWordID)
            .`as`(view!!.bindAutoDispose())
            .subscribe({ response ->
                val info = response.data
                if (info != null) {
                    view?.onSoundtoneWordSaved()
                }


            }, SaveWordErrorConsumer)
    }

    override fun getSoundtoneCheck(btid: String) {

        // For example, checking before any post has succeeded passes the empty mBtid, which ends
        // here with a toast and sends no request.
        if (btid.isEmpty()) {
            ToastUtils2.showToast("声音分析失败，请重新录入")
            return
        }
        mModel.getSoundtoneCheck(btid)
            .`as`(view!!.bindAutoDispose())
            .subscribe({ response ->
                if (response.isSuccess()) {
                    getSoundtone()
                }
            }, { e ->
                view?.hideLoading()
                // Code 1002 schedules a retry, 1003 and 4001 each show their own toast, and any
                // other ApiException or any non-API error shows the generic analysis-failed toast.
                if (e is ApiException) {
                    if (e.code == 1002) {
                        Handler().postDelayed({
                            // Error 1002 retries the check after 2000 ms, with mBtid rather than
                            // the btid argument, so mBtid must already hold the id from
                            // sendPostSoundtone; the retry repeats with no limit while 1002 keeps
                            // coming back and a view is still attached.
                            if (view != null) {
                                getSoundtoneCheck(mBtid)
                            }
                        }, 2000)
                    } else if (e.code == 1003) {
                        ToastUtils2.showToast("声音过滤失败，请重新录入")
                    } else if (e.code == 4001) {
                        ToastUtils2.showToast("含有敏感词汇，请重新录入")
                    } else {
                        ToastUtils2.showToast("声音分析失败，请重新录入")
                    }
                } else {
                    LogUtils2.e(e.message)
                    ToastUtils2.showToast("声音分析失败，请重新录入")
                }
            })
    }
}
