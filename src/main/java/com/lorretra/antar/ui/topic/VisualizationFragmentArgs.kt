/*
 * Holds the arguments a visualization destination receives and converts them to and from a Bundle,
 * using the same four keys that TopicListFragmentDirections writes. toBundle writes every field,
 * nulls included, while fromBundle falls back to the declared defaults for keys that are absent.
 */
package com.lorretra.antar.ui.topic

import android.os.Bundle
import androidx.navigation.NavArgs

data class VisualizationFragmentArgs(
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
    fun fromBundle(bundle: Bundle): VisualizationFragmentArgs {
      // The class loader is set before any read so the bundle can unparcel its contents with this
      // app's classes.
      bundle.classLoader = VisualizationFragmentArgs::class.java.classLoader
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
      if (bundle.containsKey("title")) {
        // title is non-null, so a missing key yields the empty default, but a key present with a
        // null value, as from putString("title", null), throws instead.
        __title = bundle.getString("title") ?: throw
            IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
      } else {
        __title = ""
      }
      val __sessionType : String?
      if (bundle.containsKey("sessionType")) {
        __sessionType = bundle.getString("sessionType")
      } else {
        __sessionType = null
      }
      return VisualizationFragmentArgs(__topicId, __parentId, __title, __sessionType)
    }
  }
}
