/*
 * Robolectric tests for the moments square, its comment screen and its publish screen, run against
 * an ApiServer on port 8866. start signs the app in as user 10001 with its token, or leaves it as
 * a guest when the token is null. openSquare then builds the activity that
 * BaseFragmentActivity.start asked for. Each test acts on real views. waitFor polls while
 * background requests finish, and square() reads the server's list over HTTP, so the tests check
 * the server's state as well as the screen. tearDown clears the stored sign-in and stops the
 * server so the next test starts fresh.
 */
package com.draretec.voice.common

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.RouterHelper
import com.draretec.voice.baselib.base.BaseFragmentActivity
import com.draretec.voice.baselib.base.TransparentFragmentActivity
import com.draretec.voice.baselib.bean.SyUserBean
import com.draretec.voice.baselib.constants.CommonConstants
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.baselib.util.PhotoUtils
import com.draretec.voice.common.ui.SyCommentRecyclerFragment
import com.draretec.voice.common.widget.SyMomentAdapter
import com.draretec.voice.mine.view.fragment.MomentSquareContainerFragment
import com.draretec.voice.mine.view.fragment.MomentCreateFragment
import com.draretec.voice.server.ApiServer
import com.luck.picture.lib.config.PictureConfig
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The moments tab (MomentSquareContainerFragment, SyMomentRecyclerFragment, SyCommentRecyclerFragment) against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class MomentSquareTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test has its own ApiServer
     * object on the same port; tearDown must stop it before the next test starts.
     */
    private val server = ApiServer()
    private lateinit var activity: FragmentActivity

    private fun start(token: String?) {
        server.start(8866)
        val app = RuntimeEnvironment.getApplication() as Application
        BaseApplication.init(app, 0, false)
        RouterHelper.init(app)
        if (token != null) {
            SPManager.setAccessToken(token)
            // User id 10001 matches the token that square() sends, so the app and the direct
            // queries see the same user.
            SPManager.setCurrentUserInfo(SyUserBean().apply { userid = 10001 })
        }
    }

    private fun openSquare(token: String?) {
        start(token)
        val app = RuntimeEnvironment.getApplication()
        BaseFragmentActivity.start(app, MomentSquareContainerFragment::class.java.name)
        // Robolectric records the started intent instead of launching it. The test takes that
        // intent and builds the activity through setup(), which creates, starts and resumes it.
        activity = Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @After
    fun tearDown() {
        // Clears the stored token and user, so a guest test run after a signed-in one does not
        // inherit the sign-in.
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * Sleeping lets the app's network threads progress. idleFor moves the paused main looper's
     * clock forward 20 ms, so posted and delayed UI work runs. The loop makes at most about 500
     * rounds over 10 s, and the final assertTrue fails the test when the condition never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)) // lets layout passes run
        }
        assertTrue(condition())
    }

    /** The server's square, as the signed-in user 10001 sees it. */
    private fun square(): List<JSONObject> {
        // Uses a fresh OkHttpClient, bypassing the app. The assertions therefore check what the
        // server stored, not only what the screen shows. A missing body fails the test at the !!
        // check.
        val body = OkHttpClient().newCall(Request.Builder()
                .url(server.baseUrl() + "ucenter/moment/listsquare?type=0&pagenum=1&pagesize=10&accesstoken=tok-10001").build())
                .execute().body()!!.string()
        val list = JSONObject(body).getJSONObject("data").getJSONArray("list")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** The square's list (page 0 of the container's pager). */
    private fun list(): RecyclerView = activity.supportFragmentManager.fragments.first { it is MomentSquareContainerFragment }
            .childFragmentManager.fragments[0].view!!.findViewById(R.id.common_moment_recycler_view)

    /**
     * findViewHolderForAdapterPosition is null until the row is laid out, so callers first wait
     * for the holder with waitFor.
     */
    private fun row(position: Int, id: Int): View = list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    private fun rowText(position: Int, id: Int) = (row(position, id) as TextView).text.toString()

    @Test
    fun theSquareListsTheServersMoments() {
        openSquare("tok-10001")
        // The wait covers both the data arriving and row 0 being bound, because the adapter can
        // hold the data before layout has run.
        waitFor { (list().adapter as SyMomentAdapter).data.size == 3 && list().findViewHolderForAdapterPosition(0) != null }
        assertEquals("新的一周，加油！", rowText(0, R.id.tv_moment_content))
        assertEquals("Admin", rowText(0, R.id.tv_user_name))
        assertEquals("香山公园", (list().adapter as SyMomentAdapter).data[2].position)
        // The picture grid of the first row is expected to hold three child views.
        assertEquals(3, (row(0, R.id.nine_grid) as android.view.ViewGroup).childCount)
    }

    @Test
    fun aLikeChangesTheCountAndTheServersState() {
        openSquare("tok-10001")
        waitFor { list().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ll_praise_root) != null }
        // The looper clock is moved 2 s ahead first, so the click below is not treated as too
        // close to an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)) // likes less than 1 s apart are dropped
        row(0, R.id.ll_praise_root).performClick()
        // The server's count is checked first, then its like flag, then the row's count, which can
        // update after the server answers.
        waitFor { square()[0].getInt("like_quantity") == 1 }
        assertTrue(square()[0].getBoolean("like"))
        waitFor { rowText(0, R.id.tv_praise_count) == "1" }
    }

    @Test
    fun aGuestsLikeOpensSignInAndChangesNothing() {
        openSquare(null)
        waitFor { list().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ll_praise_root) != null }
        row(0, R.id.ll_praise_root).performClick()
        // After the click is handled, neither the row's count nor the server's like_quantity may
        // have changed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", rowText(0, R.id.tv_praise_count))
        assertEquals(0, square()[0].getInt("like_quantity"))
    }

    @Test
    fun aCommentIsStoredAndShown() {
        start("tok-10001")
        // Opens the comment screen directly rather than through the square. The square()[0] check
        // below expects moment 3, named by current_id, to come first in the server's list.
        val intent = Intent(RuntimeEnvironment.getApplication(), TransparentFragmentActivity::class.java)
                .putExtra(TransparentFragmentActivity.INTENT_PARAMS_FRAGMENT_NAME, SyCommentRecyclerFragment::class.java.name)
                .putExtra("current_id", 3).putExtra("current_position", 0).putExtra("current_number", 0)
                .putExtra("current_type", CommonConstants.MomentType.MOMENT_FROM_SQUARE)
        val comments = Robolectric.buildActivity(TransparentFragmentActivity::class.java, intent).setup().get()
        comments.findViewById<EditText>(R.id.et_message).setText("真好看")
        comments.findViewById<View>(R.id.iv_message).performClick()
        // The title changes only after the server accepts the comment. The server's
        // comment_quantity is checked after that.
        waitFor { comments.findViewById<TextView>(R.id.comment_title).text.toString() == "1条评论" }
        assertEquals(1, square()[0].getInt("comment_quantity"))
        val rows = comments.findViewById<RecyclerView>(R.id.comment_recycler_view)
        waitFor { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.comment_content)?.text?.toString() == "真好看" }
    }

    /** Opens the publish screen from the square's publish button, as the app does. */
    private fun openCreate(): FragmentActivity {
        openSquare("tok-10001")
        activity.findViewById<View>(R.id.publish_moment).performClick()
        // The publish button starts its screen from the square activity, so the intent comes from
        // that activity's shadow.
        val create = Robolectric.buildActivity(BaseFragmentActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Runs the publish fragment's posted work before the test types into it.
        shadowOf(Looper.getMainLooper()).idle()
        return create
    }

    @Test
    fun aPublishedMomentWithAnAddressIsListedFirst() {
        // Granting both location permissions lets the location lookup run without a prompt. The
        // camera test grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
        val create = openCreate()
        create.findViewById<EditText>(R.id.content).setText("下午茶时间")
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "tea.png")
        // A 40 by 40 PNG is written so the picked Uri points at a real, readable image file.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val fragment = create.supportFragmentManager.fragments.first { it is MomentCreateFragment }
        // Calling onActivityResult acts out the picture chooser returning the file under
        // PictureConfig.CHOOSE_REQUEST.
        fragment.onActivityResult(PictureConfig.CHOOSE_REQUEST, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        val location = create.findViewById<TextView>(R.id.location)
        // The first tap fills in a nearby place name. The second tap opens the list of places, and
        // the row at position 2 replaces the text with its own name.
        location.performClick()
        waitFor { location.text.toString() == "中关村" }
        location.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val places = create.findViewById<RecyclerView>(R.id.list)
        waitFor { places.findViewHolderForAdapterPosition(2) != null }
        places.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("北京大学", location.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30)) // clicks close to the last publish click are dropped
        create.findViewById<View>(R.id.right_layout).performClick()
        // The publish screen finishing is the sign that publishing succeeded. The new moment is
        // then expected first in the server's list, with its content, its place and a stored
        // picture.
        waitFor { create.isFinishing }
        val first = square()[0]
        assertEquals("下午茶时间", first.getString("content"))
        assertEquals("北京大学", first.getString("position"))
        assertTrue(first.getString("pic_1").isNotEmpty())
    }

    @Test
    fun aPhotoFromTheCameraIsPublished() {
        val create = openCreate()
        create.findViewById<EditText>(R.id.content).setText("随手拍")
        val photo = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "shot.png")
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val fragment = create.supportFragmentManager.fragments.first { it is MomentCreateFragment }
        // The camera path returns through a different request code and result code, with the photo
        // passed as an ImageItem path.
        fragment.onActivityResult(PhotoUtils.IMAGEPICKER_REQUEST_CODE, ImagePicker.RESULT_CODE_ITEMS,
                Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem().apply { path = photo.path })))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30)) // clicks close to the last publish click are dropped
        create.findViewById<View>(R.id.right_layout).performClick()
        waitFor { create.isFinishing }
        assertEquals("随手拍", square()[0].getString("content"))
        assertTrue(square()[0].getString("pic_1").isNotEmpty())
    }

    @Test
    fun anEmptyMomentIsRefused() {
        val create = openCreate()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)) // the title bar drops clicks within 0.5 s
        create.findViewById<View>(R.id.right_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The warning toast is the only response: the server still lists its three moments.
        assertEquals("请输入要发表的内容或者图片", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals(3, square().size)
    }
}
