/*
 * Compile-time constants for check-in polling (60_000 ms, one minute), its default radius and the
 * reminder tags.
 */
package com.cytevik.customer.utils

/**
 * Fixed values of the location check-in and the appointment reminders.
 */
object Constants {
    /** How often the location check-in polls, in milliseconds. */
    const val LOCATION_UPDATE_INTERVAL: Long = 60_000L

    /** The check-in radius in metres when a centre has none configured. */
    const val DEFAULT_CHECKIN_RADIUS: Int = 100

    /** Tag suffixes (after the appointment group id) of an appointment's two reminders. */
    const val FIRST_NOTIFICATION_TAG_SUFFIX = "_first_notification"
    /**
     * An appointment group "g1" gives the tags "g1_first_notification" and
     * "g1_second_notification".
     */
    const val SECOND_NOTIFICATION_TAG_SUFFIX = "_second_notification"
}
