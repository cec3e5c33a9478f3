package com.cytevik.customer.fitnessmodule.utils

import org.threeten.bp.LocalDate

/** Formats the dates and times of classes and workshops. */
object ClassFormatter {

    /** Today as yyyy-MM-dd. */
    fun currentDate(): String = LocalDate.now().toString()
}
