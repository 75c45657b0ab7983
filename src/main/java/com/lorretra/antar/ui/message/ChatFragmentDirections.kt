/*
 * Describes the three navigations the chat screen can start. Each private data class implements
 * NavDirections by pairing a fixed action id with a Bundle of string arguments. The companion
 * factories are the only way callers obtain these objects, and they receive them typed only as
 * NavDirections. Because they are data classes, two directions with the same arguments compare
 * equal.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lorretra.antar.R

/**
 * The private constructor means this class is never instantiated; only its companion factories are
 * used.
 */
class ChatFragmentDirections private constructor() {
  private data class ActionChatFragmentSelf(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val personaId: String? = null,
    val sessionType: String? = null
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_chat_fragment_self

    /**
     * Every field is written, nulls included, so the bundle always holds all five keys; a null
     * String is stored as a present key with a null value.
     */
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putString("topicId", this.topicId)
        result.putString("parentId", this.parentId)
        result.putString("title", this.title)
        result.putString("personaId", this.personaId)
        result.putString("sessionType", this.sessionType)
        return result
      }
  }

  /**
   * Unlike the other two actions, both arguments here are required and have no defaults.
   */
  private data class ActionChatFragmentToShowImageFragment(
    val imagePath: String,
    val messageId: String
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_chat_fragment_to_show_image_fragment

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putString("imagePath", this.imagePath)
        result.putString("messageId", this.messageId)
        return result
      }
  }

  /**
   * Carries the same arguments as the self action except personaId.
   */
  private data class ActionChatFragmentToVisualizationFragment(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val sessionType: String? = null
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_chat_fragment_to_visualization_fragment

    override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putString("topicId", this.topicId)
        result.putString("parentId", this.parentId)
        result.putString("title", this.title)
        result.putString("sessionType", this.sessionType)
        return result
      }
  }

  companion object {
    /**
     * The defaults mirror the data class, so calling with no arguments yields title "" and all
     * other arguments null.
     */
    fun actionChatFragmentSelf(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      personaId: String? = null,
      sessionType: String? = null
    ): NavDirections = ActionChatFragmentSelf(topicId, parentId, title, personaId, sessionType)

    fun actionChatFragmentToShowImageFragment(imagePath: String, messageId: String):
        NavDirections = ActionChatFragmentToShowImageFragment(imagePath, messageId)

    fun actionChatFragmentToVisualizationFragment(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      sessionType: String? = null
    ): NavDirections = ActionChatFragmentToVisualizationFragment(topicId, parentId, title,
        sessionType)
  }
}
