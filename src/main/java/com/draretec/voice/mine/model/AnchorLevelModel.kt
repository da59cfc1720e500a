/*
 * Supplies the anchor level screen's data by wrapping MineServiceImpl's call in
 * BaseHttpLoader.observeSync, so the presenter receives an Observable of the level list.
 */
package com.draretec.voice.mine.model

import com.draretec.voice.mine.bean.AnchorLevelsBean
import com.draretec.voice.mine.contact.AnchorLevelContact
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.result.HttpResponse
import com.draretec.voice.voice.lib.api.impl.MineServiceImpl
import io.reactivex.Observable

class AnchorLevelModel : AnchorLevelContact.Model {
    override fun getAnchorLevel(): Observable<HttpResponse<AnchorLevelsBean>> = BaseHttpLoader.observeSync(MineServiceImpl.getAnchorLevel())
}
