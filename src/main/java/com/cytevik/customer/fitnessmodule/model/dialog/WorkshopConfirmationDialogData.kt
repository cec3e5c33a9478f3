package com.cytevik.customer.fitnessmodule.model.dialog

import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo

/** What the workshop confirm/cancel dialog shows. */
data class WorkshopConfirmationDialogData(
    val title: String?,
    val workshop: WorkshopInfo,
    val registrationStatus: String? = null,
    val primaryMessage: String? = null,
    val secondaryMessage: String? = null,
    val confirmText: String? = null
)
