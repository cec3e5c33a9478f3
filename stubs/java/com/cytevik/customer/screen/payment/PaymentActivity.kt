/*
 * Sets no content view and finishes during onCreate, so nothing is ever drawn.
 */
package com.cytevik.customer.screen.payment

import android.app.Activity
import android.os.Bundle

/**
 * Stand-in for the billing screen, which is not rebuilt here: it takes no payment and finishes unpaid
 * (RESULT_CANCELED), so the invoice stays open. Only a test's own RESULT_OK stands for a paid invoice.
 */
class PaymentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
