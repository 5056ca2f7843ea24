/*
 * Records a finished live session with its peak listener count and played tracks.
 */
package co.lanvabex.models

data class LiveSessionHistory(
    val id: String,
    val userId: String,
    val timestampStart: Long,
    val timestampEnd: Long,
    val maxListeners: Long,
    val isMaster: Boolean,
    val playedTracks: List<Track>,
    val user: User? = null
)
