/*
 * Sends app usage events to both Firebase Analytics and Amplitude. Most calls send one named event
 * to each, with any single parameter mirrored in a Bundle and a JSONObject under the same key.
 * initialize must run first, because every method that logs to Firebase reads a lateinit instance
 * that throws until it is set. Alongside the one-shot events, private vars hold timing and
 * counting state. The start and stop pairs for onboarding and chat sessions store a start
 * timestamp, then turn it into elapsed seconds and report it, while chat counters are bumped or
 * set in between and reported on close.
 */
package com.lorretra.antar.utilities

import android.app.Application
import android.os.Bundle
import com.amplitude.api.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

object AnalyticsManager {

    /**
     * Assigned only in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Holds a millisecond start stamp between startChatSession and closeChatSession, then is
     * overwritten with elapsed seconds by the close.
     */
    private var CHAT_TIME = 0L
    /**
     * Same two-phase use as CHAT_TIME, driven by startOnboarding and stopOnboarding.
     */
    private var ONBOARDING_TIME = 0L
    /**
     * Counts enteredMessageInSession calls since the last startChatSession; closing does not clear
     * it.
     */
    private var SESSION_DATA_ENTERED_COUNT = 0L
    /**
     * Keeps the last value from personaCountInSession; neither starting nor closing a chat clears
     * it, so each close reports it again until it is replaced.
     */
    private var PERSONA_PER_SESSION = 0L

    fun initialize(ctx: Application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
        // Foreground tracking lets Amplitude follow app foreground and background changes, which
        // its session tracking relies on.
        Amplitude.getInstance().initialize(ctx, "YOUR_AMPLITUDE_API_KEY")
            .enableForegroundTracking(ctx)
        // Turns on Amplitude's COPPA control and makes Amplitude log its own session start and end
        // events.
        Amplitude.getInstance().enableCoppaControl().trackSessionEvents(true)
    }

    fun onBoardingTime(time: Long) {
        val bundle = Bundle()
        // The key "value" is shared by every numeric event here, so all of them report under one
        // parameter name.
        bundle.putLong("value", time)
        firebaseAnalytics.logEvent("ONBOARDING_TIME_SECONDS", bundle)
        Amplitude.getInstance().logEvent("ONBOARDING_TIME_SECONDS", JSONObject(mapOf("value" to time)))
    }

    fun sessionScreenTime(time: Long) {
        val bundle = Bundle()
        bundle.putLong("value", time)
        firebaseAnalytics.logEvent("SESSION_CREATION_TIME_SECONDS", bundle)
        Amplitude.getInstance().logEvent("SESSION_CREATION_TIME_SECONDS", JSONObject(mapOf("value" to time)))
    }

    fun sessionDataEnteredCount(count: Long) {
        val bundle = Bundle()
        bundle.putLong("value", count)
        firebaseAnalytics.logEvent("SESSION_MESSAGE_COUNT", bundle)
        Amplitude.getInstance().logEvent("SESSION_MESSAGE_COUNT", JSONObject(mapOf("value" to count)))
    }

    fun totalSessions(count: Long) {
        val bundle = Bundle()
        bundle.putLong("value", count)
        firebaseAnalytics.logEvent("SESSIONS_COUNT", bundle)
        Amplitude.getInstance().logEvent("SESSIONS_COUNT", JSONObject(mapOf("value" to count)))
    }

    fun threadMessageStartCount() {
        val bundle = Bundle()
        // Firebase receives a constant value of 1, while the Amplitude event carries no
        // properties.
        bundle.putLong("value", 1)
        firebaseAnalytics.logEvent("THREAD_MESSAGE_START_COUNT", bundle)
        Amplitude.getInstance().logEvent("THREAD_MESSAGE_START_COUNT")
    }


    fun exportedSessionCount() {
        firebaseAnalytics.logEvent("EXPORTED_SESSION_COUNT", null)
        Amplitude.getInstance().logEvent("EXPORTED_SESSION_COUNT")
    }

    fun logDeletedSession() {
        firebaseAnalytics.logEvent("SESSION_DELETED", null)
        Amplitude.getInstance().logEvent("SESSION_DELETED")
    }

