package com.cytevik.customer.models.appointment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One digital form as the backend describes it: its type (FormType's value), its service and whether it is done.
 */
@Parcelize
data class FormDetail(
    var id: String? = null,
    var name: String? = null,
    var serviceName: String? = null,
    var serviceDisplayName: String? = null,
    var formType: Int = 0,
    var submitted: Boolean = false,
    var viewonly: Boolean = false,
    var filled: Boolean = false,
    var ownerId: String? = null,
    var serviceForm: Boolean = false,
    @get:JvmName("getIsActiveForm") var isActiveForm: Boolean = false
) : Parcelable
