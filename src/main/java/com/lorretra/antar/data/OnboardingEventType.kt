/*
 * Names the user actions that onboarding records, from creating sessions and messages to viewing
 * visualizations and replays.
 */
package com.lorretra.antar.data

enum class OnboardingEventType {
    FIRST_SESSION_CREATED,
    SESSION_CREATED,
    SESSION_TITLE_EDITED,
    SESSION_OPENED,
    PERSONA_SELECTED,
    PERSONA_ADDED,
    FIRST_MESSAGE_CREATED,
    MESSAGE_PERSONA_CHANGED,
    FIRST_THREAD_CREATED,
    VISUALIZATION_VIEWED,
    REPLAY_VIEWED
}
