/*
 * Signs in through LoginActivity's fields and buttons against a local ApiServer, then checks the
 * session stored in SPManager against server state. setUp first clears the token and both EM
 * values, because SPManager keeps them across tests. requestCode types a mobile, taps the code
 * button and waits until the server has recorded a code, so code sign-ins must call it before
 * typing the code. assertSignedInAs ties the stored token back to the account and also requires
 * the activity to be finishing.
 */
package com.draretec.voice.mine

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.LoginActivity
import com.draretec.voice.server.ApiServer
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

/**
 * Sign-in on LoginActivity, driven as a person does (fields and buttons, LoginPresenter behind them),
 * against stubs/server.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val server = ApiServer()
    private lateinit var activity: LoginActivity

    @Before
    fun setUp() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        // the stored session outlives a test: start signed out
        SPManager.setAccessToken("")
        // The EM values are cleared too, so assertSignedInAs cannot pass on values left by an
        // earlier test.
        SPManager.setEMUserName("")
        SPManager.setEMPwd("")
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)

    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** Asks for a code and reads it where a person would: the server's SMS log (its state). */
    private fun requestCode(mobile: String): String {
        type(R.id.login_et_mobile, mobile)
        click(R.id.login_btn_get_code)
        // Waits out the request's round trip, then reads the code from server state rather than
        // from the screen.
        waitFor { server.state().smsCode(mobile) != null }
        return server.state().smsCode(mobile).code
    }

    private fun assertSignedInAs(mobile: String) {
        val account = server.state().account(mobile)
        // The locally stored token must map, on the server, to the same userid as the account for
        // this mobile.
        assertEquals(account.userid, server.state().token(SPManager.getAccessToken()).userid)
        // The EM user name is "em" followed by the userid, for example "em10001". The password
        // must equal the one the server keeps for the account.
        assertEquals("em${account.userid}", SPManager.getEMUserName())
        assertEquals(account.em_password, SPManager.getEMPwd())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun codeSignInCreatesTheAccountAndSavesTheSession() {
        // This mobile is not in the seed data. Code sign-in creates the account, so
        // server.state().account finds it afterwards.
        val code = requestCode("13900000001")
        type(R.id.login_et_code, code)
        click(R.id.login_btn_login)
        waitFor { SPManager.getAccessToken().isNotEmpty() }
        assertSignedInAs("13900000001")
    }

    @Test
    fun passwordSignInSavesTheSession() {
        // Switches to password sign-in before the password is typed.
        click(R.id.login_tv_switch)
        type(R.id.login_et_mobile, "13800138000")
        type(R.id.login_et_pwd, "123456")
        click(R.id.login_btn_login)
        waitFor { SPManager.getAccessToken().isNotEmpty() }
        // Password sign-in reaches the seeded account 10001.
        assertEquals(10001, server.state().account("13800138000").userid)
        assertSignedInAs("13800138000")
    }

    @Test
    fun wrongCodeShowsTheMessageAndStoresNoToken() {
        val code = requestCode("13900000002")
        // Adding 1 modulo 1,000,000 and padding to six digits makes the typed code always differ
        // from the real one while keeping its form. For example, "000123" becomes "000124" and
        // "999999" becomes "000000".
        type(R.id.login_et_code, ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        click(R.id.login_btn_login)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码输入错误" }
        // The token setUp cleared is still empty, so a refused code stores no session.
        assertEquals("", SPManager.getAccessToken())
    }
}
