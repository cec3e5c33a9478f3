/*
 * Orders MembershipItem values by name, ignoring case; the non-null assertion throws on a null
 * name.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem

class PackageNameComparator : Comparator<MembershipItem> {
    override fun compare(a: MembershipItem, b: MembershipItem): Int {
        return compareValues(a.name!!.lowercase(), b.name!!.lowercase())
    }
}
