/*
 * Turns the backend's ISO local date-time strings into US-English labels. A null input yields an
 * empty string, while text not in the expected form makes the parser throw. format adds a
 * session's minutes to its start and reuses formatDateRange.
 */
package com.cytevik.customer.fitnessmodule.utils

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import java.util.Locale

/** Formats the dates and times of classes and workshops. */
object ClassFormatter {

    /** Today as yyyy-MM-dd. */
    fun currentDate(): String = LocalDate.now().toString()

    private val day = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)

    private val dayOfYear = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US)

    /** The day(s) from start to end (ISO date-times): "Mon, Jan 5, 2026" or "Mon, Jan 5 - Wed, Jan 7, 2026"; "" without a start. */
    fun formatDateRange(start: String?, end: String?): String {
        val from = start?.let { LocalDateTime.parse(it).toLocalDate() } ?: return ""
        val to = end?.let { LocalDateTime.parse(it).toLocalDate() }
        // Days are compared by calendar date. A session starting at 23:30 and lasting 60 minutes
        // ends the next day, so it prints two dates.
        if (to == null || to == from) return dayOfYear.format(from)
        // The start drops its year only when both ends share it; the end always keeps it.
        return (if (to.year == from.year) day.format(from) else dayOfYear.format(from)) + " - " + dayOfYear.format(to)
    }

    /** How long from start to end: "1 hr 30 min", "45 min", or "3 days" when it spans days; "" without both. */
    fun formatDuration(start: String?, end: String?): String {
        val from = start?.let { LocalDateTime.parse(it) } ?: return ""
        val to = end?.let { LocalDateTime.parse(it) } ?: return ""
        val days = ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate())
        // Both end days count: an end two calendar days after the start gives days 2 and prints "3
        // days", whatever the hours.
        if (days > 0) return "${days + 1} days"
        val minutes = Duration.between(from, to).toMinutes()
        return when {
            minutes < 60 -> "$minutes min"
            // Whole hours leave out the minutes: 120 minutes gives "2 hr", while 90 gives "1 hr 30
            // min".
            minutes % 60 == 0L -> "${minutes / 60} hr"
            else -> "${minutes / 60} hr ${minutes % 60} min"
        }
    }

    /** value read with inPattern and written with outPattern; "" without a value. */
    fun formatDate(value: String?, inPattern: String, outPattern: String): String =
        value?.let { LocalDateTime.parse(it, DateTimeFormatter.ofPattern(inPattern, Locale.US)).format(DateTimeFormatter.ofPattern(outPattern, Locale.US)) } ?: ""

    /** The day(s) a session of duration minutes starting at startTime runs on, as formatDateRange gives them. */
    fun format(startTime: String?, duration: Int): String =
        formatDateRange(startTime, startTime?.let { LocalDateTime.parse(it).plusMinutes(duration.toLong()).toString() })
}
