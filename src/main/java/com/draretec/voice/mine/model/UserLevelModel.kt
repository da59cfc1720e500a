/*
 * Supplies UserLevelContact.Model with two requests, privileges and levels. Each is taken from
 * MineServiceImpl and wrapped by BaseHttpLoader.observeSync into an Observable of HttpResponse.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.contact.UserLevelContact
import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

class UserLevelModel : UserLevelContact.Model {
    /**
     * Neither call takes arguments, so the privileges and levels can be fetched independently and
     * in either order.
     */
    override fun getPrivileges(): Observable<HttpResponse<PrivilegesResult>> = BaseHttpLoader.observeSync(MineServiceImpl.getPrivileges())

    override fun getLevels(): Observable<HttpResponse<LevelsResult>> = BaseHttpLoader.observeSync(MineServiceImpl.getLevels())
}
