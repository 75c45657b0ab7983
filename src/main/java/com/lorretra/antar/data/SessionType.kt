package com.lorretra.antar.data

enum class SessionType {
    LESSON,
    USER,
    SAMPLE;

    companion object {
        // Unknown or null values fall back to USER
        fun getSessionType(value: String?): SessionType {
            // Matching is exact and case-sensitive, so "lesson" maps to USER.
            return when (value) {
                "LESSON" -> LESSON
                "USER" -> USER
                "SAMPLE" -> SAMPLE
                else -> USER
            }
        }
    }
}
