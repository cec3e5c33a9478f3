/*
 * Maps an invoice response onto a checkout model, copying its id, number and amounts.
 */
package com.cytevik.customer.fitnessmodule.utils

import com.cytevik.customer.fitnessmodule.data.model.InvoiceDataResponse
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import com.cytevik.customer.models.appointment.Error

/** Turns a membership invoice's details into the checkout the screen pays or closes; no details is an error. */
object MembershipInvoiceMapper {

    fun map(model: InvoiceDataResponse?): CheckoutResponseModel = CheckoutResponseModel().apply {
        // A missing response still yields an invoice whose fields are all null, alongside the
        // empty error.
        if (model == null) error = Error()
        invoice = CheckoutResponseModel.Invoice(model?.id, model?.invoiceNumber,
            CheckoutResponseModel.Price(model?.total, model?.discount, model?.finalAmount))
    }
}
