/*
 * Records one sighting of a track during a live session, keyed by session, track and provider,
 * with optional coordinates and embedded track.
 */
package co.lanvabex.models

import java.util.Date

data class LiveSessionTrackHistory(val liveSessionId: String,
                                   val trackId: String,
                                   val providerId: Int,
                                   val timestamp: Date,
                                   val latitude: Double? = null,
                                   val longitude: Double? = null,
                                   val track: Track? = null)
