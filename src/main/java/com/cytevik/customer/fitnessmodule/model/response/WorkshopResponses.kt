package com.cytevik.customer.fitnessmodule.model.response

import com.cytevik.customer.fitnessmodule.model.ErrorInfo
import com.cytevik.customer.fitnessmodule.model.FilterOption
import com.cytevik.customer.fitnessmodule.model.Instructor
import com.cytevik.customer.fitnessmodule.model.PageInfo
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo

/** The workshops loaded so far (one page or several merged), the instructors they name and the last page's info. */
data class WorkshopSchedulePage(
    var workshops: ArrayList<WorkshopInfo>? = null,
    var instructors: ArrayList<Instructor>? = null,
    var pageInfo: PageInfo? = null
)

/** The answer to booking or cancelling a workshop: the error, if any, and the workshop as it now stands. */
data class BookingResult(val errorInfo: ErrorInfo? = null, var workshopInfo: WorkshopInfo? = null)

/** The workshop filter's options: centres, tracks (id 0 is "all") and categories. */
data class FilterData(
    val centers: ArrayList<FilterOption>? = null,
    val tracks: ArrayList<FilterOption>? = null,
    val categories: ArrayList<FilterOption>? = null
)
