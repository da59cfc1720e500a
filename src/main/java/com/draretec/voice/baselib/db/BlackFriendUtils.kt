/*
 * Stores and looks up blocked-friend records by name through the application's shared greenDAO
 * session. Each method fetches the DAO from that session on every call and does nothing, or
 * returns null, while the session is null. Adding first runs the lookup, so a record whose name
 * already exists is left as it is.
 */
package com.draretec.voice.baselib.db

import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.db.gen.BlackFriendDao
import com.draretec.voice.baselib.models.BlackFriend

object BlackFriendUtils {

    fun addBlackFriend(item: BlackFriend) {
        val name = item.name
        val findBlackFriend = isBlackFriend(name)
        if (findBlackFriend != null) return
        val daoSession = BaseApplication.daoSession
        val blackFriendDao = daoSession?.blackFriendDao
        blackFriendDao?.insertOrReplace(item)
    }

    fun isBlackFriend(name: String): BlackFriend? {
        val daoSession = BaseApplication.daoSession
        val blackFriendDao = daoSession?.blackFriendDao
        // Returns null when no row has this name; unique() expects at most one match.
        return blackFriendDao?.queryBuilder()
            ?.where(BlackFriendDao.Properties.Name.eq(name))
            ?.unique()
    }

    fun getBlackFriends(name: String): List<BlackFriend>? {
        val daoSession = BaseApplication.daoSession
        val blackFriendDao = daoSession?.blackFriendDao
        // Unlike the lookup above, this returns every row with the name, as a possibly empty list.
        return blackFriendDao?.queryBuilder()
            ?.where(BlackFriendDao.Properties.Name.eq(name))
            ?.list()
    }

    fun removeBlackFriend(name: String) {
        val findBlackFriend = isBlackFriend(name)
        if (findBlackFriend == null) return
        val daoSession = BaseApplication.daoSession
        val blackFriendDao = daoSession?.blackFriendDao
        blackFriendDao?.delete(isBlackFriend(name))
    }

    fun removeAll() {
        val daoSession = BaseApplication.daoSession
        val blackFriendDao = daoSession?.blackFriendDao
        blackFriendDao?.deleteAll()
    }

}
