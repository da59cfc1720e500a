/*
 * Runs Robolectric tests that call BaseApplication.init with different channel and debug arguments
 * and then read back what it set up. They check the test-API switch and the AppConfig values, the
 * district tables, and the black-friend table of the same database. Each test calls init itself
 * before reading, so the tests do not depend on their order.
 */
package com.draretec.voice.baselib

import android.app.Application
import com.draretec.voice.baselib.db.BlackFriendUtils
import com.draretec.voice.baselib.db.DBUtils
import com.draretec.voice.baselib.models.BlackFriend
import com.draretec.voice.baselib.provider.SPManager
import com.le.a.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * What BaseApplication.init sets up for the start: settings, AppConfig and the district database.
 */
@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as Application

    @Test
    fun debugStartUsesTheTestApiAndTheChannel() {
        // The switch is checked as false before init, so the assertion after init proves that init
        // turned it on.
        assertFalse(SPManager.getUseTestApi())
        // Called with channel 3 and debug true; AppConfig gives the channel back as the string
        // "3".
        BaseApplication.init(app, 3, true)
        assertTrue(SPManager.getUseTestApi())
        assertEquals("http://127.0.0.1:8866/", AppConfig.api)
        assertEquals("3", AppConfig.getChannelCode())
        assertEquals("1.0", AppConfig.getVersionName())
        assertTrue(BaseApplication.isLetvVoice())
        assertFalse(BaseApplication.isLetvChannel())
    }

    @Test
    fun districtsComeFromTheShippedDatabase() {
        BaseApplication.init(app, 0, false)
        // The four provinces must come back in the database's order; list equality also fails on
        // any extra or reordered entry.
        assertEquals(listOf("北京市", "上海市", "广东省", "四川省"), DBUtils.getProvinceNameList())
        assertEquals(listOf("广州市", "深圳市", "珠海市", "佛山市"),
                DBUtils.getDistrictsByProvinceName("广东省")!!.map { it.name })
        assertEquals("浦东新区", DBUtils.getDistrictById(310115)!!.name)
    }

    @Test
    fun blackFriendsAreKeptOncePerName() {
        BaseApplication.init(app, 0, false)
        // The second add reuses the name with the later time 2 and is ignored: the stored time
        // stays 1, so the first entry wins.
        BlackFriendUtils.addBlackFriend(BlackFriend(null, "em10002", 1L))
        BlackFriendUtils.addBlackFriend(BlackFriend(null, "em10002", 2L))
        assertEquals(1L, BlackFriendUtils.isBlackFriend("em10002")!!.time)
        BlackFriendUtils.removeBlackFriend("em10002")
        // After removal the lookup returns null, not an empty entry.
        assertNull(BlackFriendUtils.isBlackFriend("em10002"))
        assertNotNull(DBUtils.getDistricts())
    }
}
