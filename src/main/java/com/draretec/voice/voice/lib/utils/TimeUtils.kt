/*
 * Converts yyyy-MM-dd HH:mm:ss strings to Date and epoch milliseconds, and formats millisecond
 * durations as mm:ss.
 */
package com.draretec.voice.voice.lib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object TimeUtils {

    private val TAG = TimeUtils::class.java.simpleName
    private var formatType = "yyyy-MM-dd HH:mm:ss"

    /**
     * String字符串转换成date
     * @param strTime 要转换的string类型的时间
     */
    @Throws(ParseException::class)
    fun stringToDate(strTime: String): Date {
        // Uses the default locale and time zone; parse throws ParseException on unmatched text.
        val formatter = SimpleDateFormat(formatType)
        return formatter.parse(strTime)
    }

    fun stringToLong(strTime: String): Long {
        var millis: Long = 0
        try {
            val date: Date = stringToDate(strTime)
            if (date != null) {
                millis = dateToLong(date)
                // date类型转成long类型
            }
        } catch (e: Exception) {
        }

        // Any parse failure yields 0.
        return millis

    }


    fun dateToLong(date: Date): Long {
        return date.time
    }


    fun timeParse(duration: Long): String {
        var time = ""
        val minute = duration / 60000
        val seconds = duration % 60000
        // For example, 125400 ms gives minute 2 and second 5, so the result is "02:05"; minutes
        // are not capped at 59.
        val second = Math.round(seconds.toFloat() / 1000).toLong()
        if (minute < 10) {
            time += "0"
        }
        time += minute.toString() + ":"
        if (second < 10) {
            time += "0"
        }
        time += second.toString()
        return time
    }
}
