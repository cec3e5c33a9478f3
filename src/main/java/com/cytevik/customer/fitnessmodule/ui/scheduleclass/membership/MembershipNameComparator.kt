/*
 * Orders MembershipItem values by name, ignoring case; the non-null assertion throws on a null
 * name.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem

class MembershipNameComparator  : Comparator<MembershipItem> {
    override fun compare(o1 : MembershipItem, o2 : MembershipItem) : Int {
        return compareValues(o1.name!!.lowercase(), o2.name!!.lowercase())
    }
}
