/*
 * Runs the mine module's top-up screen and the LePay cashier against the stub ApiServer, which
 * also serves the wallet and LePay hosts. WalletRoutes and LePayRoutes record orders, payment
 * requests and tracker frames so tests can assert on them. setUp signs in user 10001 before
 * starting the server. tearDown resets the LePay singleton and both host settings, then stops the
 * server before clearing the session, because the SDK instance and hosts are static and outlive
 * each test. Failure paths point the LePay host at port 1 on localhost, where nothing listens.
 */
package com.draretec.voice.pay

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.AppUtil
import com.draretec.voice.mine.R
import com.draretec.voice.server.ApiServer
import com.draretec.voice.server.LePayRoutes
import com.draretec.voice.server.WalletRoutes
import android.widget.LinearLayout
import com.draretec.voice.mine.api.impl.PayServiceImpl
import com.letv.lepaysdk.Constants
import com.letv.lepaysdk.ELePayState
import com.letv.lepaysdk.activity.CashierAcitivity
import com.letv.lepaysdk.activity.LePayEntryActivity
import com.draretec.voice.pay.lib.EnterCashierTask
import com.draretec.voice.pay.lib.OrderResultBean
import com.letv.lepaysdk.R as LR
import com.letv.lepaysdk.LePay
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
 * The top-up screen (/mine/SyTopUpFragment, opened by AppUtil.goChargeActivity) against
 * stubs/server: its packages, the order a top-up makes and the LePay direct pay that follows,
 * which never pays (LePayRoutes); user 10001 has 1000 coins.
 */
@RunWith(RobolectricTestRunner::class)
class TopUpCashierTest {