    fun logMessageDeleted() {
        firebaseAnalytics.logEvent("MESSAGE_DELETED", null)
        Amplitude.getInstance().logEvent("MESSAGE_DELETED")
    }

    fun visualizedSessionCount() {
        firebaseAnalytics.logEvent("VISUALIZED_SESSION_COUNT", null)
        Amplitude.getInstance().logEvent("VISUALIZED_SESSION_COUNT")
    }

    fun sendLinkMessageEvent() {
        // Only Firebase receives MESSAGE_LINKED; Amplitude gets no matching event.
        firebaseAnalytics.logEvent("MESSAGE_LINKED", null)
    }

    fun replaySessionCount() {
        val bundle = Bundle()
        bundle.putLong("value", 1)
        firebaseAnalytics.logEvent("REPLAY_SESSION_COUNT", bundle)
        Amplitude.getInstance().logEvent("REPLAY_SESSION_COUNT")
    }

    fun totalPersonaPerSession(count: Long) {
        val bundle = Bundle()
        bundle.putLong("value", count)
        firebaseAnalytics.logEvent("TOTAL_PERSONA_PER_SESSION", bundle)
        Amplitude.getInstance().logEvent("TOTAL_PERSONA_PER_SESSION", JSONObject(mapOf("value" to count)))
    }


    fun personaChange() {
        firebaseAnalytics.logEvent("PERSONA_CHANGE", null)
        Amplitude.getInstance().logEvent("PERSONA_CHANGE")
    }


    fun addedPersona() {
        val bundle = Bundle()
        // An empty Bundle sends the Firebase event with no parameters, the same as passing null
        // elsewhere.
        firebaseAnalytics.logEvent("ADDED_PERSONA", bundle)
        Amplitude.getInstance().logEvent("ADDED_PERSONA")
    }

    fun editingPersona() {
        val bundle = Bundle()
        firebaseAnalytics.logEvent("EDITING_PERSONA", bundle)
        Amplitude.getInstance().logEvent("EDITING_PERSONA")
    }

    fun editingTitle() {
        val bundle = Bundle()
        firebaseAnalytics.logEvent("EDITING_SESSION_TITLE", bundle)
        Amplitude.getInstance().logEvent("EDITING_SESSION_TITLE")
    }

    fun updatedPersona() {
        val bundle = Bundle()
        firebaseAnalytics.logEvent("UPDATED_PERSONA", bundle)
        Amplitude.getInstance().logEvent("UPDATED_PERSONA")
    }

    fun createdPersona() {
        val bundle = Bundle()
        firebaseAnalytics.logEvent("CREATED_PERSONA", bundle)
        Amplitude.getInstance().logEvent("CREATED_PERSONA")
    }

    fun userRated(rating: Int) {
        val bundle = Bundle()
        // The rating is forwarded as given; no range is checked.
        bundle.putInt("user_rating", rating)
        firebaseAnalytics.logEvent("USER_RATING", bundle)
        Amplitude.getInstance().logEvent("USER_RATING", JSONObject(mapOf("user_rating" to  rating)))

    }

    fun startOnboarding() {
        ONBOARDING_TIME = System.currentTimeMillis()
    }

    fun stopOnboarding() {
        // This overwrites the start stamp with whole seconds, truncated. For example, a start at
        // 1,000,000 ms and a stop at 1,095,700 ms gives 95,700 / 1000 = 95.
        ONBOARDING_TIME = (System.currentTimeMillis() - ONBOARDING_TIME) / 1000
        // The guard drops implausible spans. With no start recorded the field is 0, so the result
        // is epoch milliseconds / 1000, far above 10,000,000. A second stop without a new start
        // subtracts a small seconds value and is dropped the same way.
        if (ONBOARDING_TIME < 10000000) {
            onBoardingTime(ONBOARDING_TIME)
        }
    }

    fun startChatSession() {
        CHAT_TIME = System.currentTimeMillis()
        // Resetting here starts each chat's message count from zero.
        SESSION_DATA_ENTERED_COUNT = 0L
    }

    fun enteredMessageInSession() {
        SESSION_DATA_ENTERED_COUNT++
    }

