package com.cytevik.customer.models.forms

import com.cytevik.customer.models.appointment.FormDetail

/**
 * The backend's forms answer: guest form details and service (and tag) form details, and an error message if any.
 */
class FormResponseCombined(
    var guestFormDetails: MutableList<FormDetail> = ArrayList(),
    var serviceFormDetails: MutableList<FormDetail> = ArrayList(),
    var error: String? = null
)
