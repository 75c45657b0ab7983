/*
 * Room type converters mapping Date to and from epoch milliseconds so Date fields can be stored as
 * numbers.
 */
package com.lorretra.antar.data

import androidx.room.TypeConverter
import java.util.Date

object TimeConverter {

    @JvmStatic
    @TypeConverter
    fun fromTimestamp(value: Long) = Date(value)

    @JvmStatic
    @TypeConverter
    fun dateToTimestamp(date: Date) = date.time
}
