/*
 * eventName holds the string passed to analytics, separate from the constant's name.
 */
package com.cytevik.customer.utils

/**
 * Names of the analytics events the app logs.
 */
enum class AnalyticsEvents(val eventName: String) {
    GO_MAPVIEW_SUCCESS("go_mapview_success")
}
