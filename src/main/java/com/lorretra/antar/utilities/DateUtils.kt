package com.lorretra.antar.utilities

import `j$`.time.LocalDate
import `j$`.time.format.DateTimeFormatter

object DateUtils {

    private const val FORMAT = "EEE, MMM d, yyyy"

    private val dateTimeFormatter = DateTimeFormatter.ofPattern(FORMAT)

    fun todaysDateInText(): String {
        val currentDate = LocalDate.now()
        return currentDate.format(dateTimeFormatter)
    }
}
