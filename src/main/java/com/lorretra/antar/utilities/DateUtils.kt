/*
 * Formats today's local date as abbreviated weekday and month, unpadded day and four-digit year.
 */
package com.lorretra.antar.utilities

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object DateUtils {

    private const val FORMAT = "EEE, MMM d, yyyy"

    /**
     * Built once and reused. ofPattern without a locale uses the default locale for the weekday
     * and month names.
     */
    private val dateTimeFormatter = DateTimeFormatter.ofPattern(FORMAT)

    fun todaysDateInText(): String {
        val currentDate = LocalDate.now()
        return currentDate.format(dateTimeFormatter)
    }
}
