/*
 * Drives SearchActivity against the local ApiServer with token tok-10001. search types a keyword
 * into et_input and fires the keyboard's search action, and the result list or the empty view is
 * then polled with waitUntil. The close button switches the screen back to the keyword history,
 * which should then hold the searched keyword. waitUntil never fails by itself, so each test
 * asserts afterwards and a timeout shows up as a failed assertion.
 */
package com.draretec.voice.voice

import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.provider.SPManager
import com.draretec.voice.server.ApiServer
import com.draretec.voice.voice.lib.R
import com.draretec.voice.voice.lib.ui.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Search (SearchActivity, SearchPresenter, SearchModal): users by keyword from /app/search/SearchUserinfo, and the keyword history. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val server = ApiServer()

    @Before
    fun setUp() {
        server.start(8866)
        BaseApplication.init(RuntimeEnvironment.getApplication() as Application, 0, false)
        SPManager.setAccessToken("tok-10001")
    }

    @After
    fun tearDown() {
        SPManager.clearUserFile()
        server.shutdown()
    }

    /**
     * onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's search key after
     * the text is set.
     */
    private fun search(activity: SearchActivity, keyword: String) {
        val input = activity.findViewById<EditText>(R.id.et_input)
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Returns quietly after ten seconds even if the condition never held, leaving the following
     * assertions to report the failure.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aKeywordFindsTheUserAndIsRemembered() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val results = activity.findViewById<RecyclerView>(R.id.search_result_list)
        search(activity, "Bo")
        waitUntil { results.adapter!!.itemCount > 0 }
        // The raw 1000 values are MeasureSpecs with zero mode bits, that is UNSPECIFIED with size
        // 1000. The layout then gives the list a child at index 0 to read.
        results.measure(1000, 1000); results.layout(0, 0, 1000, 1000)
        // "Bo" must match exactly one user, whose row shows the name Bob.
        assertEquals(1, results.adapter!!.itemCount)
        assertEquals("Bob", results.getChildAt(0).findViewById<TextView>(R.id.im_name).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_result_container).visibility)

        // clearing the input brings back the history with the keyword
        activity.findViewById<View>(R.id.close).performClick()
        val history = activity.findViewById<RecyclerView>(R.id.search_history_list)
        // The history adapter's data must be exactly the one keyword searched.
        assertEquals(listOf("Bo"), (history.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_history_container).visibility)
    }

    @Test
    fun noMatchShowsTheEmptyView() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search(activity, "nobody-here")
        val empty = activity.findViewById<View>(R.id.empty_view)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        // When nothing matches, the result container is expected to be GONE, not just empty.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_result_container).visibility)
    }
}
