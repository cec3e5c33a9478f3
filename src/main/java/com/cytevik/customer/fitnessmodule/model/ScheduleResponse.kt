package com.cytevik.customer.fitnessmodule.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One page of a centre's class schedule: the sessions and the classes, instructors, categories, days and locations they name. */
data class ScheduleResponse(
    var sessions: ArrayList<ClassSession>? = null,
    var entries: ArrayList<ClassEntry>? = null,
    var instructors: ArrayList<Instructor>? = null,
    var categories: ArrayList<Category>? = null,
    var days: ArrayList<ScheduleDay>? = null,
    var locations: ArrayList<Location>? = null,
    var pageInfo: PageInfo? = null
)

/** A class of the schedule; its title may be missing, its name not. */
data class ClassEntry(val id: Int = 0, var title: String? = null, val name: String? = null, val categoryId: Int? = null)

/** A class category (also a membership's category). */
data class Category(val id: Int = 0, val name: String? = null)

/** A day (yyyy-MM-dd) that has sessions. */
data class ScheduleDay(val day: String? = null, val count: Int = 0)

/** Where a session or a workshop event takes place. */
@Parcelize
data class Location(val id: Int = 0, val name: String? = null) : Parcelable

/** Which page this is and how many records there are in all. */
data class PageInfo(val pageNumber: Int? = null, val pageSize: Int? = null, val totalCount: Int? = null)

/** A scheduled session of a class; startTime is an ISO local date-time, duration in minutes. */
@Parcelize
data class ClassSession(
    val id: Int = 0,
    val classId: Int = 0,
    val className: String? = null,
    val startTime: String? = null,
    val duration: Int = 0,
    val instructor: Instructor? = null,
    val isSubInstructor: Boolean = false,
    val centerId: String? = null,
    val categoryId: Int? = null,
    val locationId: Int? = null,
    val capacity: Int = 0,
    val freeSlots: Int = 0
) : Parcelable

/** An instructor; images maps a size key ("px100") to a picture URL. */
@Parcelize
data class Instructor(
    val id: Int = 0,
    val name: String? = null,
    val description: String? = null,
    val images: HashMap<String, String>? = null
) : Parcelable
