package com.cytevik.customer.fitnessmodule.model

/** An error the server (or, with code -1, the app itself) reports for a class call. */
data class ApiError(val code: Int = 0, val message: String? = null)

/** An error the server (or, with code -1, the app itself) reports for a check-in or workshop call. */
data class ErrorInfo(val code: Int = 0, val message: String? = null)

/** The answer to a check-in or an undo: success, the check-in's reference, or the error. */
data class ClassState(val success: Boolean = false, val checkInRef: String? = null, val errorInfo: ErrorInfo? = null)

/** The workshop filter the user chose: selected centres, tracks and categories. */
data class ScheduleFilter(
    val centers: List<FilterOption>? = null,
    val tracks: List<FilterOption>? = null,
    val categories: List<FilterOption>? = null
)

/** One choice of a filter (a centre, a track or a category). */
data class FilterOption(val id: Int = 0, val name: String = "", var selected: Boolean = false)
