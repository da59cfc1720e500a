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
}
