/*
 * Callback MembershipAdapter calls on a card tap, with the item and its current adapter position.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem

/** Told which membership or package card was tapped, and its position in its list. */
interface MembershipListener {
    fun onMembershipSelected(result: MembershipItem, position: Int)
}
