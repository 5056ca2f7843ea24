/*
 * Links a user, a track and an emotion id; track, user and timestamp are optional.
 */
package co.lanvabex.models

import java.util.Date

data class TrackEmotion (
    val id: String,
    val userId: String,
    val trackId: String,
    val emotionId: Int,
    val timestamp: Date? = null,

    val track: Track? = null,
    val user: User? = null
)
