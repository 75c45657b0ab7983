package com.lorretra.antar.ui.message

/**
 * Message themes, chosen by name from the "messages_theme" preference.
 */
enum class Theme {
    RAINBOW;

    companion object {
        /**
         * Matching ignores case, so "rainbow" gives RAINBOW. An unknown name throws
         * IllegalArgumentException.
         */
        fun getTheme(name: String): Theme = valueOf(name.uppercase())
    }
}
