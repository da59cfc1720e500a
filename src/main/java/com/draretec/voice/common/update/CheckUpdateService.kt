/*
 * Asks the server whether a newer app version exists and shows the answer as a toast. A new
 * VersionApi client is built on every CheckUpdate call and its one GET is subscribed at once. When
 * data is present and update is true, the version and message go into the toast; otherwise the
 * up-to-date text is shown. A failed request is only logged, so the user sees nothing.
 */
package com.draretec.voice.common.update

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.draretec.voice.baselib.provider.route.UpdateServcie
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.network.base.BaseApi
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import io.reactivex.Observable
import retrofit2.http.GET

/**
 * The update check at /checkverson/init: the server compares the app's version (sent with every
 * request) with its newest and tells what is new.
 */
@Route(path = "/checkverson/init")
class CheckUpdateService : UpdateServcie {

    /**
     * The defaults make absent fields read as no update, with empty version and message texts.
     */
    class VersionResult(var update: Boolean = false, var version: String = "", var message: String = "")

    interface VersionApi {
        @GET("/app/version/check")
        fun checkVersion(): Observable<HttpResponse<VersionResult>>
    }

    /**
     * Nothing is prepared here; all work happens in CheckUpdate.
     */
    override fun init(context: Context?) {}

    override fun CheckUpdate(context: Context) {
        BaseHttpLoader.observeSync(BaseApi(serviceClass = VersionApi::class.java).apiService.checkVersion())
                .subscribe({
                    val result = it.data
                    ToastUtils2.show(if (result != null && result.update) "发现新版本 V${result.version} ${result.message}" else "已是最新版本")
                }, { LogUtils2.e(it) })
    }
}
