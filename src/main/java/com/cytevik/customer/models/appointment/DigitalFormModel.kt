package com.cytevik.customer.models.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A form to show for an appointment: its detail and the appointment group and centre it is filled for.
 */
@Parcelize
data class DigitalFormModel(
    var formDetail: FormDetail? = null,
    var isServiceForm: Boolean = false,
    var centerId: String? = null,
    var appointmentGrpIdId: String? = null
) : Parcelable
