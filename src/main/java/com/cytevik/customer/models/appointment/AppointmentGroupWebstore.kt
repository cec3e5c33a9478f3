package com.cytevik.customer.models.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An appointment group as the webstore returns it.
 */
@Parcelize
data class AppointmentGroupWebstore(
    var appointmentGroupId: String? = null,
    var centerDetails: CenterDetails? = null,
    var centerId: String? = null,
    var formDetails: List<FormDetail>? = null
) : Parcelable
