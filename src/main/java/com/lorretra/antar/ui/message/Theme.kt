package com.lorretra.antar.ui.message

/**
 * Message themes, chosen by the "messages_theme" preference; an unknown name gives RAINBOW.
 */
enum class Theme {
    RAINBOW;

    companion object {
        fun getTheme(name: String): Theme =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: RAINBOW
    }
}
