package com.cytevik.customer.fitnessmodule.data.model

import com.cytevik.customer.fitnessmodule.model.Category
import com.cytevik.customer.fitnessmodule.model.ErrorInfo
import com.cytevik.customer.fitnessmodule.model.PageInfo

/** A membership a centre sells; isRecurring marks a recurring one, discountCode/discountName its promo. */
data class ClassMembership(
    val id: String = "",
    val code: String? = null,
    val rawName: String? = null,
    val name: String = "",
    val duration: String? = null,
    val price: MembershipPrice = MembershipPrice(),
    val isRecurring: Boolean = false,
    val description: String? = null,
    val category: Category? = null,
    val expiry: String? = null,
    val discountCode: String? = null,
    val discountName: String? = null,
    val isPromoEligible: Boolean = false,
    val centerId: String = "",
    val isActive: Boolean = false
)

/** A class package (a number of classes) a centre sells. */
data class ClassPackage(
    val id: String = "",
    val code: String? = null,
    val name: String = "",
    val duration: String? = null,
    val price: MembershipPrice = MembershipPrice(),
    val isRecurring: Boolean = false,
    val description: String? = null,
    val centerId: String = "",
    val isActive: Boolean = false
)

/** A price: the amount and how it is shown. */
data class MembershipPrice(val amount: Double? = null, val display: String? = null)

/** The active memberships and packages of the centre, as the selection screen lists them. */
data class ClassMembershipsData(val memberships: List<ClassMembership>, val packages: List<ClassPackage>)

/** A page of memberships (the repository merges the later pages into the first). */
data class ClassMembershipsResponse(var memberships: ArrayList<ClassMembership>? = null, var pageInfo: PageInfo? = null)

/** A page of packages (the repository merges the later pages into the first). */
data class ClassPackagesResponse(var packages: ArrayList<ClassPackage>? = null, var pageInfo: PageInfo? = null)

/** The answer to creating a membership invoice: its id, or a message and status code. */
data class InvoiceResponse(val invoiceId: String? = null, val message: String? = null, val statusCode: Int? = null)

/** An invoice's details: number, amounts (finalAmount = total - discount) and whether it is closed. */
data class InvoiceDataResponse(
    val id: String? = null,
    val invoiceNumber: String? = null,
    val total: Double? = null,
    val discount: Double? = null,
    val finalAmount: Double? = null,
    val isClosed: Boolean = false
)

/** The answer to closing an invoice. */
data class SelectionState(val success: Boolean = false, val error: ErrorInfo? = null)
