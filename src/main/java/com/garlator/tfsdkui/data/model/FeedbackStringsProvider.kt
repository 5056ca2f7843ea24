package com.garlator.tfsdkui.data.model

/**
 * Hands out the short feedback lines of the tone test, one after the other.
 */
object FeedbackStringsProvider {

    private val feedbackStrings = arrayListOf<String>()
    private var nextIndex = 0

    /** Loads the feedback lines and starts over with the first one. */
    fun load() {
        if (feedbackStrings.isEmpty()) {
            feedbackStrings.addAll(listOf("Great, keep listening", "Well done", "Nice, stay focused", "Good, almost there"))
        }
        nextIndex = 0
    }

    /** The next feedback line (cycling through the list). */
    fun provide(): String {
        if (feedbackStrings.isEmpty()) load()
        val feedback = feedbackStrings[nextIndex % feedbackStrings.size]
        nextIndex++
        return feedback
    }
}
