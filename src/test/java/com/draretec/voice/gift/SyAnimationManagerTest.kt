/*
 * Checks that SyAnimationManager.load fetches the gift, avatar frame, vehicle and emoji lists from
 * a local ApiServer and unpacks each item's animation package. It then checks that a manager
 * placed in a view plays a gift message. The loaders are queried by id until every expected
 * package reports unpacked. For playing, showInParent must come before the gift view is looked up
 * in the parent. After the message, the view holds an SVGADrawable and is visible, and it hides
 * once the looper clock moves past the animation.
 */
package com.draretec.voice.gift

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.gift.lib.R
import com.draretec.voice.gift.lib.SyAnimationManager
import com.draretec.voice.gift.lib.SyAvatarBoxLoader
import com.draretec.voice.gift.lib.SyEmojiLoader
import com.draretec.voice.gift.lib.SyGiftLoader
import com.draretec.voice.gift.lib.SyVehicleLoader
import com.draretec.voice.message.center.lib.bean.GiftBean
import com.draretec.voice.message.center.lib.bean.MessageBean
import com.draretec.voice.server.ApiServer
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * gift.lib: the animation resources SyMainActivity has loaded at start (SyAnimationManager.load), from
 * stubs/server, and a gift message played by SyAnimationManager.
 */
@RunWith(RobolectricTestRunner::class)
class SyAnimationManagerTest {

    private val server = ApiServer()

    @After
    fun tearDown() {
        SPManager.setAccessToken("")
        server.shutdown()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Fifteen seconds, longer than the other helpers, to allow for several downloads and
        // unzips. It does not assert on timeout.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun downloadsTheAnimationsAndPlaysAGift() {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
        SyAnimationManager.load()
        // Looks up a gift by id in the loaded list. The result stays null until the list has
        // arrived.
        fun gift(id: Int) = SyGiftLoader.getGiftBean(id)
        // Each check is null-safe, so it stays false until the list entry exists and its package
        // is unpacked.
        waitFor {
            gift(2)?.let { SyGiftLoader.hasUnZiped(it) } == true
                    && SyAvatarBoxLoader.getPropBean(101)?.let { SyAvatarBoxLoader.hasUnZiped(it) } == true
                    && SyVehicleLoader.getPropBean(201)?.let { SyVehicleLoader.hasUnZiped(it) } == true
                    && SyEmojiLoader.getEmojiById(11)?.let { SyEmojiLoader.hasUnZiped(it) } == true
        }
        // gift 2's package (a zip from the server) is downloaded and unpacked beside it
        assertTrue(SyGiftLoader.getGiftLocalPath(gift(2)!!).list()!!.contains("gift_2.svga"))
        assertTrue(SyVehicleLoader.hasUnZiped(SyVehicleLoader.getPropBean(201)!!))
        assertTrue(SyEmojiLoader.hasUnZiped(SyEmojiLoader.getEmojiById(11)!!))
        // the rose has no animation: nothing to download
        assertFalse(SyGiftLoader.hasUnZiped(gift(1)!!))

        // a room shows a gift message: played, then hidden when the animation reports finished
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        val manager = SyAnimationManager(activity)
        // Adds the manager's gift view into parent, which is why the view can be found there
        // afterwards.
        manager.showInParent(parent)
        manager.run()
        val view = parent.findViewById<SVGAImageView>(R.id.layout_gift_show_iv)
        manager.showAnimation(MessageBean(action = "sendGift", gift = GiftBean(giftid = 2), user = SyUserBean()))
        waitFor { view.drawable is SVGADrawable }
        assertEquals(View.VISIBLE, view.visibility)
        // Moving the clock three seconds lets the animation end, after which the manager hides the
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(View.GONE, view.visibility)

        // a gift unknown to the list shows nothing
        view.setImageDrawable(null)
        manager.showAnimation(MessageBean(action = "sendGift", gift = GiftBean(giftid = 99)))
        // There is no event to wait for, so the looper is run for about a second of real time
        // before checking the view stayed hidden.
        repeat(30) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(View.GONE, view.visibility)
        // Releases the manager at the end of the test.
        manager.destroy()
    }
}
