/*
 * Both getters read shared singletons on every call instead of caching, so they always reflect the
 * current state.
 */
package com.cytevik.customer.utils

/**
 * Who is signed in and where: the stored customer's name and the name of the chosen centre.
 */
object SessionData {

    fun getCustomerName(): String? = Analytics2.getInstance().getString("user_name", "")

    fun getCenterName(): String? = AppGlobals.getInstance().centerNew.name
}
