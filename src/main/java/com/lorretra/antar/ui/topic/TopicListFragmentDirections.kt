/*
 * Builds NavDirections objects for the navigation actions that leave the session screen. Each
 * companion factory wraps its parameters in a private data class. That class reports a fixed
 * action id and copies its fields into a Bundle, keyed by the parameter names. A NavController
 * reads getActionId and getArguments when navigating, so these keys must match what the
 * destination reads, as VisualizationFragmentArgs.fromBundle does for the visualization action.
 * The preferences action carries no arguments and uses ActionOnlyNavDirections.
 */
package com.lorretra.antar.ui.topic

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lorretra.antar.R

class TopicListFragmentDirections private constructor() {
  /**
   * As a data class, two directions with equal arguments compare equal; personaId is the one
   * argument this action has beyond those of the replay and visualization actions.
   */
  private data class ActionSessionFragmentToChatFragment(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val personaId: String? = null,
    val sessionType: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_session_fragment_to_chat_fragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // A null value is still stored under its key, so containsKey returns true on the receiving
      // side and the receiver's default is not applied.
      result.putString("topicId", this.topicId)
      result.putString("parentId", this.parentId)
      result.putString("title", this.title)
      result.putString("personaId", this.personaId)
      result.putString("sessionType", this.sessionType)
      return result
    }
  }

  private data class ActionSessionFragmentToChatReplayFragment(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val sessionType: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_session_fragment_to_chat_replay_fragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("topicId", this.topicId)
      result.putString("parentId", this.parentId)
      result.putString("title", this.title)
      result.putString("sessionType", this.sessionType)
      return result
    }
  }

  /**
   * Its four keys and defaults match VisualizationFragmentArgs, which reads them back on arrival.
   */
  private data class ActionSessionFragmentToVisualizationFragment(
    val topicId: String? = null,
    val parentId: String? = null,
    val title: String = "",
    val sessionType: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_session_fragment_to_visualization_fragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("topicId", this.topicId)
      result.putString("parentId", this.parentId)
      result.putString("title", this.title)
      result.putString("sessionType", this.sessionType)
      return result
    }
  }

  /**
   * The factories return the NavDirections interface so the concrete classes stay private; every
   * argument has a default, so callers pass only what they need.
   */
  companion object {
    fun actionSessionFragmentToChatFragment(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      personaId: String? = null,
      sessionType: String? = null
    ): NavDirections = ActionSessionFragmentToChatFragment(topicId, parentId,
        title, personaId, sessionType)

    fun actionSessionFragmentToChatReplayFragment(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      sessionType: String? = null
    ): NavDirections = ActionSessionFragmentToChatReplayFragment(topicId, parentId, title,
        sessionType)

    fun actionSessionFragmentToVisualizationFragment(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      sessionType: String? = null
    ): NavDirections = ActionSessionFragmentToVisualizationFragment(topicId, parentId, title,
        sessionType)

    fun actionSessionFragmentToPreferencesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_session_fragment_to_preferences_fragment)
  }
}
