/*
 * Opens the Mine tab's visitors list, my-bag list and ID upload screens as user 10001 against a
 * local ApiServer, then checks what they show or send. Fragments are started through
 * BaseFragmentActivity.startWithArguments, and the recorded intent is taken from the shadow
 * application and built with Robolectric, so arguments travel as the app passes them. texts
 * flattens the visible TextViews under a view into a list in layout order, which the tests use for
 * presence and order. The ID test fills the input screens and fakes the picker results by hand,
 * then asks the server what was submitted.
 */
package com.draretec.voice.mine

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragment
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.mine.view.activity.UploadIdentityActivity
import com.draretec.voice.mine.view.fragment.VisitorsListFragment
import com.draretec.voice.server.ApiServer
import com.lzy.imagepicker.bean.ImageItem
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
import java.io.File

/** The Mine tab's visitors, my bag and ID upload screens against stubs/server, signed in as user 10001. */
@RunWith(RobolectricTestRunner::class)
class MineVisitorsBagIdentityTest {

    private val server = ApiServer()
    /**
     * Set in setUp. It is used to start fragments and to place the photo file in its cache dir.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        server.start(8866)
        app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        SPManager.setAccessToken("tok-10001")
    }

    @After
    fun tearDown() {
        // The token is reset because SPManager's values persist into later tests.
        SPManager.setAccessToken("") // SPManager's values outlive the test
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

    /**
     * Walks the views depth-first in child order. TextView is matched before ViewGroup, and hidden
     * text views (isShown false) add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the fragment the way MineFragment does and returns its host activity. */
    private fun openFragment(name: String, bundle: Bundle): Activity {
        // Robolectric records started activities instead of launching them. nextStartedActivity
        // takes the recorded intent, which is then built and set up here.
        BaseFragmentActivity.startWithArguments(app, name, bundle)
        return Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun visitorsListShowsTheServersVisitorsNewestFirst() {
        val activity = openFragment(VisitorsListFragment::class.java.name, Bundle().apply { putInt("userId", 10001) })
        val root = activity.window.decorView
        waitFor { texts(root).contains("Bob") }
        val shown = texts(root)
        // indexOf returns −1 for a missing name, so this holds only if Admin is shown and appears
        // before Bob.
        assertTrue(shown.indexOf("Admin") in 0 until shown.indexOf("Bob"))
        // The visit time is shown to the minute.
        assertTrue(shown.contains("2024-05-02 18:30"))
    }

    @Test
    fun myBagListsTheServersGifts() {
        // Made on the test thread with its body discarded; only the effect on the server matters.
        java.net.URL("http://127.0.0.1:8866/sales/gift/firstlogin/receive?accesstoken=tok-10001").readText() // the login gift goes into the bag
        // The bag fragment is found by its router path, and only its class name is used, so it
        // opens in a host activity like the others.
        val fragment = ARouter.getInstance().build("/mine/MyBagFragment").navigation() as BaseFragment
        val root = openFragment(fragment.javaClass.name, Bundle()).window.decorView
        waitFor { texts(root).contains("爱心") }
        // The bag shows gift names, counts written as "X n" and a price in 蜜豆.
        assertTrue(texts(root).containsAll(listOf("玫瑰", "X 10", "1蜜豆", "X 1")))
    }

    @Test
    fun idUploadSubmitsNameNumberAndPhotosToTheServer() {
        val controller = Robolectric.buildActivity(UploadIdentityActivity::class.java).setup()
        val activity = controller.get()
        // the rows open /mine/InputIdentityActivity, with the extra key "id" for the number
        val input = ARouter.getInstance().build("/mine/InputIdentityActivity").also { LogisticsCenter.completion(it) }.destination
        // An empty key enters the name and "id" enters the number, each in its own input screen.
        for ((key, value) in listOf("" to "张三", "id" to "11010519491231002X")) {
            val screen = Robolectric.buildActivity(input.asSubclass(Activity::class.java), Intent().putExtra("key", key)).setup().get()
            screen.findViewById<EditText>(R.id.input_identity_edit).setText(value)
            screen.findViewById<View>(R.id.input_identity_save).performClick()
            // Saving must close the input screen.
            assertTrue(screen.isFinishing)
        }
        // The name label is only checked after the upload screen has been paused and resumed.
        controller.pause().resume()
        assertEquals("张三", activity.findViewById<TextView>(R.id.identity_name_text).text.toString())

        // A 64-byte zero-filled file; only its path is passed on.
        val photo = File(app.cacheDir, "id.jpg").apply { writeBytes(ByteArray(64)) }
        for (image in listOf(R.id.identity_positive_image, R.id.identity_reverse_image, R.id.identity_byhand_image)) {
            activity.findViewById<View>(image).performClick()
            // Each image opens a dialog, and its select-photo icon starts the picker for a result.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon_select_photo).performClick()
            val picked = Intent().putExtra("extra_result_items", arrayListOf(ImageItem().apply { path = photo.path }))
            // Replies to the picker's intent with request code 1004 and a one-item ImageItem list
            // under "extra_result_items".
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 1004, picked)
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.findViewById<View>(R.id.submit).performClick()
        waitFor { activity.isFinishing }
        // Reads the stored identity back over OkHttp on the test thread.
        val check = okhttp3.Request.Builder().url(server.baseUrl() + "ucenter/user/identity/check?accesstoken=tok-10001").build()
        val sent = okhttp3.OkHttpClient().newCall(check).execute().body()!!.string()
        // The response body is the assertion message, so a failure shows what the server returned.
        assertTrue(sent, sent.contains("\"realname\":\"张三\"") && sent.contains("11010519491231002X"))
    }
}
