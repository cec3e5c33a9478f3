package com.cytevik.customer.fitnessmodule.model.classes

import com.cytevik.customer.fitnessmodule.model.PageInfo
import com.cytevik.customer.fitnessmodule.model.session.BookedSession

/** The user's class bookings and workshop registrations. */
data class BookedClassList(var classes: ArrayList<BookedSession>? = null, var pageInfo: PageInfo? = null)
