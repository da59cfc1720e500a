/*
 * Fetches the avatar box prop list on an IO thread and stores each prop in the shared mPropList by
 * propid, where getAvatarBoxByID reads it. The mStarted flag blocks repeat requests, and only the
 * error path clears it so loading can be retried.
 */
package com.draretec.voice.gift.lib

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.gift.lib.bean.PropBean
import com.draretec.voice.gift.lib.bean.PropResultBean
import com.draretec.voice.gift.lib.model.PropModel
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

object SyAvatarBoxLoader : SyPropLoader() {
    override fun getPropList() {
        // Set before subscribing so that a second call made while the request is running returns
        // early.
        if (mStarted) return
        mStarted = true
        PropModel.getLoadPropApi()
            .subscribeOn(Schedulers.io())
            .subscribe(PropListConsumer, LoadErrorConsumer)
    }

    /**
     * Returns null until the list has loaded or when no prop has this id.
     */
    fun getAvatarBoxByID(id: Int): PropBean? = mPropList.get(id)

    override fun getPropLocalPath(propBean: PropBean, create: Boolean): File {
        val sd: File = BaseApplication.INSTANCE.getExternalFilesDir(null)!!
        // For propid 12 this gives the external files directory plus /avatar/12/, and the
        // directories are made only when create is true and the folder is missing.
        return File(sd.path + "/avatar/" + propBean.propid + "/").also { if (!it.exists() && create) it.mkdirs() }
    }

    private object PropListConsumer : Consumer<HttpResponse<PropResultBean>> {
        override fun accept(propList: HttpResponse<PropResultBean>) = storeProps(propList)

        private fun storeProps(propList: HttpResponse<PropResultBean>) {
            // A null data or list stores nothing, yet mStarted stays true, so no reload happens.
            propList.data?.list?.forEach {
                mPropList.put(
                    it.propid,
                    it
                )
            }
        }
    }

    private object LoadErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) = onLoadError(throwable)

        // Clears the started flag so a later call can retry loading.
        private fun onLoadError(throwable: Throwable) {
            LogUtils2.e(TAG, throwable.message)
            mStarted = false
        }
    }
}
