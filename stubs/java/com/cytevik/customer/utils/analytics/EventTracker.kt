/*
 * getInstance always returns the one instance, so every caller adds to the same list.
 */
package com.cytevik.customer.utils.analytics

/**
 * Stand-in for the event tracking service, which isn't rebuilt: records each event and sends nothing.
 */
class EventTracker private constructor() {

    /** The events tracked since start, oldest first: the event and its category. */
    val events: MutableList<Pair<String, String>> = mutableListOf()

    fun trackEvent(event: String, category: String) {
        events.add(event to category)
    }

    companion object {
        private val instance = EventTracker()

        @JvmStatic
        fun getInstance(): EventTracker = instance
    }
}
