/*
 * Requests the boot configuration and saves each returned name and value pair through SPManager.
 * It logs the whole response, each entry and any error.
 */
package com.draretec.voice.common.boot

import android.text.TextUtils
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.service.ApiEndpoints

/**
 * 动态配置加载。
 */
object BootConfigLoader {

    fun loadBootConfig() {
        BaseHttpLoader.observeSync(ApiEndpoints.UserApi.bootConfig())
            .subscribe({ response ->
                LogUtils2.log("devtag", "$response")
                // If data or list is null, the callback ends without storing anything.
                response.data?.list?.forEach {
                    LogUtils2.log("devtag", "$it")
                    // Entries with a null or empty name or value are skipped, so any value already
                    // stored under that name stays as it is.
                    if (!TextUtils.isEmpty(it.config_name) && !TextUtils.isEmpty(it.config_value)) {
                        SPManager.setKeyValue(it.config_name, it.config_value)
                    }
                }
            }, {
                LogUtils2.e(it)
            })
    }

}
