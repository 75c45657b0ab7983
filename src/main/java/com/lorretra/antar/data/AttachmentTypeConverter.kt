/*
 * Room converters that store AttachmentType as its enum name and read it back; an unknown stored
 * name makes valueOf throw.
 */
package com.lorretra.antar.data

import androidx.room.TypeConverter

object AttachmentTypeConverter {
    @JvmStatic
    @TypeConverter
    fun fromString(value: String): AttachmentType{
        return AttachmentType.valueOf(value)
    }

    @JvmStatic
    @TypeConverter
    fun toString(attachmentType: AttachmentType): String{
        return attachmentType.name
    }
}
