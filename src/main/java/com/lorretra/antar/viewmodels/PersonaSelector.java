/*
 * Casts its one argument to TopicWithPersonas and returns p8.a_2.S of a new PersonaSelectionBlock
 * for it; ChatReplayViewModel applies INSTANCE to the topic-with-personas flow for personasFlow.
 */
package com.lorretra.antar.viewmodels;

import com.lorretra.antar.data.TopicWithPersonas;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PersonaSelector extends Lambda implements Function1 {
    public static final PersonaSelector INSTANCE = new PersonaSelector();

    public PersonaSelector() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        TopicWithPersonas topicWithPersonas = (TopicWithPersonas) obj;
        return p8.a_2.S(new PersonaSelectionBlock(topicWithPersonas, null));
    }
}
