package com.cytevik.customer.fitnessmodule.model.session

import com.cytevik.customer.fitnessmodule.model.Instructor

/**
 * One of the user's registrations (type 1 a class session, 2 a workshop): id is the registration's id, count the
 * seats held, status its state ("Booked", "Cancelled", "Registered", "Waitlisted").
 */
data class BookedSession(
    val id: Int = 0,
    val type: Int = 1,
    val sessionId: Int? = null,
    val workshopId: Int? = null,
    val centerId: String? = null,
    val name: String? = null,
    val startTime: String? = null,
    val duration: Int = 0,
    val instructor: Instructor? = null,
    val count: Int = 0,
    val status: String? = null,
    val checkedIn: Boolean = false,
    val checkInRef: String? = null
)
