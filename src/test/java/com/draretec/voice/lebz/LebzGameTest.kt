package com.draretec.voice.lebz

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.provider.route.LBZServcie
import com.draretec.voice.server.ApiServer
import com.le.lebz.activity.WebViewActivity
import com.le.lebz.api.LbzApi
import com.le.lebz.service.LBZManagerService
import com.le.lebz.user.UserManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

/**
 * The game centre as the app opens it (the /game/load provider) with user 10001 signed in: the
 * ticket from the app's API, the login to the game backend, then the game page's bridge calls,
 * played as the served page makes them (lebz://bridge?action=...).
 */
@RunWith(RobolectricTestRunner::class)
class LebzGameTest {

    private val server = ApiServer()
    private val app get() = RuntimeEnvironment.getApplication() as Application
    private val gameUrl = "http://127.0.0.1:8866/lebz/game.html"
    /**
     * Kept so tearDown can take the game screen through pause, stop and destroy. It stays null
     * when a test never opens the game.
     */
    private var screen: ActivityController<WebViewActivity>? = null

    @Before
    fun setUp() {
        server.start(8866)
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        // Android binds the game screen to its service; Robolectric needs the service handed over.
        val service = Robolectric.buildService(LBZManagerService::class.java).create().get()
        // Without this, the game screen's bind finds no service under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LBZManagerService::class.java), service.onBind(null))
        // ARouter keeps its providers for the process; each test has a new Application.
        (RouterHelper.build("/game/load")!!.navigation() as LBZServcie).init(app)
    }

    @After
    fun tearDown() {
        // The null-aware calls skip this when no game was opened.
        screen?.pause()?.stop()?.destroy()
        // The game's WebView is held in a static field. Clearing it keeps the next test from
        // reaching this test's view.
        LbzApi.mApplicationWebView = null
        // getUserManager is called with this test's Application before the static logout, in the
        // same order openGame uses before getUid.
        UserManager.getUserManager(app)
        UserManager.logout()
        SPManager.setAccessToken("")
        SPManager.clearUserFile()
        server.shutdown()
    }

    private fun signIn() {
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
    }

    private fun loadGame() =
        (RouterHelper.build("/game/load")!!.navigation() as LBZServcie).loadGame("5", gameUrl)

    /**
     * Unlike the waits in other tests, this fails through check as soon as 10 seconds pass, naming
     * what was awaited. No final assertion follows.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Opens the game as the app does and waits for the game backend's login. */
    private fun openGame(): WebView {
        loadGame()
        var started: Intent? = null
        // Polls the recorded start intents and keeps the first one found. The ticket request must
        // finish before the screen is started.
        until("the game screen") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(WebViewActivity::class.java.name, started!!.component!!.className)
        screen = Robolectric.buildActivity(WebViewActivity::class.java, started).setup()
        // The backend login is done once getUid returns a non-empty id.
        until("the game login") { UserManager.getUserManager(app).let { UserManager.getUid() }.isNotEmpty() }
        return LbzApi.mApplicationWebView
    }

    /** What the page's LBZBridge.call does; returns the answer given to LBZBridge.fireEvent(id, answer). */
    private fun call(web: WebView, action: String, data: String, id: String): JSONObject {
        // The data is URL-encoded so its braces and quotes survive as one query value.
        val url = "lebz://bridge?action=$action&sendData=${URLEncoder.encode(data, "UTF-8")}" +
                "&callback=LBZBridge.fireEvent&callback_id=$id"
        assertEquals(true, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
        val prefix = "javascript:LBZBridge.fireEvent(\"$id\","
        until("the answer to $action") { shadowOf(web).lastLoadedUrl?.startsWith(prefix) == true }
        // The reply is javascript:LBZBridge.fireEvent("id",{...}). Stripping the prefix and the
        // closing parenthesis leaves the JSON answer.
        return JSONObject(shadowOf(web).lastLoadedUrl.removePrefix(prefix).removeSuffix(")"))
    }

    @Test
    fun aSignedInUserPlaysAGame() {
        signIn()
        val web = openGame()
        val user = call(web, "fun_getUserInfo", "{}", "u1")
        // For user 10001 the game side reports uid 510001. The nickname is the server's username
        // for the same user.
        assertEquals("510001", user.getString("uid"))
        assertEquals(server.state().user(10001).username, user.getString("nickname"))
        // Pay: Alipay (stand-in) reports a cancel, the backend cancels the order, the page gets 6001.
        assertEquals(6001, call(web, "fun_pay", "{\"goodsId\":\"g1\",\"channel\":\"alipay\"}", "p1").getInt("code"))
        // The pomelo connection the page asks for, and a request on it.
        assertEquals(true, call(web, "fun_initPomelo", "{\"socketType\":\"ws\",\"host\":\"127.0.0.1\",\"port\":\"8866\"}", "c1").getBoolean("status"))
        // Enters a room on the connection just opened, and the reply reports one user online.
        val entered = call(web, "fun_requestPomelo", "{\"route\":\"connector.entryHandler.enter\",\"msg\":{\"room\":\"fruit\"}}", "c2")
        assertEquals(1, entered.getInt("online"))
        // Back to a page that is not in the history: the page is told it failed.
        assertEquals(false, call(web, "fun_backToUrl", "{\"url\":\"http://127.0.0.1:8866/nowhere\"}", "b1").getBoolean("status"))
        // An action no handler has.
        assertEquals(404, call(web, "fun_noSuchMethod", "{}", "x1").getInt("errCode"))
    }

    @Test
    fun signedOutThereIsNoTicketAndNoGame() {
        // No signIn, so without a token the ticket request is refused and a toast is shown.
        loadGame()
        until("the refusal") { ShadowToast.getLatestToast() != null }
        val text = (ShadowToast.getLatestToast().view as? TextView)?.text?.toString()
        assertEquals("the refusal is shown: $text", true, !text.isNullOrEmpty())
        // Drains every recorded start intent and checks that none opened the game screen.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach {
            assertNotEquals(WebViewActivity::class.java.name, it.component?.className)
        }
    }
}
