/*
 * Shows another user's voice card read from the local ApiServer, signed in as 10001. openCard
 * routes to the card fragment and hosts it in BaseFragmentActivity with the viewed user's id as an
 * argument. It then builds the page from the intent that startWithArguments queued. One test
 * checks the word, the name and the first tag of user 10003's card. The other creates a fresh
 * account with no card and expects a toast in place of the card.
 */
package com.draretec.voice.voice

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A person's voice card (/voice/PersonVoiceCardFragment , as EditPersonHomeActivity opens it) from stubs/server's cards. */
@RunWith(RobolectricTestRunner::class)
class PersonVoiceCardFragmentTest {

    private val server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        SPManager.removeCurrentUserInfo()
        server.shutdown()
    }

    /**
     * Polls for up to 10 s in 20 ms steps, idling the main looper so callbacks run; the final
     * assert fails on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun openCard(userId: Int): Activity {
        val fragment = ARouter.getInstance().build("/voice/PersonVoiceCardFragment ").navigation() as BaseFragment
        BaseFragmentActivity.startWithArguments(app, fragment.javaClass.name, Bundle().apply { putInt(CommonConstants.PERSON_KEY_USER_ID, userId) })
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun anotherUsersCardShowsTheirWordAndTags() {
        val activity = openCard(10003)
        waitFor { activity.findViewById<TextView>(R.id.item_find_card_lyric).text == "你是我的小呀小苹果" }
        // The name is compared with the server's own record rather than with a fixed string.
        assertEquals(server.state().user(10003).username, activity.findViewById<TextView>(R.id.item_find_card_user_name).text.toString())
        // Only the first of the card's tag views is checked.
        assertEquals("清亮", activity.findViewById<TextView>(R.id.item_find_card_lable_1).text.toString())
    }

    @Test
    fun aUserWithoutACardIsReported() {
        // A new account created for this test, so it has no card yet.
        val userId = server.state().createAccount("13900000021").userid
        openCard(userId)
        // The page reports the missing card with a toast, and nothing else is asserted.
        waitFor { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == "该用户暂无声鉴名片" }
    }
}
