/*
 * Kinds of record an attachment's refId can point to, stored by name.
 */
package com.lorretra.antar.data

import androidx.annotation.Keep

@Keep
enum class AttachmentType {
    MESSAGE,
    TOPIC,
    IMAGE,
    PERSONA
}
