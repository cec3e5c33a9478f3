/*
 * Builds the membership screen's AlertDialogs. Both confirmations go through one private helper,
 * which sets a title, a formatted message, a confirm button that runs the callback and a plain
 * cancel button; errors get a single OK button instead.
 */
package com.cytevik.customer.fitnessmodule.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem
import com.cytevik.ivjoint.R

/** The membership screen's dialogs: confirming a purchase, confirming a promo membership's renewal, an error. */
object DialogHelper {

    /**
     * A null priceText fills the price slot with an empty string, so the message still formats.
     */
    fun confirmSelection(activity: Activity, item: MembershipItem, onConfirm: () -> Unit) = confirm(activity,
        activity.getString(R.string.membership_confirm_title),
        activity.getString(R.string.membership_confirm_message, item.name, item.priceText ?: ""), onConfirm)

    /**
     * promoName is preferred, and promoCode fills in when promoName is null.
     */
    fun confirmSelectionWithRenewal(activity: Activity, item: MembershipItem, onConfirm: () -> Unit) = confirm(activity,
        activity.getString(R.string.membership_renewal_title),
        activity.getString(R.string.membership_renewal_message, item.name, item.promoName ?: item.promoCode), onConfirm)

    fun showError(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    private fun confirm(activity: Activity, title: String, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.membership_confirm) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
