package com.dalvoza.ruihome.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times (milliseconds since 1970) as text in the device's time zone. */
object DateUtils {
    /**
     * SimpleDateFormat is not thread-safe, so a fresh one per call lets any thread use this.
     */
    fun formatTime(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}

/** The call log's time format. */
object DateFormatter {
    fun format(time: Long): String = DateUtils.formatTime(time, "yyyy-MM-dd HH:mm")
}
