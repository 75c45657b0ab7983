package com.lorretra.antar.viewmodels

import com.lorretra.antar.data.MessageWithAttachment
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * Replays messages from the end backwards, emitting a growing tail every 3 seconds.
 */
class ReplayManager(
    val messages: List<MessageWithAttachment>,
    val observer: ReplayObserver
) {

    var index = 0

    var timer: Timer? = null

    var isPaused = false

    var skipOne = false

    var replayMessage = listOf<MessageWithAttachment>()

    interface ReplayObserver {
        fun onMessageReceived(messages: List<MessageWithAttachment>)
        fun onMessagesEnd()
    }

    fun beginTimer() {
        timer?.cancel()
        timer = fixedRateTimer(period = 3000) {
            if (!isPaused) {
                if (!publishNext()) {
                    timer?.cancel()
                }
            }
        }
    }

    fun restart(){
        index = 0
        // The replay button shows the playing controls, so the reveal runs again even after a pause.
        isPaused = false
        beginTimer()
    }

    fun lastState() {
        if (index < messages.size) {
            // With index 2 and 5 messages this emits messages 2..4, the last three, without
            // advancing index.
            replayMessage = messages.subList(messages.size - 1 - index, messages.size)
            observer.onMessageReceived(replayMessage)

        }
        // beginTimer keeps index, so replay goes on from the saved state.
        beginTimer()
    }

    // The timer thread and next() both publish, so one step runs at a time.
    @Synchronized
    private fun publishNext(): Boolean {
        if (index < messages.size) {
            // Tail length is index + 1; index 0 emits only the last message.
            replayMessage = messages.subList(messages.size - 1 - index, messages.size)
            observer.onMessageReceived(replayMessage)
            index++
            return true
        } else {
            observer.onMessagesEnd()
        }
        return false
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun next() {
        publishNext()
    }

}
