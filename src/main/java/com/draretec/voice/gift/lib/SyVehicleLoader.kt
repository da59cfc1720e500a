/*
 * Loads the vehicle list from PropModel and keeps each vehicle's animation files under the app's
 * external files folder. getPropList runs one fetch at a time on the io scheduler. The list
 * consumer stores every bean by propid, then emits the beans on io again, passing each one to
 * checkAndDownload. mStarted is cleared when that emission completes or when either stage fails,
 * which allows the next fetch.
 */
package com.draretec.voice.gift.lib

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.gift.lib.bean.PropBean
import com.draretec.voice.gift.lib.bean.PropResultBean
import com.draretec.voice.gift.lib.model.PropModel
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * A single shared instance, so mPropList and mStarted are shared across the whole app process.
 */
object SyVehicleLoader : SyPropLoader() {

    /**
     * Returns at once; a second call while a fetch is running does nothing.
     */
    override fun getPropList() {
        if (mStarted) {
            return
        }
        mStarted = true

        PropModel.getVehicleList()
            .subscribeOn(Schedulers.io())
            .subscribe(
                PropListConsumer,
                VehicleErrorConsumer
            )

    }

    object PropListConsumer : Consumer<HttpResponse<PropResultBean>> {
        override fun accept(t: HttpResponse<PropResultBean>) {
            // A response with no data or list resets mStarted, so a later call can fetch again.
            t.data?.list?.let { list ->
                list.forEach { p ->
                    mPropList[p.propid] = p
                }

                // Beans are checked or downloaded off the response thread; if more than 50 wait
                // unprocessed, the buffer overflows into PropErrorConsumer.
                Flowable.fromIterable(list)
                    .subscribeOn(Schedulers.io())
                    .onBackpressureBuffer(50)
                    .subscribe(
                        PropAddConsumer,
                        PropErrorConsumer,
                        PropCompleteAction
                    )
            } ?: run {
                mStarted = false
            }
        }

        object PropAddConsumer : Consumer<PropBean> {
            override fun accept(t: PropBean) {
                checkAndDownload(t)
            }
        }

        object PropErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                LogUtils2.log(TAG,t.message)

                mStarted = false

            }
        }

        /**
         * Runs after every bean has been handed to checkAndDownload, while downloads started there
         * may still be running.
         */
        object PropCompleteAction : Action {
            override fun run() {
                mStarted = false

            }
        }
    }
    /**
     * Handles a failed list request, in which case no beans are stored.
     */
    object VehicleErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LogUtils2.log(TAG,t.message)

            mStarted = false
        }
    }

    /**
     * Resolves to the external files folder plus vehicle/<propid>/; if getExternalFilesDir returns
     * null, the !! throws here.
     */
    override fun getPropLocalPath(propBean: PropBean, create: Boolean): File {
        val path =
            BaseApplication.INSTANCE.getExternalFilesDir(null)!!.path + "/vehicle/${propBean.propid}/"
        var file = File(path)
        if (file.exists() == false && create) {
            file.mkdirs()
        }

        return file
    }

}
