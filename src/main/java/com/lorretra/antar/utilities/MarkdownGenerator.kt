package com.lorretra.antar.utilities

import com.lorretra.antar.data.MessageRepository
import com.lorretra.antar.data.MessageWithAttachment
import com.lorretra.antar.data.Topic

/**
 * Writes a session as Markdown: its title as a heading, then its messages oldest first, each as
 * "**Persona**: text", with the replies of a message quoted one level deeper under it.
 */
class MarkdownGenerator(private val repository: MessageRepository) {

    suspend fun generateMarkdown(topic: Topic): String {
        val builder = StringBuilder("# ${topic.name}\n\n")
        // Only top-level messages are listed here; replies come through appendMessage.
        repository.getAllMessagesForTopic(topic.id, false).forEach { appendMessage(builder, it, 0) }
        return builder.toString()
    }

    private suspend fun appendMessage(builder: StringBuilder, item: MessageWithAttachment, depth: Int) {
        // Depth 2 gives "> > ".
        val prefix = "> ".repeat(depth)
        // An image message is written as the image link instead of its text.
        val text = item.image?.let { "![image]($it)" } ?: item.message.content
        builder.append(prefix)
        item.persona?.let { builder.append("**${it.name}**: ") }
        // The closing line is the prefix without its trailing space: ">" at depth 1, and empty at
        // depth 0, which ends the paragraph.
        builder.append(text).append("\n").append(prefix.trimEnd()).append("\n")
        repository.getAllMessagesForParent(item.message.id, false).forEach { appendMessage(builder, it, depth + 1) }
    }
}
