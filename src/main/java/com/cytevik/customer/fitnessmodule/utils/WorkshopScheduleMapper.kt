/*
 * Merges a newly fetched schedule page into the accumulated one in place and returns that same
 * object.
 */
package com.cytevik.customer.fitnessmodule.utils

import com.cytevik.customer.fitnessmodule.model.response.WorkshopSchedulePage

/** Appends a fetched page's workshops and instructors to the page loaded so far and takes the new page's info. */
fun mapWorkshopSchedule(page: WorkshopSchedulePage, schedules: WorkshopSchedulePage?): WorkshopSchedulePage {
    // With no new page, the loaded one is returned untouched.
    schedules ?: return page
    page.workshops = ArrayList(page.workshops.orEmpty() + schedules.workshops.orEmpty())
    // Instructors are deduplicated by id, keeping the first one seen; workshops are not
    // deduplicated.
    page.instructors = ArrayList((page.instructors.orEmpty() + schedules.instructors.orEmpty()).distinctBy { it.id })
    page.pageInfo = schedules.pageInfo
    return page
}
