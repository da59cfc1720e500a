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
            now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1 -> return "昨天"
            else -> "MM-dd"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(then.time)
    }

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
