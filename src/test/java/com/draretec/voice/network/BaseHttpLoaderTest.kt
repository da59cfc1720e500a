/*
 * Drives BaseHttpLoader.observeThread over real requests to a local ApiServer on port 8866 and
 * checks how the response code decides the outcome. Code zero passes the data on. Any other code
 * becomes an ApiException that carries the server's code and message. The two session codes also
 * wipe the stored token and user and post a logged-out LoginChangeEvent. Each test registers this
 * object on the default EventBus after the app and router are initialised, so events collects
 * every LoginChangeEvent posted during that test; tearDown unregisters and stops the server so the
 * next test can bind the same port.
 */
package com.draretec.voice.network

import android.app.Application
import android.os.Looper
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.LoginChangeEvent
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.common.boot.BootConfigLoader
import com.draretec.voice.network.base.BaseHttpLoader
import com.draretec.voice.network.exception.ApiException
import com.draretec.voice.network.service.ApiEndpoints
import com.draretec.voice.server.ApiServer
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * BaseHttpLoader's response rules through the real Retrofit client against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class BaseHttpLoaderTest {

    private val server = ApiServer()
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test; the
     * session assertions count its entries.
     */
    private val events = ArrayList<LoginChangeEvent>()

    @Subscribe
    fun onLoginChange(event: LoginChangeEvent) {
        events.add(event)
    }

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    /**
     * Writes the token, which the stub server reads to decide its answer, and a user with id
     * 10001, which the session test expects to be nulled out.
     */
    private fun signIn(token: String) {
        SPManager.setAccessToken(token)
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
    }

    /**
     * Subscribes synchronously with test(), waits up to ten seconds for the stream to end and
     * demands exactly one error; single() throws if there is none, so a request that unexpectedly
     * succeeds fails here rather than at the code assertion.
     */
    private fun errorOf(observable: Observable<*>): ApiException =
            observable.test().awaitDone(10, TimeUnit.SECONDS).errors().single() as ApiException

    @Test
    fun bootConfigIsStoredAtStart() {
        BootConfigLoader.loadBootConfig()
        // The boot config is fetched asynchronously. The loop polls the stored value for up to ten
        // seconds and idles Robolectric's main looper between checks so that results posted there
        // can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_GIFT_PACKAGE) != "1" && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("1", SPManager.getKeyValue(SPManager.KEY_BOOT_CONFIG_GIFT_PACKAGE))
    }

    @Test
    fun codeZeroPassesTheDataOn() {
        signIn("tok-10001")
        val user = BaseHttpLoader.observeThread(ApiEndpoints.UserApi.getUserInfo()).blockingFirst().data!!
        assertEquals(10001, user.userid)
        assertEquals("em10001", user.em_username)
    }

    @Test
    fun anotherCodeBecomesApiExceptionWithTheServersMessage() {
        signIn("tok-10001")
        // Asking for user 99999 makes the stub answer 2010, which is not a session code, so the
        // token must survive and no login event may be posted.
        val e = errorOf(BaseHttpLoader.observeThread(ApiEndpoints.UserApi.getUserInfo("99999")))
        assertEquals(2010, e.code)
        assertEquals("用户不存在 / user does not exist", e.message)
        assertEquals("tok-10001", SPManager.getAccessToken())
        assertEquals(0, events.size)
    }

    @Test
    fun sessionCodesClearTheSession() {
        // Each pair runs the same request with a different token: "tok-expired" is answered 2008
        // and the empty token 2007. After each, the token must read back as the empty string and
        // the user as null.
        for ((token, code) in listOf("tok-expired" to 2008, "" to 2007)) {
            signIn(token)
            assertEquals(code, errorOf(BaseHttpLoader.observeThread(ApiEndpoints.UserApi.getProperty("bee_firstlogin"))).code)
            assertEquals("", SPManager.getAccessToken())
            assertNull(SPManager.getCurrentUserInfo())
        }
        // Exactly two events, both with login false, one per pass of the loop, so signIn's direct
        // writes to SPManager must post nothing.
        assertEquals(listOf(false, false), events.map { it.login })
    }
}
