/*
 * Reads the stored user and binds it at once, then starts two requests: the privileges, always,
 * and the level table, only when a user is stored. The level reply is matched against the user's
 * level_point to pick the current and the next level.
 */
package com.draretec.voice.mine.presenter

import com.draretec.voice.baselib.base.BasePresenter
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.LogUtils2
import com.draretec.voice.mine.contact.LevelContact
import com.draretec.voice.mine.model.LevelModel

/**
 * The level screen: the stored user, the privileges and the level whose coin range holds the
 * user's points (the next level's name repeats the current one at the top level).
 */
class LevelPresenter : BasePresenter<LevelContact.View>(), LevelContact.Presenter {

    private val model = LevelModel()

    override fun loadData() {
        val user = SPManager.getCurrentUserInfo()
        view?.bindViews(user)
        // view!! throws if loadData runs without an attached view; both subscriptions end with the
        // view's lifecycle.
        model.getPrivileges(SPManager.getAccessToken()).`as`(view!!.bindAutoDispose())
                .subscribe({ view?.updatePrivileges(it.data) }, { LogUtils2.e(it) })
        // Privileges are requested even with no stored user; the levels need its level_point.
        if (user == null) return
        model.getLevels(SPManager.getAccessToken()).`as`(view!!.bindAutoDispose())
                .subscribe({ response ->
                    val list = response.data?.list ?: return@subscribe
                    // Ranges are inclusive on both ends: with 0..99 and 100..199, 150 points give
                    // i = 1; no match gives -1 and nothing is updated.
                    val i = list.indexOfFirst { user.level_point in it.min_coin_cost..it.max_coin_cost }
                    if (i != -1) {
                        // minOf keeps the next index in range: at the last level i + 1 is clamped
                        // to i.
                        view?.updateLevels(list[i].level_name, list[minOf(i + 1, list.size - 1)].level_name,
                                user.level_point, list[i].max_coin_cost, list[i].min_coin_cost)
                    }
                }, { LogUtils2.e(it) })
    }
}
