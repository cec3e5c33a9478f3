/*
 * A stateless helper over AlertDialog.Builder, with button labels supplied by the caller.
 */
package com.cytevik.customer.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Confirmation dialogs: a message with an OK and a cancel button, the choice handed to a callback.
 */
object DialogUtils {

    /**
     * OK passes true and cancel passes false; dismissing with back or an outside tap calls
     * neither.
     */
    fun showConfirmDialog(context: Context, message: String, okText: String, cancelText: String, callback: (Boolean) -> Unit) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(okText) { _, _ -> callback(true) }
            .setNegativeButton(cancelText) { _, _ -> callback(false) }
            .show()
    }
}
