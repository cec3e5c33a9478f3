/*
 * Wraps the "customer_prefs" SharedPreferences for typed reads and writes, and forwards events to
 * Analytics.
 */
package com.cytevik.customer.utils

import android.content.Context
import android.content.SharedPreferences
import com.cytevik.customer.CustomerApp

/**
 * The app's one preference store (SharedPreferences), which also hands analytics events on to [Analytics].
 */
class Analytics2 private constructor(private val prefs: SharedPreferences) {

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    /**
     * Copied into a new mutable set, because the set that SharedPreferences returns must not be
     * modified.
     */
    fun getStringSet(key: String, defValues: Set<String?>): MutableSet<String?> =
        prefs.getStringSet(key, defValues)!!.toMutableSet()

    fun putStringSet(key: String, values: Set<String?>) {
        prefs.edit().putStringSet(key, values).apply()
    }

    fun track(event: String, value: String?) {
        // The event name is also the map key, so track("x", "y") logs x with {x=y}.
        Analytics.logEvent(event, hashMapOf(event to value))
    }

    companion object {
        const val PREFS_NAME = "customer_prefs"

        /**
         * Each call builds a new wrapper, but Android returns the same SharedPreferences object
         * for a given name.
         */
        @JvmStatic
        fun getInstance(): Analytics2 =
            Analytics2(CustomerApp.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
