/*
 * Builds display text from timestamps, birth dates and millisecond counts; each call makes its own
 * Calendar and formatter, so nothing is shared between calls.
 */
package com.draretec.voice.baselib.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Times shown in lists.
 */
object DurationFormatter {

    /** "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    fun formatTime(millis: Long): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val pattern = when {
            now.get(Calendar.YEAR) != then.get(Calendar.YEAR) -> "yyyy-MM-dd"
            now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) -> "HH:mm"
            // The label is returned at once: with today at day 100, day 99 gives "昨天" and day 98
            // falls through to "MM-dd".
            now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1 -> return "昨天"
            else -> "MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(then.time)
    }

    /** Full years from the date (text in pattern, e.g. "yyyyMMdd") to today; unreadable text gives 0. */
    fun getAgeFromDate(date: String, pattern: String): Int {
        val birth = Calendar.getInstance()
        // With leniency off, text such as month 13 fails instead of rolling over; any parse
        // failure returns 0 from the whole call.
        birth.time = try {
            SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(date)
        } catch (e: Exception) {
            return 0
        }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        // One year comes off until this year's birthday day is reached: now day 100, born day 150,
        // 24 years apart gives 23.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--
        return age
    }

    /** A countdown of millis as "mm:ss" (hours added as "H:mm:ss" when there are any). */
    fun formatDuration(millis: Long): String {
        // 3,725,000 ms is 3725 s, giving "1:02:05"; 65,000 ms gives "01:05"; leftover milliseconds
        // are dropped.
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
