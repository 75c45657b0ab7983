/*
 * Shares onboarding events app-wide through a single LiveData that holds only the latest Event.
 */
package com.lorretra.antar.utilities

import androidx.lifecycle.MutableLiveData
import com.lorretra.antar.data.OnboardingEventType

object EventProvider {

    class Event(val type: OnboardingEventType, val value: Any) {
        /**
         * Only setConsumed can raise this flag, so an observer can skip an Event that LiveData
         * replays after it has been handled.
         */
        var isConsumed = false
            private set

        fun setConsumed() {
            isConsumed = true
        }
    }

    private val liveDataEvent: MutableLiveData<Event> = MutableLiveData()

    fun post(type: OnboardingEventType, value: Any) {
        // postValue is callable from any thread; if several posts land before the main thread
        // dispatches, only the last one is delivered.
        liveDataEvent.postValue(Event(type, value))
    }

    fun getEventLiveData() = liveDataEvent
}
