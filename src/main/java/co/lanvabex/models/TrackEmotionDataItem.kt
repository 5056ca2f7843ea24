/*
 * Pairs an emotion id with a count; both default to zero.
 */
package co.lanvabex.models

data class TrackEmotionDataItem (
    val emotionId: Int = 0,
    val count: Long = 0
)
