package com.draretec.voice.baselib.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates and durations as the screens show them.
 */
object DurationFormatter {

    /** Full years from the date (text in pattern, e.g. "yyyyMMdd") to today; unreadable text gives 0. */
    fun getAgeFromDate(date: String, pattern: String): Int {
        val birth = Calendar.getInstance()
        birth.time = try {
            SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(date)
        } catch (e: Exception) {
            return 0
        }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--
        return age
    }
}
