/*
 * Holds the chat screen's navigation arguments and converts them to and from a Bundle, each stored
 * as a string under a key equal to its property name. toBundle writes all five, nulls included,
 * and fromBundle reads them back, so a round trip returns equal values.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChatFragmentArgs(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val personaId: String? = null,
    val sessionType: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("topicId", topicId)
        result.putString("parentId", parentId)
        result.putString("title", title)
        result.putString("personaId", personaId)
        result.putString("sessionType", sessionType)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatFragmentArgs {
            bundle.classLoader = ChatFragmentArgs::class.java.classLoader
            // An absent optional key yields null, the same as the constructor default.
            val __topicId : String?
            if (bundle.containsKey("topicId")) {
                __topicId = bundle.getString("topicId")
            } else {
                __topicId = null
            }
            val __parentId : String?
            if (bundle.containsKey("parentId")) {
                __parentId = bundle.getString("parentId")
            } else {
                __parentId = null
            }
            val __title : String
            // title alone is non-null: a missing key falls back to "", but a key that is present
            // and holds null throws IllegalArgumentException instead of defaulting.
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title") ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            } else {
                __title = ""
            }
            val __personaId : String?
            if (bundle.containsKey("personaId")) {
                __personaId = bundle.getString("personaId")
            } else {
                __personaId = null
            }
            val __sessionType : String?
            if (bundle.containsKey("sessionType")) {
                __sessionType = bundle.getString("sessionType")
            } else {
                __sessionType = null
            }
            // The argument order must match the constructor: topicId, parentId, title, personaId,
            // sessionType.
            return ChatFragmentArgs(__topicId, __parentId, __title, __personaId, __sessionType)
        }
    }
}
