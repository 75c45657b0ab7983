/*
 * The helpers are thin wrappers over one SharedPreferences instance. Writes use apply, so they are
 * visible to reads at once and reach disk asynchronously. A read or write before initialize throws
 * UninitializedPropertyAccessException.
 */
package com.lorretra.antar.utilities

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

const val DEFAULT_PERSONA_ID_KEY = "default_persona_id"

/**
 * The app's settings, kept in the default shared preferences; initialize runs before any read.
 */
object PreferenceHelper {
    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    /**
     * Putting a null value removes the key.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
