package com.draretec.voice.sdk

import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyClientTest {

    private val events = ArrayList<LoginChangeEvent>()

    @Subscribe
    fun onLoginChange(event: LoginChangeEvent) {
        events.add(event)
    }

    @Test
    fun logoutClearsTheSession() {
        SPManager.setThirdUserInfo("host-user")
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        EventBus.getDefault().register(this)
        SyClient.logout()
        EventBus.getDefault().unregister(this)
        assertEquals("", SPManager.getAccessToken())
        assertNull(SPManager.getCurrentUserInfo())
        assertEquals("", SPManager.getThirdUserInfo())
        assertEquals(listOf(false), events.map { it.login })
    }
}
