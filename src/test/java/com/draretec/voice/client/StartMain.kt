/*
 * Runs the launch walk-through as a plain program. main starts ApiServer, runs StartLaunch.launch
 * through JUnitCore, prints any failure traces, stops the server and exits with 0 or 1.
 * StartLaunch starts whichever activity the launcher intent names, accepts a showing privacy
 * dialog, and follows the started screens through sign-in to the main screen and each of its tabs.
 * After each step it renders the window to a PNG and prints its visible texts. When no next screen
 * appears, the walk ends early instead of failing the run.
 */
package com.draretec.voice.client

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.draretec.voice.server.ApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.system.exitProcess

/**
 * The README's start command: the local server up, the app launched from its launcher in
 * Robolectric, each screen it reaches saved as a PNG under target/screens with its texts printed.
 */
object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = ApiServer()
        server.start(8866)
        val result = JUnitCore().run(Request.method(StartLaunch::class.java, "launch"))
        result.failures.forEach { println(it.trace) }
        server.shutdown()
        // The exit code follows the JUnit result, so a calling script can tell a failed walk from
        // a finished one.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Native graphics mode makes draw produce real pixels, and the qualifiers fix a 360x640 dp screen
 * at xhdpi, which is 720x1280 px.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartLaunch {

    /**
     * mkdirs does nothing when the folder already exists, and a rerun overwrites older PNGs of the
     * same name.
     */
    private val dir = File("target/screens").apply { mkdirs() }

    /**
     * Unlike a single idle call, this runs the main looper every 50 ms for the whole period, so
     * answers arriving from other threads in that time are handled.
     */
    private fun idle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun texts(view: View, out: MutableList<String>) {
        // Hidden or gone views are skipped along with all their children, so only text a user
        // could see is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    /**
     * textRoot lets the PNG show the whole window while the printed texts come from one part of
     * it, as for the tab pages.
     */
    private fun save(name: String, root: View, textRoot: View = root) {
        // The bitmap is at least 1x1 px, because createBitmap rejects a zero size, which a view
        // not yet laid out would give.
        val bitmap = Bitmap.createBitmap(Math.max(1, root.width), Math.max(1, root.height), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val found = ArrayList<String>()
        texts(textRoot, found)
        println("== screen $name (target/screens/$name.png): ${found.joinToString(" | ")}")
    }

    private fun <T : Activity> show(name: String, controller: org.robolectric.android.controller.ActivityController<T>): T {
        // setup runs create, start and resume and makes the window visible; half a second of
        // idling then lets the first loads settle before the capture.
        val activity = controller.setup().get()
        idle(500)
        save(name, activity.window.decorView)
        return activity
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication() as Application
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The launch intent comes from the manifest's launcher activity, so the walk starts where
        // the app itself would.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splashClass = Class.forName(launcher.component!!.className).asSubclass(Activity::class.java)
        val splash = show("1-splash", Robolectric.buildActivity(splashClass, launcher))
        // Only a dialog that is still showing is captured and accepted; with no dialog the walk
        // goes straight on.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            save("2-privacy", dialog.window!!.decorView)
            dialog.findViewById<View>(app.resources.getIdentifier("privacy_protocol_rightbutton", "id", app.packageName)).performClick()
        }
        // 1.5 s lets the splash show what it loads after consent before the capture.
        idle(1500)
        save("3-splash-ad", splash.window.decorView)
        var next: Intent? = null
        val end = System.currentTimeMillis() + 8000
        // Waits up to 8 s, in idle steps of 200 ms, for the splash to start a screen.
        while (next == null && System.currentTimeMillis() < end) {
            idle(200)
            next = shadowOf(splash).nextStartedActivity
        }
        if (next == null) {
            println("The splash started no screen.")
            return
        }
        val nextClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        // Named after the started class, for example 4-LoginActivity.png, so the file shows which
        // screen followed the splash.
        val login = show("4-" + nextClass.simpleName, Robolectric.buildActivity(nextClass, next))
        signIn(app, login)
    }

    /**
     * On the sign-in screen: password sign-in with the seeded account, typed as a person would, then
     * the screen it opens; on the main screen each of the bottom bar's tabs.
     */
    private fun signIn(app: Application, login: Activity) {
        // Ids are resolved by name in the app's package, so the walk needs no compile-time R class
        // for these screens.
        fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        // The walk ends quietly when the screen has no mobile field, as when the splash led
        // somewhere other than sign-in.
        val mobile = login.findViewById<View>(id("login_et_mobile")) as? TextView ?: return
        login.findViewById<View>(id("login_tv_switch")).performClick()
        mobile.text = "13800138000"
        login.findViewById<TextView>(id("login_et_pwd")).text = "123456"
        save("5-signin-typed", login.window.decorView)
        login.findViewById<View>(id("login_btn_login")).performClick()
        var main: Intent? = null
        val end = System.currentTimeMillis() + 10000
        while (main == null && System.currentTimeMillis() < end) {
            idle(200)
            // The walk watches the application's started activities, which also catches a start
            // made outside the sign-in activity.
            main = shadowOf(app).nextStartedActivity
        }
        val mainName = main?.component?.className
        if (main == null || mainName == null) {
            // With no main screen started, the stored token shows whether the sign-in call itself
            // succeeded.
            val token = com.draretec.voice.baselib.provider.SPManager.getAccessToken()
            println((if (token.isEmpty()) "Not signed in" else "Signed in (token $token)") +
                    "; the sign-in screen opened no screen (the main screen, /app/MainActivity, is not in the build).")
            save("6-after-signin", login.window.decorView)
            return
        }
        val mainClass = Class.forName(mainName).asSubclass(Activity::class.java)
        val home = show("6-" + mainClass.simpleName, Robolectric.buildActivity(mainClass, main))
        // The bar is found by type anywhere in the window; if there is none, the walk ends after
        // the main-screen capture.
        val bottom = findBottomBar(home.window.decorView) ?: return
        val pager = home.findViewById<android.support.v4.view.ViewPager>(id("main_viewpager"))
        // Each child of the bar is clicked in order and given 2.5 s to load; the child's index is
        // used as the pager item index.
        for (i in 0 until bottom.childCount) {
            bottom.getChildAt(i).performClick()
            idle(2500)
            // the texts of the tab shown (the pager keeps the other tabs' pages alive beside it)
            val page = (pager?.adapter as? android.support.v4.app.FragmentPagerAdapter)?.getItem(i)?.view
            // The PNG shows the whole window, but when getItem gives a page view only that page's
            // texts are printed. When the adapter is not a FragmentPagerAdapter or the item has no
            // view, the whole window's texts are printed.
            save("7-tab-$i", home.window.decorView, page ?: home.window.decorView)
        }
    }

    /**
     * Depth-first search that returns the first BottomBarLayout found, or null when the window
     * holds none.
     */
    private fun findBottomBar(view: View): com.chaychan.library.BottomBarLayout? {
        if (view is com.chaychan.library.BottomBarLayout) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findBottomBar(view.getChildAt(i))?.let { return it }
        return null
    }
}
