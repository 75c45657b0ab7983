/*
 * Holds the state for replaying a chat from a repository and a topic id, with an optional message
 * id. The constructor wraps each repository flow with m_2.i and passes it, with a singleton
 * mapper, to s0_2.a. sourceFlow comes from the message flow or the topic flow, and personasFlow
 * from the topic-with-personas flow. The messages and playingState holders start empty.
 */
package com.lorretra.antar.viewmodels;

import androidx.annotation.Keep;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.d0_2;
import androidx.lifecycle.e0_2;
import androidx.lifecycle.h_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.s0_2;

import com.lorretra.antar.data.ChatRepository;
import com.lorretra.antar.data.Message;

import java.util.List;

public final class ChatReplayViewModel extends ViewModel {
    public final d0_2 personasFlow;
    public Playback playback;
    public final d0_2 sourceFlow;
    public final e0_2<MessagePlayingState> playingState;
    public final e0_2<List<Message>> messages;
    public final String messageId;
    public final ChatRepository repository;
    public final String topicId;

    @Keep
    public enum MessagePlayingState {
        PLAYING,
        PAUSED,
        COMPLETE
    }

    public ChatReplayViewModel(ChatRepository repository, String topicId, String messageId) {
        super();
        this.repository = repository;
        this.topicId = topicId;
        this.messageId = messageId;

        h_2 topicFlow = m_2.i(repository.getTopicAsFlow(topicId));
        h_2 messageFlow = m_2.i(repository.getMessageWithAttachmentAsFlow(messageId));

        d0_2 flow;
        // A non-null messageId uses the message-with-attachment flow and MessageSourceMapper; a
        // null one uses the topic flow and TopicSourceMapper.
        if (messageId != null) {
            flow = s0_2.a(messageFlow, MessageSourceMapper.INSTANCE);
        } else {
            flow = s0_2.a(topicFlow, TopicSourceMapper.INSTANCE);
        }
        this.sourceFlow = flow;

        if (messageId != null) {
            s0_2.a(messageFlow, MessageFlowMapper.INSTANCE);
        } else {
            s0_2.a(topicFlow, TopicFlowMapper.INSTANCE);
        }

        this.messages = new e0_2<>();

        h_2 personasFlowSource = m_2.i(repository.getTopicWithPersonas(topicId));
        s0_2.a(personasFlowSource, PersonasFlowMapper.INSTANCE);
        this.personasFlow = s0_2.a(personasFlowSource, PersonaSelector.INSTANCE);

        this.playingState = new e0_2<>();
    }
}
