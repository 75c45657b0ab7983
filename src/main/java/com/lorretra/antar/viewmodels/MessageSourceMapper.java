/*
 * Casts its one argument to Message and returns p8.a_2.S of a new MessageSourceBlock for it;
 * ChatReplayViewModel builds sourceFlow with INSTANCE when given a message id.
 */
package com.lorretra.antar.viewmodels;

import com.lorretra.antar.data.Message;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MessageSourceMapper extends Lambda implements Function1 {
    public static final MessageSourceMapper INSTANCE = new MessageSourceMapper();

    public MessageSourceMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        Message message = (Message) obj;
        return p8.a_2.S(new MessageSourceBlock(message, null));
    }
}
