/*
 * Builds the navigation action that leads from the visualization screen to the chat screen,
 * carrying up to five string arguments. Callers get it from the companion factory, which wraps the
 * values in a private data class. The navigation library then reads the action id and an argument
 * Bundle from that object.
 */
package com.lorretra.antar.ui.topic

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lorretra.antar.R

class VisualizationFragmentDirections private constructor() {
  private data class ActionVisualizationFragmentToChatFragment(
    public val topicId: String? = null,
    public val parentId: String? = null,
    public val title: String = "",
    public val personaId: String? = null,
    public val sessionType: String? = null,
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_visualization_fragment_to_chat_fragment

    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        // Every key is written even when its value is null, so the Bundle always holds all five
        // keys. Only title defaults to an empty string instead of null.
        result.putString("topicId", this.topicId)
        result.putString("parentId", this.parentId)
        result.putString("title", this.title)
        result.putString("personaId", this.personaId)
        result.putString("sessionType", this.sessionType)
        return result
      }
  }

  public companion object {
    /**
     * Every parameter is optional. A call with no arguments gives a Bundle holding four nulls and
     * an empty title.
     */
    public fun actionVisualizationFragmentToChatFragment(
      topicId: String? = null,
      parentId: String? = null,
      title: String = "",
      personaId: String? = null,
      sessionType: String? = null,
    ): NavDirections = ActionVisualizationFragmentToChatFragment(topicId, parentId, title,
        personaId, sessionType)
  }
}
