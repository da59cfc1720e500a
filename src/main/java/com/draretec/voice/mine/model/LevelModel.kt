package com.draretec.voice.mine.model

import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.contact.LevelContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

/**
 * Each call returns the request as an Observable; the access token goes with every request
 * (CommonRequestInterceptor), so the given one is not read.
 */
class LevelModel : LevelContact.Model {

    override fun getPrivileges(accesstoken: String?): Observable<HttpResponse<PrivilegesResult>> {
        return BaseHttpLoader.observeSync(MineServiceImpl.getPrivileges())
    }

    override fun getLevels(accesstoken: String?): Observable<HttpResponse<LevelsResult>> {
        return BaseHttpLoader.observeSync(MineServiceImpl.getLevels())
    }

}
