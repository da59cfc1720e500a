/*
 * Tests the page-facing JS bridge of the H5 screen against a local ApiServer on port 8866, with
 * user 10001 signed in by setUp. setUp opens the page the way SyClient.doAction does, then builds
 * the started screen itself from the recorded intent. Each test plays the page: call invokes the
 * bridge object by name, and answer polls the WebView shadow until the callback's JavaScript is
 * evaluated. tearDown clears the session and stops the server, so the next test starts signed out
 * on a free port.
 */
package com.draretec.voice.jsbridge

import android.app.Application
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.h5.SyWebActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.sdk.SyClient
import com.draretec.voice.server.ApiServer
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog

/**
 * The H5 page with the JS API, opened as a push or deep link opens it (SyClient.doAction), with
 * user 10001 signed in; the test plays the page's JS, calling the bridge as the served page does.
 */
@RunWith(RobolectricTestRunner::class)
class SyWebJsFragmentTest {

    /**
     * Serves both the H5 pages and the API the bridge calls; its state() is read and changed
     * directly by the coin tests.
     */
    private val server = ApiServer()
    private val app get() = RuntimeEnvironment.getApplication() as Application
    private lateinit var web: WebView

    @Before
    fun setUp() {
        server.start(8866)
        BaseApplication.init(app, 3, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        // Robolectric does not launch activities, so this only records the start intent; the next
        // statement takes it from nextStartedActivity and builds the screen from it.
        SyClient.doAction(app, SyClient.ACTION_OPEN_WEBVIEW, "http://127.0.0.1:8866/h5/spcevent.html")
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java,
                shadowOf(app).nextStartedActivity).setup().get()
        web = activity.findViewById(R.id.bridge_web_view)
    }

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        SPManager.clearUserFile()
        server.shutdown()
    }

    /** What the page's JS does: _dsbridge.call(method, {"data":..., "_dscbstub": "cb"}). */
    private fun call(method: String, cb: String = "cb", data: String = ""): String {
        // The object the screen registered under the name the page's script uses; reflection
        // reaches its call method as the page does, by name.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        val m = bridge.javaClass.getMethod("call", String::class.java, String::class.java)
        m.isAccessible = true
        // JSONObject.quote turns data into a JSON string literal, so the default empty data is
        // sent as "" and a JSON payload is nested as escaped text.
        return m.invoke(bridge, method, "{\"data\":${JSONObject.quote(data)},\"_dscbstub\":\"$cb\"}") as String
    }

    /** The answer the page's callback got, once it came. */
    private fun answer(cb: String = "cb"): JSONObject {
        // Polls for at most 10 s, draining the main looper each round so callbacks posted there
        // can run.
        val end = System.currentTimeMillis() + 10_000
        // The != true also covers null, when no JavaScript has been evaluated yet.
        while (shadowOf(web).lastEvaluatedJavascript?.startsWith("$cb(") != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val js = shadowOf(web).lastEvaluatedJavascript
        // The evaluated script is expected as cb(...data); the text between "cb(" and ".data);" is
        // parsed as an object, and its "data" string is parsed a second time, giving the answer
        // the page receives.
        return JSONObject(JSONObject(js.substringAfter("$cb(").substringBefore(".data);")).getString("data"))
    }

    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.base_dialog_common_content).text.toString()

    @Test
    fun thePageGetsTheSignedInToken() {
        assertEquals("http://127.0.0.1:8866/h5/spcevent.html", shadowOf(web).lastLoadedUrl)
        // Code 0 is the synchronous reply; the token itself arrives later through the callback,
        // which answer waits for.
        assertEquals(0, JSONObject(call("getTokenAsync")).getInt("code"))
        assertEquals("tok-10001", answer().getString("token"))
    }

    @Test
    fun aPageOpensOnlyPagesOfItsOwnHost() {
        call("openWebView", data = "{\"url\":\"http://other.example/token.html\"}")
        // Lets any load the bridge posted to the main looper run before the URL is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:8866/h5/spcevent.html", shadowOf(web).lastLoadedUrl)
        call("openWebView", data = "{\"url\":\"http://127.0.0.1:8866/h5/agreement.html\"}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://127.0.0.1:8866/h5/agreement.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun coinsAreClaimedOnceADay() {
        // Balance before claiming, so the +100 below holds whatever the server seeded.
        val gold = server.state().property(10001, "gold")
        call("getCoinAsync")
        assertEquals(0, answer().getInt("err"))
        assertTrue(dialogText().startsWith("蜜豆领取成功"))
        assertEquals(gold + 100, server.state().property(10001, "gold"))
        // A new callback name makes answer wait for this second reply instead of matching the
        // first cb( script, which is still the last evaluated.
        call("getCoinAsync", "cb2")
        assertEquals("您已经领取过了哦~", answer("cb2").getString("msg"))
    }

    @Test
    fun anEmptyPoolAnswers4023() {
        // With the pool at zero the claim is refused with err 2, and the same text reaches both
        // the page and the dialog.
        server.state().spcCoinPool = 0
        call("getCoinAsync")
        val answer = answer()
        assertEquals(2, answer.getInt("err"))
        assertEquals("今天的蜜豆已经抢完拉～明天再来吧～", answer.getString("msg"))
        assertEquals("今天的蜜豆已经抢完拉～明天再来吧～", dialogText())
    }

    @Test
    fun anUnknownMethodIsAnErrorForThePage() {
        val ret = JSONObject(call("noSuchMethodAsync"))
        assertEquals(-1, ret.getInt("code"))
        assertTrue(ret.getString("data").contains("noSuchMethodAsync"))
        // An unknown method is answered only synchronously, with code -1; no callback script is
        // ever evaluated.
        assertEquals(null, shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun theAgreementsRouteOpensThePlainWebScreen() {
        // AboutActivity's links: RouterHelper.build("/base/SyWebActivity").withString(...).navigation()
        val postcard = RouterHelper.build("/base/SyWebActivity")!!
                .withString("base_web_url", "http://127.0.0.1:8866/h5/agreement.html").withString("base_web_title", "用户协议")
        // Resolves the route to its target class and fills destination without navigating, so the
        // screen can be built from it by hand.
        LogisticsCenter.completion(postcard)
        assertEquals(SyWebActivity::class.java, postcard.destination)
        val page = Robolectric.buildActivity(SyWebActivity::class.java, Intent(app, postcard.destination).putExtras(postcard.extras)).setup().get()
        val webView = page.findViewById<WebView>(com.draretec.voice.baselib.R.id.base_web_view)
        assertEquals("http://127.0.0.1:8866/h5/agreement.html", shadowOf(webView).lastLoadedUrl)
    }
}
