/*
 * Formats a date with the given pattern in the device's default locale, using a new formatter per
 * call.
 */
package com.valtavel.holoball.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    fun date2TimeStamp(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
