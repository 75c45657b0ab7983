/*
 * Casts its one argument to Topic and returns p8.a_2.S of a new TopicSourceBlock for it;
 * ChatReplayViewModel builds sourceFlow with INSTANCE when messageId is null.
 */
package com.lorretra.antar.viewmodels;

import com.lorretra.antar.data.Topic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TopicSourceMapper extends Lambda implements Function1 {
    public static final TopicSourceMapper INSTANCE = new TopicSourceMapper();

    public TopicSourceMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        Topic topic = (Topic) obj;
        return p8.a_2.S(new TopicSourceBlock(topic, null));
    }
}
