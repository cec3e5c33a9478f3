/*
 * Hands messages to Timber at error priority, for whatever trees are planted.
 */
package com.cytevik.customer.fitnessmodule.utils

import timber.log.Timber

/** Logs the errors that escape the fitness screens' coroutines. */
object ErrorLogger {
    fun log(message: String) = Timber.e(message)
}
