/*
 * Callback a screen implements to show or hide its progress.
 */
package com.cytevik.customer.common

/**
 * Told when a screen's work starts or stops.
 */
interface ProgressListener {
    fun onProgressChanged(enabled: Boolean)
}
