/*
 * Converts the replay screen's four string arguments to and from a Bundle. toBundle writes every
 * key, and fromBundle reads each one back, falling back to the constructor default when a key is
 * absent. A bundle written by toBundle therefore round-trips to an equal object.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import androidx.navigation.NavArgs

data class ChatReplayFragmentArgs(
  val topicId: String? = null,
  val parentId: String? = null,
  val title: String = "",
  val sessionType: String? = null
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("topicId", this.topicId)
    result.putString("parentId", this.parentId)
    result.putString("title", this.title)
    result.putString("sessionType", this.sessionType)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChatReplayFragmentArgs {
      // Sets the class loader the bundle uses when it unparcels its contents, before any key is
      // read.
      bundle.setClassLoader(ChatReplayFragmentArgs::class.java.classLoader)
      // An absent key and a present key holding null both give null here.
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
      // Title cannot be null. An absent key yields "", but a present key holding null throws
      // IllegalArgumentException.
      val __title : String
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title") ?:
            throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
      } else {
        __title = ""
      }
      val __sessionType : String?
      if (bundle.containsKey("sessionType")) {
        __sessionType = bundle.getString("sessionType")
      } else {
        __sessionType = null
      }
      return ChatReplayFragmentArgs(__topicId, __parentId, __title, __sessionType)
    }
  }
}
