package com.cytevik.customer.utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Times of day and lengths of classes as the screens show them. */
object DateTimeUtils {

    /** The time of day of an ISO local date-time, e.g. "6:40 PM" for 2026-12-15T18:40:00; empty when none. */
    fun formatTime(dateTime: String?): String =
        dateTime?.let { LocalDateTime.parse(it).format(DateTimeFormatter.ofPattern("h:mm a")) } ?: ""

    /** The minutes a class runs from its start: its duration (already in minutes). */
    fun durationMinutes(startTime: String?, duration: Int): Int = duration
}
