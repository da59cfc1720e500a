/*
 * Drives the user level screen. init shows the cached user, then fires two independent requests
 * through UserLevelModel: one for the level table and one for privileges. Their responses may
 * arrive in either order. Each subscription is bound with view!!.bindAutoDispose(), so a view must
 * be attached when these methods run. ApiException failures show their message as a toast, and
 * other errors produce no output.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.ToastUtils2
import com.draretec.voice.mine.bean.LevelsResult
import com.draretec.voice.mine.bean.PrivilegesResult
import com.draretec.voice.mine.contact.UserLevelContact
import com.draretec.voice.mine.model.UserLevelModel
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.result.HttpResponse

class UserLevelPresenter : BasePresenter<UserLevelContact.View>(), UserLevelContact.Presenter {

    private val model: UserLevelModel = UserLevelModel()

    /**
     * SPManager is read only once, on first access, so later changes to the stored user are not
     * seen by this presenter instance.
     */
    private val userBean: SyUserBean? by lazy {
        SPManager.getCurrentUserInfo()
    }

    override fun init() {
        // A null user is passed through as is, and the view decides how to show it.
        view?.showUserInfo(userBean)
        getLevels()
        getPrivileges()
    }

    override fun getPrivileges() {
        model.getPrivileges()
                .`as`(view!!.bindAutoDispose())
                .subscribe({ t: HttpResponse<PrivilegesResult> ->
                    view?.showPrivileges(t.data)
                }, { e: Throwable ->
                    if(e is ApiException) {
                        e.message?.let { ToastUtils2.showToast(it) }
                    }
                })
    }

    override fun getLevels() {
        // Without a cached user there are no points to place, so no level request is made at all.
        userBean?.let { user ->
            model.getLevels()
                    .`as`(view!!.bindAutoDispose())
                    .subscribe({ t: HttpResponse<LevelsResult> ->
                        t.data?.let { res ->
                            // The current level is the one whose coin range contains the user's points
                            val currentLevelIndex = res.list.indexOfFirst {
                                // Both bounds are inclusive and the first match wins. With ranges
                                // 0–100 and 100–200, 100 points fall in the first level and 150 in
                                // the second. Points outside every range give -1.
                                it.max_coin_cost >= user.level_point && it.min_coin_cost <= user.level_point
                            }
                            if (currentLevelIndex != -1) {
                                val currentLevel = res.list[currentLevelIndex]
                                // At the last level there is no higher level, so the current name
                                // is repeated as the next one.
                                val nextLevelName = if (currentLevelIndex == res.list.size - 1) {
                                    currentLevel.level_name
                                } else {
                                    res.list[currentLevelIndex + 1].level_name
                                }
                                // Note that the argument order is max before min.
                                view?.showLevel(currentLevel.level_name, nextLevelName, user.level_point, currentLevel.max_coin_cost, currentLevel.min_coin_cost)
                            }
                        }
                    }, { e: Throwable ->
                        if(e is ApiException) {
                            e.message?.let { ToastUtils2.showToast(it) }
                        }
                    })
        }
    }
}
