package com.cytevik.customer.fitnessmodule.utils

import com.cytevik.customer.fitnessmodule.model.classes.BookedClassList

/** Maps the user's registrations as the backend sends them to the list the booked-classes screen shows. */
object BookingMapper {

    /** The registrations and page info; an empty list when no body came. */
    fun toDomainBookedClassResponse(response: BookedClassList?) =
        BookedClassList(ArrayList(response?.classes.orEmpty()), response?.pageInfo)
}
