package com.cytevik.customer.fitnessmodule.model.membership

/** A membership (type 0) or package (type 1) as the selection list shows it. */
data class MembershipItem(
    val id: String,
    val code: String?,
    val name: String,
    val duration: String?,
    val type: Int,
    val price: Double?,
    val priceText: String?,
    val recurring: Boolean,
    val description: String?,
    val category: String?,
    val expiry: String?,
    var selected: Boolean,
    val promoCode: String? = null,
    val promoName: String? = null,
    val isPromoEligible: Boolean = false
)
