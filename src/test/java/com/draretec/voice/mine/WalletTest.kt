/*
 * Checks the wallet screens and recharge flows for user 10001 against a local ApiServer. Balances
 * are set and read through server.state(). Orders are made by calling TopUpModel directly, and
 * WalletRoutes.markPaid marks one as paid on the server. walletCoins builds a fresh
 * MyWalletActivity and waits for a coin label other than "0". await waits for a model Observable's
 * first value while idling the main looper. tearDown clears the stored user file so the session
 * does not reach later tests.
 */
package com.draretec.voice.mine

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.model.TopUpModel
import com.draretec.voice.mine.view.activity.MyWalletActivity
import com.draretec.voice.mine.view.activity.WalletDetailActivity
import com.draretec.voice.mine.view.fragment.MyWalletIntegralRechargeFragment
import com.draretec.voice.server.ApiServer
import com.draretec.voice.server.WalletRoutes
import com.draretec.voice.voice.lib.constant.MineConstant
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
 * The wallet (MyWalletActivity), its coin detail (WalletDetailActivity and WalletDetailFragment)
 * and integral recharge against stubs/server; user 10001 has 1000 coins.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val server = ApiServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        // The cached user holds only the userid.
        SPManager.setCurrentUserInfo(com.draretec.voice.baselib.bean.SyUserBean().apply { userid = 10001 })
    }

    @After
    fun tearDown() {
        // Clears the token and the user together before the server stops.
        SPManager.clearUserFile()
        server.shutdown()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun walletCoins(): String {
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        // "0" is read as not yet loaded, so this helper only suits balances other than zero.
        waitFor { wallet.findViewById<TextView>(R.id.mywallet_tv_coin).text != "0" }
        return wallet.findViewById<TextView>(R.id.mywallet_tv_coin).text.toString()
    }

    /** The first answer; the models deliver on the main thread, so the looper runs meanwhile. */
    private fun <T> await(answer: io.reactivex.Observable<T>): T {
        // The value arrives on the main thread, which only runs while waitFor idles the looper, so
        // it is kept in a var and polled.
        var value: T? = null
        answer.subscribe { value = it }
        waitFor { value != null }
        return value!!
    }

    /** A top-up order made the way TopUpPresenter makes it: the package the grid shows at index 0. */
    private fun orderFirstPackage(): String {
        val model = TopUpModel()
        // The package list is stored on the model before recharge is called, because recharge's
        // index points into that list.
        model.list = await(model.requestTopUpProportion()).data
        // Returns the order's out_trade_no, which markPaid takes.
        return await(model.recharge(0, 2, "0")).data!!.getOut_trade_no()
    }

    @Test
    fun walletShowsTheServersBalances() {
        // A shine balance is set, so the wallet's second label has a value to wait for.
        server.state().setProperty(10001, "shine", 25)
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        waitFor { wallet.findViewById<TextView>(R.id.mywallet_tv_shine).text == "25" }
        assertEquals("1000", wallet.findViewById<TextView>(R.id.mywallet_tv_coin).text.toString())
    }

    @Test
    fun anUnpaidOrderLeavesTheBalance() {
        orderFirstPackage()
        // The server records exactly one order. It is unpaid, so the coins stay at 1000.
        assertEquals(1, WalletRoutes.orders().size)
        assertEquals("1000", walletCoins())
    }

    @Test
    fun aPaidOrderAddsCoinsAndShowsInTheCoinIncome() {
        assertTrue(WalletRoutes.markPaid(server, orderFirstPackage()))
        // 1000 + 60 + 60 = 1120.
        assertEquals("1120", walletCoins()) // 60 coins and the first top-up's 60
        val intent = Intent(app, WalletDetailActivity::class.java).putExtra(MineConstant.WALLET_DETAIL_KEY, MineConstant.WALLET_DETAIL_COIN)
        val detail = Robolectric.buildActivity(WalletDetailActivity::class.java, intent).setup().get()
        val pager = detail.findViewById<ViewPager>(R.id.detail_viewpager)
        fun incomeRows(): Int {
            pager.measure(1000, 1000); pager.layout(0, 0, 1000, 1000) // the pager adds its pages on layout
            // Child 0 is the first page. The ?: 0 keeps the poll going until the page and its
            // adapter exist.
            return pager.getChildAt(0)?.findViewById<RecyclerView>(R.id.wallet_detail_list)?.adapter?.itemCount ?: 0
        }
        // Exactly one income row, for the paid top-up.
        waitFor { incomeRows() == 1 }
    }

    @Test
    fun integralRechargeSpendsCoinsOrSaysWhyNot() {
        val intent = Intent(app, BaseFragmentActivity::class.java)
                .putExtra(BaseFragmentActivity.EXTRA_FRAGMENT_NAME, MyWalletIntegralRechargeFragment::class.java.name)
        val activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.integral_list)
        // The integral list offers two options.
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        // The first option costs 100 coins, so the balance goes from 1000 to 900.
        list.getChildAt(0).performClick()
        waitFor { toast() == "兑换成功" }
        assertEquals(900, server.state().property(10001, "gold"))
        // 10 coins is below the 100 the first option costs, so the next click must fail and leave
        // the balance at 10.
        server.state().setProperty(10001, "gold", 10)
        list.getChildAt(0).performClick()
        waitFor { toast() == "兑换失败，请稍后重试" }
        // A failed exchange leaves the balance at 10.
        assertEquals(10, server.state().property(10001, "gold"))
    }
}
