/*
 * Serializable so it can travel between screens. error stays null unless set, and invoice is never
 * null because it starts as an empty Invoice.
 */
package com.cytevik.customer.models.appointment

import java.io.Serializable

/** A checkout: the invoice to pay, or the error that stopped it. */
class CheckoutResponseModel : Serializable {
    var error: Error? = null
    var invoice: Invoice = Invoice()

    /** An invoice: its id, number and price. */
    class Invoice(var id: String? = null, var invoiceNumber: String? = null, var price: Price? = null) : Serializable

    /** An invoice's amounts; final is what is left to pay. */
    class Price(var total: Double? = null, var discount: Double? = null, var final: Double? = null) : Serializable
}

/** Why a checkout failed. */
class Error : Serializable {
    var message: String? = null
    /**
     * Null until set; MembershipInvoiceMapper's empty Error leaves both fields null.
     */
    var statusCode: Int? = null
}
