/*
 * The list lasts for the whole process; nothing here clears it.
 */
package com.cytevik.customer.utils

/**
 * Stand-in for the analytics service, which isn't rebuilt: records each event and sends nothing.
 */
object Analytics {

    /** The events logged since start, oldest first: the name and its parameters. */
    val events: MutableList<Pair<String, Map<String, String?>>> = mutableListOf()

    @JvmStatic
    fun logEvent(name: String, params: HashMap<String, String?>) {
        events.add(name to params)
    }
}