    /**
     * A var because withoutPackagesATopUpOnlyAsksForThemAgain replaces it with a new server on the
     * same port; tearDown shuts down whichever one is current.
     */
    private var server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        // signed in before the server is up: a late request of the previous test then finds a session
        SPManager.setAccessToken("tok-10001")
        SPManager.setCurrentUserInfo(com.draretec.voice.baselib.bean.SyUserBean().apply { userid = 10001 })
        server.start(8866)
        // the device allows background data, which the tracker's sends wait for
        shadowOf(app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager)
                .setBackgroundDataSetting(true)
    }

    @After
    fun tearDown() {
        // Both host settings go back to the stub's /lepay path, undoing the port-1 hosts some
        // tests set; they are static, so a leftover one would break the next test's cashier.
        Constants.NetWorkURl.setCNHost("http://127.0.0.1:8866/lepay")
        // the SDK keeps the Application it was made with; the next test's cashier starts from its own
        LePay::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Constants.NetWorkURl.DEV_HOST = "http://127.0.0.1:8866/lepay"
        server.shutdown() // before the session goes, so no late request is answered 2007 (which clears the next one's)
        SPManager.clearUserFile()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /**
     * Text of the latest toast's TextView, or null when there is no toast or its view is not a
     * TextView.
     */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** The top-up screen as the app opens it. */
    private fun openTopUp(): BaseFragmentActivity {
        // goChargeActivity records a launch intent, and BaseFragmentActivity is built from it, so
        // the top-up fragment is created as in the app.
        AppUtil.goChargeActivity(app, "0")
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
    }

    /**
     * Zero while the list has no adapter, so callers can poll it before the packages load.
     */
    private fun packages(activity: BaseFragmentActivity) =
            activity.findViewById<RecyclerView>(R.id.mine_top_up_rv_list).adapter?.itemCount ?: 0

    private fun topUpWithAlipay(activity: BaseFragmentActivity) {
        activity.findViewById<android.view.View>(R.id.mine_top_up_rl_alipay).performClick()
        activity.findViewById<android.view.View>(R.id.mine_top_up_btn_top_up_now).performClick()
    }

    @Test
    fun aTopUpMakesAnOrderThatTheCashierLeavesUnpaid() {
        val activity = openTopUp()
        // The stub offers six packages, and the balance shows user 10001's 1000 coins.
        waitFor { packages(activity) == 6 }
        assertEquals("1000", activity.findViewById<TextView>(R.id.mine_top_up_tv_balance).text.toString())
        topUpWithAlipay(activity)
        waitFor { toast() == "充值失败" }
        // single() requires exactly one order; the only payment record must be that order's number
        // followed by " 8".
        val order = WalletRoutes.orders().single().outTradeNo
        assertEquals(listOf("$order 8"), LePayRoutes.payments())
        // The coins stay at 1000 because the LePay stub never pays.
        assertEquals(1000, server.state().property(10001, "gold"))
        waitFor { 1 in LePayRoutes.trackerFrames() } // the cashier's tracker reported its App
    }

    @Test
    fun theCashiersNetworkErrorFailsTheTopUp() {
        LePay.getInstance(app) // the SDK takes its host from the app's setting when it is made
        // Nothing listens on port 1, so the cashier's request fails with a network error.
        Constants.NetWorkURl.DEV_HOST = "http://127.0.0.1:1/lepay"
        val activity = openTopUp()
        waitFor { packages(activity) == 6 }
        topUpWithAlipay(activity)
        waitFor { toast() == "充值失败" }
        // The order is still made on the app's server; only the payment request never arrives.
        assertEquals(1, WalletRoutes.orders().size)
        assertTrue(LePayRoutes.payments().isEmpty())
    }

    @Test
    fun withoutPackagesATopUpOnlyAsksForThemAgain() {
        // With the server down, the package request fails. The fixed 300 ms wait and a looper idle
        // let that failure settle before the empty list is checked.
        server.shutdown()
        val activity = openTopUp()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, packages(activity))
        // A new server on the same port. The button press must fetch the packages again rather
        // than create an order, which the empty order list confirms.
        server = ApiServer().apply { start(8866) }
        activity.findViewById<android.view.View>(R.id.mine_top_up_btn_top_up_now).performClick()
        waitFor { packages(activity) == 6 }
        assertTrue(WalletRoutes.orders().isEmpty())
    }

    /** A top-up's order, as the app's server makes it, handed to LePayApi.doPay by EnterCashierTask.start. */
    private fun openFullCashier(order: OrderResultBean): CashierAcitivity {
        // start runs with false and an empty string. The SDK launches LePayEntryActivity, which
        // starts CashierAcitivity for a result, and each screen is built from the intent the
        // previous one recorded.
        EnterCashierTask(app).apply { setmOrderResultBean(order) }.start(false, "")
        val entry = Robolectric.buildActivity(LePayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val cashier = shadowOf(entry).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CashierAcitivity::class.java, cashier).setup().get()
    }

    /**
     * Title of each pay channel row, in order; with no list yet the result is empty, so waitFor
     * can poll before the cashier loads.
     */
    private fun channels(cashier: CashierAcitivity) =
            cashier.findViewById<LinearLayout?>(LR.id.lepay_cashier_paytype_list)?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(LR.id.lepay_paychannel_item_title).text.toString() }
            } ?: emptyList()

    @Test
    fun aTopUpsOrderOpensTheFullCashierWhosePayLeavesItUnpaid() {
        // The order is made directly through PayServiceImpl.recharge with 1 and thirdPayMode = 1,
        // without the top-up screen.
        val order = PayServiceImpl.recharge(1, thirdPayMode = 1).blockingFirst().data!!
        val cashier = openFullCashier(order)
        waitFor { channels(cashier) == listOf("支付宝", "微信支付") }
        assertEquals(order.merchant_no, cashier.findViewById<TextView>(LR.id.lepay_cashier_trade_no).text.toString())
        // The amount is shown with two decimals.
        assertEquals("6.00", cashier.findViewById<TextView>(LR.id.lepay_cashier_moeny).text.toString())
        cashier.findViewById<android.view.View>(LR.id.lepay_pay_ok).performClick() // Alipay, the first channel
        // No wallet app is installed under Robolectric, so paying by the first channel ends on
        // this toast and the cashier stays open, although the payment request still reaches the
        // stub.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付宝钱包未安装，请下载安装！" }
        assertEquals(listOf("${order.out_trade_no} 8"), LePayRoutes.payments())
        assertEquals(1000, server.state().property(10001, "gold"))
        assertTrue(!cashier.isFinishing)
    }

    @Test
    fun theFullCashiersNetworkErrorClosesIt() {
        val order = PayServiceImpl.recharge(1, thirdPayMode = 1).blockingFirst().data!!
        LePay.getInstance(app) // made now, it has taken its host from the app's setting
        Constants.NetWorkURl.setCNHost("http://127.0.0.1:1/lepay")
        val cashier = openFullCashier(order)
        waitFor { cashier.isFinishing }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast())
        // Before finishing, the cashier puts NONETWORK into its result intent under "ePayStatus".
        assertEquals(ELePayState.NONETWORK, shadowOf(cashier).resultIntent.getSerializableExtra("ePayStatus"))
        assertTrue(LePayRoutes.payments().isEmpty())
    }
}
