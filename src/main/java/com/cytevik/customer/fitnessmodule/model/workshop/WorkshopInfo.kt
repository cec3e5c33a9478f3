package com.cytevik.customer.fitnessmodule.model.workshop

import android.os.Parcelable
import com.cytevik.customer.fitnessmodule.model.ClassSession
import com.cytevik.customer.fitnessmodule.model.Instructor
import com.cytevik.customer.fitnessmodule.model.Location
import kotlinx.parcelize.Parcelize

/**
 * A workshop: its events, instructors (tags hold instructor ids), capacity and the user's registration
 * (registrationStatus 1 registered, 2 waitlisted, null none; statusCode 1 open, 2 full). visible, isExpanded and
 * selectedEventIndex are the list row's state.
 */
@Parcelize
data class WorkshopInfo(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val centerId: String? = null,
    val trackId: Int? = null,
    val categoryId: Int? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val tags: List<Int>? = null,
    val instructorNames: ArrayList<String>? = null,
    var instructor: Instructor? = null,
    val events: ArrayList<WorkshopEvent>? = null,
    val capacity: WorkshopCapacity? = null,
    val capacityLabel: String? = null,
    val available: Boolean? = null,
    val statusCode: Int? = null,
    val registeredCount: Int? = null,
    val waitlistCount: Int? = null,
    val registrationStatus: Int? = null,
    val registrationId: Int? = null,
    val labelText: String? = null,
    var visible: Boolean = true,
    var isExpanded: Boolean = false,
    var selectedEventIndex: Int = 0
) : Parcelable

/** One event of a workshop; session names its instructor by id, instructor is filled in from the page's list. */
@Parcelize
data class WorkshopEvent(
    val id: Int = 0,
    val info: WorkshopEventInfo? = null,
    val description: String? = null,
    val time: String? = null,
    val location: Location? = null,
    val session: ClassSession? = null,
    var instructor: Instructor? = null
) : Parcelable

/** An event's title, start (yyyy-M-d'T'HH:mm:ss) and description. */
@Parcelize
data class WorkshopEventInfo(val title: String? = null, val startTime: String? = null, val description: String? = null) : Parcelable

/** A workshop's seats: total, free slots, the user's own seats (count) and whether the user may cancel. */
@Parcelize
data class WorkshopCapacity(
    val total: Int? = null,
    val slots: Int? = null,
    val count: Int? = null,
    val cancelable: Boolean? = null
) : Parcelable
