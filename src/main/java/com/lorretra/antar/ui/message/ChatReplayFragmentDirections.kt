/*
 * Builds the navigation requests that the chat replay screen passes to a NavController. Each
 * companion factory wraps its arguments in a private data class: getActionId names the navigation
 * action, and getArguments copies every field into a fresh Bundle under the field's own name.
 * Callers see only NavDirections, so the factories are the only way to create these objects.
 */
package com.lorretra.antar.ui.message

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lorretra.antar.R

/**
 * The private constructor means this class is never instantiated; it only groups the nested types
 * and the factories.
 */
class ChatReplayFragmentDirections private constructor() {
    /**
     * Both arguments are non-null, so the image destination always receives a path and a message
     * id.
     */
    private data class ActionChatReplayFragmentToShowImageFragment(val imagePath: String, val messageId: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_chat_replay_fragment_to_show_image_fragment

        /**
         * A new Bundle is built on every call. The qualified this reads the data class's
         * properties rather than the Bundle's.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("imagePath", this@ActionChatReplayFragmentToShowImageFragment.imagePath)
            putString("messageId", this@ActionChatReplayFragmentToShowImageFragment.messageId)
        }
    }

    /**
     * Every field has a default, so actionChatReplayFragmentToChatFragment(topicId = "t1") gives
     * topicId "t1", title "" and null for the other three.
     */
    private data class ActionChatReplayFragmentToChatFragment(
        val topicId: String? = null,
        val parentId: String? = null,
        val title: String = "",
        val personaId: String? = null,
        val sessionType: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_chat_replay_fragment_to_chat_fragment

        /**
         * putString also stores null values, so all five keys are present even when unset; only
         * title is never null.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("topicId", this@ActionChatReplayFragmentToChatFragment.topicId)
            putString("parentId", this@ActionChatReplayFragmentToChatFragment.parentId)
            putString("title", this@ActionChatReplayFragmentToChatFragment.title)
            putString("personaId", this@ActionChatReplayFragmentToChatFragment.personaId)
            putString("sessionType", this@ActionChatReplayFragmentToChatFragment.sessionType)
        }
    }

    /**
     * Takes the chat action's fields minus personaId.
     */
    private data class ActionChatReplayFragmentToVisualizationFragment(
        val topicId: String? = null,
        val parentId: String? = null,
        val title: String = "",
        val sessionType: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_chat_replay_fragment_to_visualization_fragment

        override fun getArguments(): Bundle = Bundle().apply {
            putString("topicId", this@ActionChatReplayFragmentToVisualizationFragment.topicId)
            putString("parentId", this@ActionChatReplayFragmentToVisualizationFragment.parentId)
            putString("title", this@ActionChatReplayFragmentToVisualizationFragment.title)
            putString("sessionType", this@ActionChatReplayFragmentToVisualizationFragment.sessionType)
        }
    }

    /**
     * Carries the same four arguments as the visualization action but resolves to its own action
     * id.
     */
    private data class ActionChatReplayFragmentSelf(
        val topicId: String? = null,
        val parentId: String? = null,
        val title: String = "",
        val sessionType: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_chat_replay_fragment_self

        override fun getArguments(): Bundle = Bundle().apply {
            putString("topicId", this@ActionChatReplayFragmentSelf.topicId)
            putString("parentId", this@ActionChatReplayFragmentSelf.parentId)
            putString("title", this@ActionChatReplayFragmentSelf.title)
            putString("sessionType", this@ActionChatReplayFragmentSelf.sessionType)
        }
    }

    /**
     * Each factory passes its parameters on by position, so reordering a constructor's String
     * parameters would silently swap values.
     */
    companion object {
        fun actionChatReplayFragmentToShowImageFragment(imagePath: String, messageId: String): NavDirections =
            ActionChatReplayFragmentToShowImageFragment(imagePath, messageId)

        fun actionChatReplayFragmentToChatFragment(
            topicId: String? = null,
            parentId: String? = null,
            title: String = "",
            personaId: String? = null,
            sessionType: String? = null
        ): NavDirections =
            ActionChatReplayFragmentToChatFragment(topicId, parentId, title, personaId, sessionType)

        fun actionChatReplayFragmentToVisualizationFragment(
            topicId: String? = null,
            parentId: String? = null,
            title: String = "",
            sessionType: String? = null
        ): NavDirections =
            ActionChatReplayFragmentToVisualizationFragment(topicId, parentId, title, sessionType)

        fun actionChatReplayFragmentSelf(
            topicId: String? = null,
            parentId: String? = null,
            title: String = "",
            sessionType: String? = null
        ): NavDirections = ActionChatReplayFragmentSelf(topicId, parentId, title, sessionType)
    }
}
