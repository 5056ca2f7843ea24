/*
 * Holds one timestamped message a user posted to a live session.
 */
package co.lanvabex.models

import java.util.Date

data class LiveSessionMessage(
    val id: String,
    val body: String,
    val sessionId: String,
    val userId: String,
    val timestamp: Date,
    val user: User?,
)
