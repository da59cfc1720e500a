/*
 * Checks UrlUtils' query parsing. Keys and values come back lowercased, a parameter with no "=" is
 * dropped, a URL without a query gives null, and getValueByName returns a single value.
 */
package com.le.lebz.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlUtilsTest {

    @Test
    fun readsTheQueryOfAGamePageUrl() {
        val params = UrlUtils.getRequestParamMap("https://game.example/index.html?gameId=12&Token=AbC&flag")
        assertEquals(mapOf("gameid" to "12", "token" to "abc"), params)
        assertNull(UrlUtils.getRequestParamMap("https://game.example/index.html"))
        assertEquals("7", UrlUtils.getValueByName("https://game.example/?room=7&x=1", "room"))
    }
}
