/*
 * Lists the features onboarding can cover, such as sessions, personas, messages, pictures,
 * references, threads, visualization and replay.
 */
package com.lorretra.antar.data

enum class OnboardingFeatures {
    CREATE_SESSION,
    EDIT_SESSION_TITLE,
    ADD_PERSONA,
    CREATE_PERSONA,
    CHANGE_PERSONA,
    EDIT_PERSONA,
    ADD_MESSAGE,
    ADD_PICTURE,
    ADD_REFERENCE,
    CREATE_THREAD,
    VIEW_VISUALIZATION,
    CREATE_THREAD_FROM_VISUALIZATION,
    VIEW_REPLAY,
}
