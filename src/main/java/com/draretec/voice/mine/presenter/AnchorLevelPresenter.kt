/*
 * Loads the anchor level table and turns it into the signed-in user's level progress for the view.
 * getAnchorLevels first passes the stored user to the view and then calls init. init runs the
 * model request, tied to the view's lifecycle through bindAutoDispose. On success it may add a
 * level 0 in front, finds the level whose range holds the user's points, and sends the current and
 * next level names and bounds to the view.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.bean.AnchorLevelBean
import com.draretec.voice.mine.contact.AnchorLevelContact
import com.draretec.voice.mine.model.AnchorLevelModel
import com.draretec.voice.network.exception.ApiException

class AnchorLevelPresenter :
    BasePresenter<AnchorLevelContact.View>(),
    AnchorLevelContact.Presenter {

    private val mModel = AnchorLevelModel()

    /**
     * Read from SPManager only on first access, so later changes to the stored user are not seen
     * by this presenter.
     */
    private val mUserBean by lazy {
        SPManager.getCurrentUserInfo()
    }

    override fun getAnchorLevels() {
        view?.bindViews(mUserBean)
        init()
    }

    override fun init() {
        // Requires a bound view, since view is force-unwrapped here.
        mModel.getAnchorLevel().`as`(view!!.bindAutoDispose()).subscribe({
            mUserBean?.let { user ->
                it.data?.let { data ->

                    // 拼一条0-1之间的等级数据
                    val levelList = data.list
                    // If the first level starts at 100, a Lv.0 covering 0 to 99 is built; when the
                    // list is empty or starts at 0, none is added. The first() call cannot throw
                    // here because takeIf already needs a value above 0.
                    val fixLevel = (levelList.firstOrNull()?.min_shine ?: 0).takeIf { it > 0 }?.let {
                        AnchorLevelBean(
                            level = 0,
                            level_name = "Lv.0",
                            icon = "",
                            max_shine = levelList.first().min_shine - 1,
                            min_shine = 0
                        )
                    }
                    val totalLevelList = if (fixLevel != null) {
                        data.list.toMutableList().apply {
                            add(0, fixLevel)
                        }

                    } else {
                        data.list
                    }

                    // 查找 user 在哪一个等级
                    val userLevelIndex = totalLevelList.indexOfFirst {
                        // Both bounds are inclusive. Points above the top max or in a gap give -1,
                        // and then the view is not updated.
                        it.max_shine >= user.streamer_level_point && it.min_shine <= user.streamer_level_point
                    }

                    if (userLevelIndex != -1) {
                        val userAnchorLevelBean = totalLevelList[userLevelIndex]
                        val nextLevelBean =
                            if (userLevelIndex == totalLevelList.size - 1) totalLevelList[userLevelIndex] else totalLevelList[userLevelIndex + 1]
                        view?.updateLevels(
                            curlevel = userAnchorLevelBean.level_name,
                            nextLevel = nextLevelBean.level_name,
                            currentConsumed = user.streamer_level_point,
                            currentLevelMax = userAnchorLevelBean.max_shine,
                            currentLevelMin = userAnchorLevelBean.min_shine
                        )
                    }
                }
            }
        }, {
            // Other errors, and API errors without a message, are not shown.
            if (it is ApiException) {
                it.message?.let { message ->
                    ToastUtils2.showToast(message)
                }
            }
        })
    }
}