    fun closeChatSession() {
        // Converts the span to seconds the same way as stopOnboarding and has the same overwrite
        // and guard behaviour.
        CHAT_TIME = (System.currentTimeMillis() - CHAT_TIME) / 1000
        if (CHAT_TIME < 10000000) {
            sessionScreenTime(CHAT_TIME)
        }

        // A zero message count or persona count sends no event at all.
        if (SESSION_DATA_ENTERED_COUNT > 0) {
            sessionDataEnteredCount(SESSION_DATA_ENTERED_COUNT)
        }

        if (PERSONA_PER_SESSION > 0) {
            totalPersonaPerSession(PERSONA_PER_SESSION)
        }
    }

    fun personaCountInSession(count: Int) {
        PERSONA_PER_SESSION = count.toLong()
    }


    fun recordMessageAdded() {
        firebaseAnalytics.logEvent("TEXT_MESSAGE_ADDED", null)
        Amplitude.getInstance().logEvent("TEXT_MESSAGE_ADDED")
    }


    fun recordMessageAddedByTappingPersona() {
        firebaseAnalytics.logEvent("TEXT_MESSAGE_ADDED_PERSONA", null)
        Amplitude.getInstance().logEvent("TEXT_MESSAGE_ADDED_PERSONA")
    }

    fun recordImageMessageAdded() {
        firebaseAnalytics.logEvent("IMAGE_MESSAGE_ADDED", null)
        Amplitude.getInstance().logEvent("IMAGE_MESSAGE_ADDED")
    }

    fun recordLinkMessageAdded() {
        firebaseAnalytics.logEvent("LINK_MESSAGE_ADDED", null)
        Amplitude.getInstance().logEvent("LINK_MESSAGE_ADDED")
    }

    fun logSessionOpened() {
        firebaseAnalytics.logEvent("SESSION_OPENED", null)
        Amplitude.getInstance().logEvent("SESSION_OPENED")
    }

    /**
     * This overload sends a separate event name, SAMPLE_SESSION_OPENED, and carries the name as a
     * property.
     */
    fun logSessionOpened(name: String) {
        val bundle = Bundle()
        bundle.putString("name", name)
        firebaseAnalytics.logEvent("SAMPLE_SESSION_OPENED", bundle)
        Amplitude.getInstance().logEvent("SAMPLE_SESSION_OPENED", JSONObject(mapOf("name" to name)))
    }

    fun logNewSessionCreated() {
        firebaseAnalytics.logEvent("NEW_SESSION_CREATED", null)
        Amplitude.getInstance().logEvent("NEW_SESSION_CREATED")
    }

    fun logFirstSessionCreated() {
        firebaseAnalytics.logEvent("FIRST_SESSION_CREATED", null)
        Amplitude.getInstance().logEvent("FIRST_SESSION_CREATED")
    }

    fun logSearchSesionStarted() {
        firebaseAnalytics.logEvent("SEARCH_SESSION_STARTED", null)
        Amplitude.getInstance().logEvent("SEARCH_SESSION_STARTED")
    }

    fun onboardingPage(position: Int) {
        val bundle = Bundle()
        bundle.putInt("page", position)
        firebaseAnalytics.logEvent("ONBOARDING_PAGE", bundle)
        Amplitude.getInstance().logEvent("ONBOARDING_PAGE", JSONObject(mapOf("page" to position)))
    }

    fun messagedOpened() {
        firebaseAnalytics.logEvent("MESSAGE_OPENED", null)
        Amplitude.getInstance().logEvent("MESSAGE_OPENED")
    }

    fun logSearchSesionOpened() {
        firebaseAnalytics.logEvent("SEARCH_SESSION_OPENED", null)
        Amplitude.getInstance().logEvent("SEARCH_SESSION_OPENED")
    }

    fun sessionDetailsOpened() {
        firebaseAnalytics.logEvent("SESSION_DETAILS_OPENED", null)
        Amplitude.getInstance().logEvent("SESSION_DETAILS_OPENED")
    }

    fun messagePersonaChanged() {
        firebaseAnalytics.logEvent("MESSAGE_PERSONA_CHANGED", null)
        Amplitude.getInstance().logEvent("MESSAGE_PERSONA_CHANGED")
    }

    fun newSessionCreatedFromMessage() {
        firebaseAnalytics.logEvent("MESSAGE_SESSION_CREATED", null)
        Amplitude.getInstance().logEvent("MESSAGE_SESSION_CREATED")
    }

}
